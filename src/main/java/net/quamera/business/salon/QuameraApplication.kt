/*
 * Starts the app-wide SDKs once per process, before any activity runs, and keeps the Square Point
 * of Sale client in a companion field that other code reads through getSquarePosClient. Iterable
 * is set up with the app's URL and in-app handlers, so the links and in-app messages it receives
 * follow the app's own routing rules. On Android 8.0 and later it also creates the notification
 * channel that WebViewActivity's download notifications use.
 */
package net.quamera.business.salon

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.facebook.FacebookSdk
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import com.squareup.sdk.pos.PosClient
import com.squareup.sdk.pos.PosSdk
import io.branch.referral.Branch
import net.quamera.business.salon.utils.iterableInAppHandler
import net.quamera.business.salon.utils.iterableUrlHandler

/**
 * Starts the services the app's parts rely on: Branch, Iterable with the app's handlers, Square
 * Point of Sale, Facebook, and the download notification channel.
 */
class QuameraApplication : Application() {

    companion object {
        const val OBSOLETE_PACKAGE_NAME = "net.quamera.salon"
        const val NEW_PACKAGE_NAME = "net.quamera.business.salon"

        /**
         * This field is lateinit, so getSquarePosClient throws
         * UninitializedPropertyAccessException if it is called before onCreate has set it.
         */
        private lateinit var squarePosClient: PosClient

        @JvmStatic
        fun getSquarePosClient(): PosClient = squarePosClient
    }

    override fun onCreate() {
        super.onCreate()
        Branch.getAutoInstance(this)
        IterableApi.initialize(this, getString(R.string.iterable_api_key), IterableConfig.Builder()
                .setUrlHandler(iterableUrlHandler)
                .setInAppHandler(iterableInAppHandler)
                .build())
        squarePosClient = PosSdk.createClient(this, getString(R.string.square_application_id))
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)

        // Notification channels exist only from API 26, and earlier versions post notifications
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(WebViewActivity.NOTIFICATION_CHANNEL_ID, WebViewActivity.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
