/*
 * Base class for a named operation that the web view invokes; process receives input of type T,
 * and postResultToWebView sends back a result of type S. bindWithInterface must run first, because
 * it sets the lateinit name, interface and activity that every other method uses. Each set method
 * both stores its callback and registers it on the activity or interface. By default,
 * postResultToWebView unregisters all stored callbacks before it posts MessageToWebView(name,
 * result).
 */
package net.quamera.business.salon.webviewinterface

import android.app.Activity
import android.content.Intent
import androidx.core.util.Consumer
import org.json.JSONObject

abstract class WebViewInterfaceMethod<T, S : Any> {
    /**
     * These fields exist so that postResultToWebView can unregister the callbacks. Calling a
     * setter again replaces the stored reference, so only the latest callback is removed there.
     */
    private var onActivityResultCallback: Consumer<Triple<Int, Int, Intent?>>? = null
    private var branchCallback: Consumer<JSONObject>? = null
    private var deeplinkCallback: Consumer<String>? = null
    private var onResumeCallback: Runnable? = null
    private var webViewStartedCallback: (() -> Unit)? = null

    private lateinit var webViewInterface: QuameraWebViewInterface

    /**
     * Copied from the interface in bindWithInterface; subclasses may replace it.
     */
    lateinit var activity: Activity
        protected set
    protected lateinit var name: String

    fun bindWithInterface(name: String, webViewInterface: QuameraWebViewInterface) {
        this.name = name
        this.webViewInterface = webViewInterface
        activity = webViewInterface.activity
    }

    abstract fun process(inputData: T?)

    protected fun setOnResumeCallback(onResumeCallback: Runnable) {
        this.onResumeCallback = onResumeCallback
        webViewInterface.activity.addOnResumeCallback(onResumeCallback)
    }

    fun setOnActivityResultCallback(onActivityResultCallback: Consumer<Triple<Int, Int, Intent?>>) {
        this.onActivityResultCallback = onActivityResultCallback
        webViewInterface.activity.addOnActivityResultCallback(onActivityResultCallback)
    }

    protected fun setBranchCallback(branchCallback: Consumer<JSONObject>) {
        this.branchCallback = branchCallback
        webViewInterface.activity.addBranchCallback(branchCallback)
    }

    protected fun setWebViewStartedCallback(webViewStartedCallback: () -> Unit) {
        this.webViewStartedCallback = webViewStartedCallback
        webViewInterface.addWebViewStartedCallback(webViewStartedCallback)
    }

    protected fun setDeeplinkCallback(deeplinkCallback: Consumer<String>) {
        this.deeplinkCallback = deeplinkCallback
        webViewInterface.activity.addDeeplinkCallback(deeplinkCallback)
    }

    /**
     * Pass removeCallbacks = false to keep the listeners registered so the operation can post
     * further results; delayed is passed unchanged to the interface.
     */
    protected fun postResultToWebView(result: S, delayed: Int? = null, removeCallbacks: Boolean = true) {
        if (removeCallbacks) {
            webViewInterface.activity.removeOnResumeCallback(onResumeCallback)
            webViewInterface.activity.removeOnActivityResultCallback(onActivityResultCallback)
            webViewInterface.activity.removeBranchCallback(branchCallback)
            webViewInterface.removeWebViewStartedCallback(webViewStartedCallback)
            webViewInterface.activity.removeDeeplinkCallback(deeplinkCallback)
        }
        webViewInterface.postResultToWebView(MessageToWebView(name, result), delayed)
    }

    protected fun clearWebViewCache() = webViewInterface.clearWebViewCache()

    protected fun goToAppSettings() = webViewInterface.goToAppSettings()

    protected fun webViewStarted() = webViewInterface.webViewReady()
}
