/*
 * Shares text, a subject and optionally a bitmap through the system chooser, and reports progress
 * through ShareListener. shareOnOther builds an ACTION_SEND intent, saving any bitmap to a file
 * first, and createChooserForIntent starts the chooser. On API 22 and later, the chosen app comes
 * back through a one-shot broadcast to ChooserBroadcastReceiver. That receiver reads the listener
 * from the static field set before the chooser started, and clears it afterwards. On older
 * versions, success is reported as soon as the chooser starts.
 */
package net.quamera.business.salon.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.File;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class ShareUtils {

    // An extra key and value that mark broadcasts as coming from this chooser; the value also
    // serves as the PendingIntent request code.
    private static final String RECEIVER_PRIVATE_REQUEST_CODE_KEY = "private_request_code";
    private static final int RECEIVER_PRIVATE_REQUEST_CODE = 100;

    // Listener waiting for the chooser result. Only one can wait at a time: a new share replaces
    // it, and the receiver clears it after reporting.
    public static ShareListener shareListener;

    // A null or empty text or subject is left out of the intent. A bitmap is saved at quality 100
    // to the share picture file. If saving fails, onShareFailed is called and no chooser starts,
    // so onChooserStarted is never called.
    public static void shareOnOther(Context context, Bitmap imageBitmap, String text, String mailSubject, final ShareListener shareListener) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        if (!StringUtils.isNullOrEmpty(text)) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        if (!StringUtils.isNullOrEmpty(mailSubject)) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        }

        if (imageBitmap != null) {
            sendIntent.setType("image/*");
            File filePath = FileUtils.getExternalPicturesFile(context, FileUtils.FileName.EXTERNAL_PICTURE_SHARE, true);
            if (!BitmapUtils.saveBitmapToUri(context, imageBitmap, Uri.fromFile(filePath), FileUtils.IMAGE_COMPRESS_FORMAT, 100, false)) {
                shareListener.onShareFailed();
                return;
            }
            sendIntent.setType("image/*");
            // The stream extra carries a URI obtained from FileUtils for the saved file, not the
            // file URI used for writing it.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getExternalUriForExternalFile(context, filePath));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            ShareUtils.createChooserForIntent(sendIntent, context, shareListener);
        } else {
            sendIntent.setType("text/plain");

            ShareUtils.createChooserForIntent(sendIntent, context, shareListener);
        }
    }

    private static void createChooserForIntent(Intent shareIntent, Context context, ShareListener shareListener) {
        shareListener.onChooserStarted();
        Intent shareChooserIntent;
        // createChooser with an IntentSender, which reports the chosen component, is available
        // from API 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ShareUtils.shareListener = shareListener;
            Intent broadcastIntent = new Intent(context, ChooserBroadcastReceiver.class);
            broadcastIntent.putExtra(RECEIVER_PRIVATE_REQUEST_CODE_KEY, RECEIVER_PRIVATE_REQUEST_CODE);
            // FLAG_ONE_SHOT lets the pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RECEIVER_PRIVATE_REQUEST_CODE, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);
            shareChooserIntent = Intent.createChooser(shareIntent, null, pendingIntent.getIntentSender());
        } else {
            ShareUtils.shareListener = null;
            shareChooserIntent = Intent.createChooser(shareIntent, null);
            shareListener.onShareStartedWithChosenApp();
        }
        shareChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(shareChooserIntent);
    }

    public interface ShareListener {
        void onChooserStarted();
        void onShareFailed();
        void onShareStartedWithChosenApp();
    }

    public static class ChooserBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no waiting listener, the broadcast is ignored. A broadcast that carries the
            // marker extra and extras but no chosen component reports failure; every other case
            // reports that the share started.
            if (shareListener != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && intent != null && intent.hasExtra(RECEIVER_PRIVATE_REQUEST_CODE_KEY)) {
                    if (intent.getExtras() != null) {
                        ComponentName componentName = intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                        if (componentName == null) {
                            shareListener.onShareFailed();
                        } else {
                            shareListener.onShareStartedWithChosenApp();
                        }
                    } else {
                        shareListener.onShareStartedWithChosenApp();
                    }

                } else {
                    shareListener.onShareStartedWithChosenApp();
                }
                shareListener = null;
            }
        }
    }
}
