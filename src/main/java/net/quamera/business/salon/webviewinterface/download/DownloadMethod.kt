/*
 * Saves a Base64 payload sent from the web page as a file in the public Downloads folder, then
 * shows a notification that opens it. process first asks for the storage permission group. Only
 * when it is granted does it resolve the target file, decode and write the bytes through a
 * FileProvider URI, and call showNotificationForSavedFile. Any exception in that chain is printed
 * and swallowed, and nothing is posted back to the page.
 */
package net.quamera.business.salon.webviewinterface.download

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import java.io.File

import net.quamera.business.salon.R
import net.quamera.business.salon.WebViewActivity
import net.quamera.business.salon.utils.PermissionUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class DownloadMethod : WebViewInterfaceMethod<DownloadInputData, Unit>() {
    override fun process(inputData: DownloadInputData?) {
        // Nothing happens when inputData or any of its three fields is null.
        inputData?.let { input ->
            if (input.filename != null && input.mime != null && input.content != null) {
                // Check for storage permissions if needed
                PermissionUtils.checkPermissionGroup(activity, PermissionUtils.PermissionGroupName.STORAGE, object : PermissionUtils.SimplePermissionsListener(true) {
                    override fun onPermissionChecked(permissionGroupName: PermissionUtils.PermissionGroupName, granted: Boolean) {
                        if (granted) {
                            try {
                                // Create downloads directory if it doesn't exist and write file to it
                                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath).apply {
                                    if (!exists()) {
                                        mkdirs()
                                    }
                                }.also { downloadPath ->
                                    val targetFile = File(downloadPath, input.filename)
                                    // Rejects names that resolve outside the Downloads folder.
                                    // "a/../../x" canonicalises above it and fails the prefix
                                    // test, while "report.pdf" gives Downloads/report.pdf and
                                    // passes. The appended separator stops a sibling folder such
                                    // as "Downloads2" from matching. Returning from also skips
                                    // both the write and the notification.
                                    if (!targetFile.canonicalPath.startsWith(downloadPath.canonicalPath + File.separator)) {
                                        return@also
                                    }
                                    targetFile.apply {
                                        // If openOutputStream returns null, the safe call skips
                                        // both the write and the notification.
                                        activity.contentResolver.openOutputStream(FileProvider.getUriForFile(activity, "net.quamera.business.salon.provider", this))
                                            ?.apply {
                                                // Malformed Base64 throws IllegalArgumentException,
                                                // which is also caught below; the stream is closed
                                                // either way.
                                                try {
                                                    // Base64.DEFAULT tolerates line breaks in the
                                                    // content, and the whole payload is decoded before
                                                    // write is called.
                                                    write(Base64.decode(input.content, Base64.DEFAULT))
                                                    flush()
                                                } finally {
                                                    close()
                                                }
                                                // Runs only after the stream closed without an
                                                // exception. absolutePath resolves to targetFile
                                                // through the outer apply receiver, because the
                                                // stream has no such property.
                                                showNotificationForSavedFile(input.filename, absolutePath, input.mime)
                                            }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Builds a notification whose tap opens the saved file in an app chosen by the system for its
     * MIME type. The read grant flag lets that app read the content URI.
     */
    private fun showNotificationForSavedFile(fileName: String, path: String, mime: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val file = File(path)
        intent.setDataAndType(FileProvider.getUriForFile(activity, "net.quamera.business.salon.provider", file), mime)

        val builder = NotificationCompat.Builder(activity, WebViewActivity.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(activity.getString(R.string.download_completed))
                .setContentText(fileName)
                .setLargeIcon(BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(activity, 0, intent, 0))
                .setAutoCancel(true)

        // The notification id is always 0, so a later download replaces the notification from an
        // earlier one. If the service lookup yields null, no notification is shown.
        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.notify(0, builder.build())
    }
}
