/*
 * Adapts an Activity to GoogleSubscriptionHelper.ActivityInterface by posting work to the UI
 * thread and supplying a billing service, binding to the com.android.vending billing service only
 * when none is cached. On connection the binder is wrapped in RealInAppBillingInterface, cached in
 * service and handed to the callback. A disconnect clears the cache, so the next request binds
 * again.
 */
package net.quamera.business.salon.utils.subscription

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService

class RealActivityInterface(private val activity: Activity): GoogleSubscriptionHelper.ActivityInterface {

    // service keeps instance of in app billing if it was successfully connected
    private var service: GoogleSubscriptionHelper.InAppBillingServiceInterface? = null

    // serviceConnection keeps instance of ServiceConnection
    // that was used to establish connection with billing
    private var serviceConnection: ServiceConnection? = null

    override fun runInUiThread(runnable: () -> Unit) {
        activity.runOnUiThread(runnable)
    }

    /**
     * Returns true at once and calls back synchronously when a service is cached; otherwise it
     * returns the result of bindService, and the callback runs later, only if the connection
     * succeeds.
     */
    override fun getConnectedService(callback: (GoogleSubscriptionHelper.InAppBillingServiceInterface) -> Unit): Boolean {
        service?.let {
            callback(it)
            return true
        }

        // connect to billing service
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        // Setting the package makes the intent explicit, which Android requires for bindService.
        serviceIntent.`package` = "com.android.vending"

        val connection = object: ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val billing = RealInAppBillingInterface(activity, IInAppBillingService.Stub.asInterface(service))
                this@RealActivityInterface.service = billing
                callback(billing)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                this@RealActivityInterface.service = null
            }
        }
        // Kept so unbindService can pass back this exact connection object; each uncached call
        // replaces the previous one.
        serviceConnection = connection

        return activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun unbindService() {
        // Unbinding happens only while a connected service is cached; any exception from
        // unbindService is printed rather than thrown.
        if (this.service != null) {
            serviceConnection?.let {
                try {
                    activity.unbindService(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
