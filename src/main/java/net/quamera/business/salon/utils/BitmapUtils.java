/*
 * Writes a bitmap to a content Uri through the ContentResolver, compressed in the given format and
 * quality, and reports whether the write finished without an exception.
 */
package net.quamera.business.salon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.OutputStream;

public class BitmapUtils {

	/**
	 * On any exception the stack trace is printed and false is returned; when
	 * doNotUseCurrentBitmapAsAResult is true, the bitmap is recycled after compressing and the
	 * caller must not draw or reuse it.
	 */
	public static boolean saveBitmapToUri(Context context, Bitmap bitmap, Uri imageUri, Bitmap.CompressFormat format, int quality, boolean doNotUseCurrentBitmapAsAResult) {
		boolean result = false;
		OutputStream outStream = null;

		try {
			outStream = context.getContentResolver().openOutputStream(imageUri);
			bitmap.compress(format, quality, outStream);
			if (doNotUseCurrentBitmapAsAResult) {
				bitmap.recycle();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(outStream != null){
				try {
					// The stream is closed in finally, so it is released on both the success and
					// the failure path.
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
