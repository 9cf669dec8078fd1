package com.allelia.sndsxx.xmpp.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtilities {

	/** Bytes at most for a sent image. */
	public static final int IMAGE_MAX_SIZE = 200 * 1024;
	/** Bytes at most for its thumbnail. */
	public static final int IMAGE_THUMBNAIL_MAX_SIZE = 20 * 1024;

	/**
	 * Writes the bitmap as a JPEG that fits within maxWidth x maxHeight (aspect kept, never
	 * enlarged), lowering the quality until the file is at most maxSize bytes or the quality
	 * reaches 10.
	 */
	public static void resizeImageToFile(Bitmap bmp, String filePath, float maxWidth, float maxHeight, int maxSize)
			throws IOException {
		// Capped at 1 so an image already inside the box is never enlarged. For example, 1600x1200
		// into 800x800 gives scale 0.5, so the result is 800x600.
		float scale = Math.min(1f, Math.min(maxWidth / bmp.getWidth(), maxHeight / bmp.getHeight()));
		Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true) : bmp;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80, … down to 10. If quality 10 is still over maxSize, that last
		// output is written anyway.
		while (out.size() > maxSize && quality > 10) {
			quality -= 10;
			out.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File file = new File(filePath);
		// A bare file name has no parent, so mkdirs is skipped.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			out.writeTo(fos);
		} finally {
			fos.close();
		}
	}
}
