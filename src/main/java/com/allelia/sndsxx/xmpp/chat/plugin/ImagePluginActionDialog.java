/*
 * Offers a choice between taking a new photo with the camera and picking an existing image, then
 * turns the result into a JPEG and a thumbnail for a chat. A button click sets imgPath to a new
 * file name and launches the camera (request 800) or a chooser (request 801). onActivityResult
 * gets a Bitmap from the returned data, the written file or the picked content URI, and passes it
 * to MediaUtilities.resizeImageToFile for imgPath. It then reads imgPath back to make the
 * thumbnail, and returns both paths to the caller. imgPath is the state shared between the click
 * and the result, so it is saved across recreation.
 */
package com.allelia.sndsxx.xmpp.chat.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.xmpp.Constants;
import com.allelia.sndsxx.xmpp.util.LogUtil;
import com.allelia.sndsxx.xmpp.util.MediaUtilities;
import com.allelia.sndsxx.xmpp.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImagePluginActionDialog extends Activity {
	private static final String LOG_TAG = ImagePluginActionDialog.class
			.getName();
	Button btnCreateNew;
	Button btnSelectOne;
	Button btnCancel;
	/**
	 * Assigned at the end of onCreate; the listeners read it only on a click, which comes after
	 * onCreate returns.
	 */
	Activity selfActivity;
	/**
	 * Target JPEG path, chosen at click time and read in onActivityResult; null until a button is
	 * pressed.
	 */
	String imgPath;
	String mFromJabberID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_item_action_float);

		// Precondition: the launching intent must carry an extras bundle with
		// "CHAT_FROM_JABBERID", as PluginItemAdapter supplies.
		mFromJabberID = this.getIntent().getExtras()
				.getString("CHAT_FROM_JABBERID");
		// Restores the path if the activity was recreated while the camera or picker was in front.
		if (savedInstanceState != null) {
			imgPath = savedInstanceState.getString("imgPath");
		}

		btnCreateNew = (Button) this.findViewById(R.id.create_new);
		btnSelectOne = (Button) this.findViewById(R.id.select_one);
		btnCancel = (Button) this.findViewById(R.id.cancel);

		btnCreateNew.setText(R.string.button_label_create_new_image);
		btnSelectOne.setText(R.string.button_label_select_one_image);
		btnCancel.setText(R.string.button_label_cancel);

		btnCreateNew.setOnClickListener(getOnClickListenerCreateNew());
		btnSelectOne.setOnClickListener(getOnClickListenerSelectOne());
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				selfActivity.finish();
			}
		});

		selfActivity = this;
	}

	View.OnClickListener getOnClickListenerCreateNew() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				// The name is built from FILE_PREFIX, get16Code of the Jabber ID, an underscore,
				// the click time in milliseconds and ".jpg"; a click at time 1000 gives
				// FILE_PREFIX + code + "_1000.jpg". The timestamp keeps names from repeated clicks
				// distinct.
				String imgName = Constants.FILE_PREFIX
						+ StringUtilities.get16Code(mFromJabberID) + "_"
						+ clickTime + ".jpg";
				imgPath = Constants.FOLDER_IMAGE + File.separator + imgName;
				// 调用系统相机,拍出来的相片存在这个指定名字和路径的图片文件中
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// A file URI for imgPath, passed as EXTRA_OUTPUT so the camera writes the full
				// photo to that file.
				Uri takenPhotoFileUri = Uri
						.fromFile(new File(imgPath));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						takenPhotoFileUri);
				// 800 marks the camera branch in onActivityResult.
				startActivityForResult(cameraIntent, 800);
			}
		};
	}

	View.OnClickListener getOnClickListenerSelectOne() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				String imgName = Constants.FILE_PREFIX
						+ StringUtilities.get16Code(mFromJabberID) + "_"
						+ clickTime + ".jpg";
				// A path is chosen here too, because the picked image is re-encoded into this new
				// file instead of being referenced by its content URI.
				imgPath = Constants.FOLDER_IMAGE + File.separator + imgName;
				// 实例化一个Intent
				Intent pickIntent = new Intent();
				// 设置类型为图片
				pickIntent.setType("image/*");
				// 设置动作为获取内容
				pickIntent.setAction(Intent.ACTION_GET_CONTENT);
				String title = selfActivity.getResources().getString(
						R.string.title_choose_file);
				Intent chooserIntent = Intent.createChooser(pickIntent, title);
				// 801 marks the picker branch in onActivityResult.
				startActivityForResult(chooserIntent, 801);
			}

		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// On any other result code nothing happens here: no result is set and this dialog
			// stays open.
			if (resultCode == RESULT_OK) {
				Bitmap bmp = null;
				if (requestCode == 800) {
					// A camera that wrote EXTRA_OUTPUT may still answer with an intent, one
					// without the "data" bitmap.
					if (data != null && data.hasExtra("data")) {
						LogUtil.d(LOG_TAG, "data is not null");
						// Only the small bitmap the camera put in the intent is used in this
						// branch, not the file at imgPath.
						bmp = (Bitmap) data.getExtras().get("data");
					} else {
						LogUtil.d(LOG_TAG, "图像文件成功写入：" + imgPath);
						FileInputStream fis = new FileInputStream(new File(
								imgPath));
						// Decodes the full photo the camera wrote to imgPath.
						bmp = BitmapFactory.decodeStream(fis);
						fis.close();
					}
				} else if (requestCode == 801) {
					Uri selectedImageUri = data.getData(); // 获取系统返回的照片的Uri
					// 从系统相册选择图片得到的并非文件的URI，而是一个ContentURI
					if (selectedImageUri != null) {
						InputStream picked = getContentResolver().openInputStream(selectedImageUri);
						bmp = BitmapFactory.decodeStream(picked);
						picked.close();
					}
				}

				// Both branches meet here with the decoded Bitmap and the target path, with bounds
				// 768 by 1280 and IMAGE_MAX_SIZE.
				MediaUtilities.resizeImageToFile(bmp, imgPath,
						768.0F,
						1280.0F,
						MediaUtilities.IMAGE_MAX_SIZE);
				// The thumbnail sits beside the image: imgPath followed by SUFFIX_THUMBNAIL.
				String thumbFileName = imgPath
						+ Constants.SUFFIX_THUMBNAIL;
				// Reads back the file just written at imgPath, so the thumbnail is made from that
				// file rather than from the original bmp.
				FileInputStream fis = new FileInputStream(imgPath);
				Bitmap bmpThumb = BitmapFactory.decodeStream(fis);
				fis.close();
				MediaUtilities
						.resizeImageToFile(
								bmpThumb,
								thumbFileName,
								72.0F,
								128.0F,
								MediaUtilities.IMAGE_THUMBNAIL_MAX_SIZE);
				Intent result = new Intent();
				Bundle resultData = new Bundle();
				// The caller reads both paths under these two keys.
				resultData.putString("KEY_IMAGE_FILENAME", imgPath);
				resultData.putString("KEY_IMAGE_THUMBNAIL_FILENAME",
						imgPath + Constants.SUFFIX_THUMBNAIL);
				result.putExtras(resultData);
				this.setResult(RESULT_OK, result);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here, such as a missing file or a failed decode, ends the dialog
			// without setting a result.
			LogUtil.e(LOG_TAG, e.getMessage());
			// The caller gets RESULT_CANCELED.
			finish();
		}
	}

	/** The chosen file is kept, so a camera or picker that outlives this activity finds it. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super keeps the default view state; imgPath is added after it.
		super.onSaveInstanceState(outState);
		outState.putString("imgPath", imgPath);
	}
}
