/*
 * Resolves where shared pictures are stored and how they are exposed to other apps. A picture file
 * sits in the app's external Pictures directory under a fixed name from FileName, and can
 * optionally be deleted first. getExternalUriForExternalFile then turns that file into a
 * FileProvider content Uri. The JPEG format and the ".jpg" extension come from one pair, so the
 * compress format and the file name stay in step.
 */
package net.quamera.business.salon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import java.io.File;

public class FileUtils {

    private static final Pair<Bitmap.CompressFormat, String> IMAGE_FORMAT = new Pair<>(Bitmap.CompressFormat.JPEG, ".jpg");
    /**
     * Callers compressing into the shared file should use this format so that the bytes match the
     * ".jpg" name.
     */
    public static final Bitmap.CompressFormat IMAGE_COMPRESS_FORMAT = IMAGE_FORMAT.first;

    /**
     * Returns only a File path; nothing is created. With clearIfExisted the old file is deleted,
     * and because the name is fixed, each share replaces the previous one.
     */
    public static File getExternalPicturesFile(Context context, FileName fileName, boolean clearIfExisted) {
        File file = getExternalPicturesFile(context, fileName.fileNameString);

        if (clearIfExisted) {
            tryDeleteFile(file);
        }

        return file;
    }

    public static Uri getExternalUriForExternalFile(Context context, File file) {
        // The authority is the package name plus ".provider", which must match the provider
        // declared for the app, otherwise FileProvider rejects the file.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    private static File getExternalPicturesFile(Context context, String fileName) {
        // getExternalFilesDir can return null when external storage is unavailable; new File with
        // a null parent then resolves the name alone.
        File folder =  context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(folder, fileName);
    }

    private static void tryDeleteFile(File file) {
        try {
            // The boolean result of delete is ignored, so a missing file or a failed delete goes
            // unnoticed.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum FileName {
        /**
         * Resolves to "quamera_salon_share_picture.jpg".
         */
        EXTERNAL_PICTURE_SHARE("quamera_salon_share_picture" + IMAGE_FORMAT.second);

        private String fileNameString;

        FileName(String fileName) {
            this.fileNameString = fileName;
        }
    }
}
