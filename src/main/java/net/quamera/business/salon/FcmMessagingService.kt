/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, and gives the Iterable SDK first
 * claim on each one. A message the SDK declines is read for its "alert", "type" and "args" data
 * keys. When both alert and type are present, an intent for WebViewActivity carries the type and
 * the parsed args. sendNotification wraps that intent in a one-shot PendingIntent and posts a
 * notification titled with the alert text.
 */
package net.quamera.business.salon

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.iterable.iterableapi.IterableFirebaseMessagingService

class FcmMessagingService : FirebaseMessagingService() {

    companion object {
        const val NOTIFICATION_CHANNEL_NAME = "Salon"
        const val NOTIFICATION_CHANNEL_ID = "channel_id_2"
        /**
         * Every notification is posted with this same id, so a new one replaces any that is still
         * shown instead of stacking.
         */
        private const val NOTIFICATION_ID = 1
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        IterableFirebaseMessagingService.handleTokenRefresh()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // A true return means the SDK handled the message as its own push, so no app notification
        // is built.
        if (IterableFirebaseMessagingService.handleMessageReceived(this, message)) {
            return
        }

        receivedServerNotification(message)
    }

    private fun receivedServerNotification(message: RemoteMessage) {
        val alert = message.data["alert"]
        val type = message.data["type"]
        val argsJson = message.data["args"]
        val argsList = ArrayList<String>()
        if (argsJson != null) {
            try {
                val parser = JsonParser()
                // Args must be a JSON array of strings, e.g. ["12","abc"] gives the list "12",
                // "abc"; malformed JSON or a non-string element throws, and the list keeps
                // whatever was added before the failure.
                val jsonArrayArgs = parser.parse(argsJson).asJsonArray
                for (i in 0 until jsonArrayArgs.size()) {
                    argsList.add(jsonArrayArgs[i].asString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // A message missing alert or type is dropped silently; missing args alone still posts,
        // with an empty list.
        if (alert != null && type != null) {
            val intent = Intent(this, WebViewActivity::class.java)

            // pass to webView additional parameters
            intent.putExtra(WebViewActivity.NOTIFICATION_TYPE_EXTRAS, type)
            intent.putExtra(WebViewActivity.NOTIFICATION_ARGS_EXTRAS, argsList)
            // CLEAR_TASK together with NEW_TASK starts WebViewActivity in a fresh task and
            // discards the activities already on it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            sendNotification(intent, alert)
        }
    }

    private fun sendNotification(intent: Intent, messageBody: String?) {

        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher_foreground)
                        .setContentTitle(messageBody)
                        .setContentText(null)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel does not reset it, so this can run before every
            // post; before O the builder ignores the channel id.
            notificationManager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

}
