/*
 * Base class giving the subscription web-view methods one shared Google subscription helper.
 */
package net.quamera.business.salon.webviewinterface.subscription

import net.quamera.business.salon.utils.subscription.GoogleSubscriptionHelper
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

abstract class SubscriptionBaseMethod<T, S : Any> : WebViewInterfaceMethod<T, S>() {

    /**
     * Lazy, so the activity is read only on first use; the helper also gets this method's
     * result-callback setter.
     */
    protected val googleSubscriptionHelper by lazy { GoogleSubscriptionHelper(activity, this::setOnActivityResultCallback) }
}
