/*
 * Shows full size a photo whose file path arrives in the intent under the MediaStore.EXTRA_OUTPUT
 * key, and gives the action bar an up button. The up button closes the screen.
 */
package com.allelia.sndsxx.xmpp.chat.plugin;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.xmpp.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

public class PhotoPreviewActivity extends FragmentActivity {
	private static final String LOG_TAG = PhotoPreviewActivity.class.getName();
	private ActionBar mActionBar;
	private Uri takenPhotoFileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);

		mActionBar = getActionBar();
		initializeActionBar();
		// Precondition: the caller stores the path as a plain String extra under this key.
		String mPath = getIntent().getStringExtra(
				MediaStore.EXTRA_OUTPUT);
		File mediaStorageDir = new File(mPath);
		takenPhotoFileUri = Uri.fromFile(mediaStorageDir);
		try {
			// Skips loading when the file URI has no path or an empty one.
			if (takenPhotoFileUri.getPath() != null
					&& !takenPhotoFileUri.getPath().isEmpty()) {
				FileInputStream fis = new FileInputStream(
						takenPhotoFileUri.getPath());
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				fis.close();
				ImageView imageView = (ImageView) findViewById(R.id.photo_preview);
				imageView.setImageBitmap(bmp);
			}
		} catch (Exception e) {
			// On a failed read the error is only logged, and the ImageView keeps whatever the
			// layout gave it.
			LogUtil.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Sets up the action bar with a back button.
	 */
	private void initializeActionBar() {
		// showCustomTitle runs next and sets home-as-up back to true, so up ends up enabled.
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		showCustomTitle();
	}

	private void showCustomTitle() {
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true); // show or hide btn
	}

	/**
	 * Showing back btn on action bar to goto previous class.
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishes, then still hands the item to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
