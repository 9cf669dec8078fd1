package com.allelia.sndsxx.view.gzfw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.allelia.sndsxx.SndsApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Takes a picture of the invoice's code with the camera app and decodes it; the text goes back
 * to FpyzActivity as the "result" extra with result code FpyzActivity.RESULT_TWOCODE.
 */
public class CaptureActivity extends Activity {
	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation. After a recreation the camera request is already out, and its
		// answer still comes to onActivityResult.
		if (savedInstanceState == null) {
			// Without EXTRA_OUTPUT the camera app returns its picture as the "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			// With no EXTRA_OUTPUT, "data" holds a small bitmap. A missing intent or extra gives
			// null, which decode turns into null text.
			Bitmap bmp = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
			String text = decode(bmp);
			if (text != null) {
				setResult(FpyzActivity.RESULT_TWOCODE, new Intent().putExtra("result", text));
			} else {
				SndsApplication.displayMsgWithoutLooper(this, "未能识别发票条码，请重试。");
			}
		}
		// Finishes in every case. On cancel or a failed read no result is set, so the caller gets
		// RESULT_CANCELED.
		finish();
	}

	private static String decode(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		// ARGB pixels row by row with the width as stride, the layout RGBLuminanceSource takes.
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
