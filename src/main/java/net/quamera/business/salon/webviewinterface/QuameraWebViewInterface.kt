/*
 * Bridges a web page and native code: the page calls postMessage with a JSON string, whose name
 * selects a factory that builds a fresh WebViewInterfaceMethod, and whose data is parsed into that
 * method's input type before process is called. Results go back through postResultToWebView, which
 * wraps them in a script that fires a DOM event and hands it to ResultCallback to run. A second
 * set of methods is built and processed once, with null input, while the constructor runs.
 * Callbacks registered for web view start are held in a set and run each time webViewReady is
 * called.
 */
package net.quamera.business.salon.webviewinterface

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType
import net.quamera.business.salon.WebViewActivity
import net.quamera.business.salon.webviewinterface.auth.AuthLoginMethod
import net.quamera.business.salon.webviewinterface.auth.AuthLogoutMethod
import net.quamera.business.salon.webviewinterface.contactslist.ContactsListMethod
import net.quamera.business.salon.webviewinterface.contactssettingspermission.ContactsSettingsPermissionMethod
import net.quamera.business.salon.webviewinterface.coreclearwebviewcache.CoreClearWebViewCacheMethod
import net.quamera.business.salon.webviewinterface.coreehlo.CoreEhloMethod
import net.quamera.business.salon.webviewinterface.deeplink.DeeplinkMethod
import net.quamera.business.salon.webviewinterface.devtest.DevTestMethod
import net.quamera.business.salon.webviewinterface.digitalflyersshare.DigitalFlyersShareMethod
import net.quamera.business.salon.webviewinterface.download.DownloadMethod
import net.quamera.business.salon.webviewinterface.oauthfb.OauthFbMethod
import net.quamera.business.salon.webviewinterface.push.PushOpenMethod
import net.quamera.business.salon.webviewinterface.push.PushTokenMethod
import net.quamera.business.salon.webviewinterface.referralcode.ReferralCodeMethod
import net.quamera.business.salon.webviewinterface.resume.ResumeMethod
import net.quamera.business.salon.webviewinterface.share.ShareMethod
import net.quamera.business.salon.webviewinterface.square.SquareAppInstalledMethod
import net.quamera.business.salon.webviewinterface.square.SquareGetAppMethod
import net.quamera.business.salon.webviewinterface.square.SquareTransactionMethod
import net.quamera.business.salon.webviewinterface.subscription.buy.SubscriptionBuyMethod
import net.quamera.business.salon.webviewinterface.subscription.owned.SubscriptionOwnedMethod
import net.quamera.business.salon.webviewinterface.subscription.plans.SubscriptionPlansMethod

class QuameraWebViewInterface(
        val activity: WebViewActivity,
        private val resultCallback: ResultCallback) {

    companion object {
        private val TAG = QuameraWebViewInterface::class.simpleName

        /**
         * The %s takes the Gson JSON of the result, so a result of mapOf("a" to 1) becomes a
         * script ending in { detail: {"a":1} }));, which page listeners read from event.detail.
         */
        private const val WEB_VIEW_RESULT_COMMAND = "document.dispatchEvent(new CustomEvent('QuameraWebViewMessage', { detail: %s }));"

        /**
         * Each name is matched exactly, case included, against the name field of an incoming
         * message; the four names used only by selfCallableMethods have no entry in
         * interfaceMethods.
         */
        private const val DEV_TEST_MESSAGE = "dev.test"
        private const val CORE_EHLO_MESSAGE = "core.ehlo"
        private const val CLEAR_CACHE_MESSAGE = "core.clearWebViewCache"
        private const val RESUME_MESSAGE = "resume"
        private const val REFERRAL_CODE_MESSAGE = "referral.code"
        private const val DEEPLINK_MESSAGE = "deeplink"
        private const val DOWNLOAD_MESSAGE = "download"
        private const val PUSH_TOKEN_MESSAGE = "push.token"
        private const val PUSH_OPEN_MESSAGE = "push.open"
        private const val CONTACTS_MESSAGE = "contacts.list"
        private const val CONTACTS_PERMISSION_MESSAGE = "contacts.settings.permissions"
        private const val DIGITAL_FLYERS_SHARE_MESSAGE = "digitalFlyers.share"
        private const val OAUTH_FB_MESSAGE = "oauth.fb"
        private const val SUBSCRIPTION_PLANS_MESSAGE = "subscription.plans"
        private const val SUBSCRIPTION_BUY_ANDROID_MESSAGE = "subscription.buy.android"
        private const val SUBSCRIPTION_OWNED_ANDROID_MESSAGE = "subscription.owned.android"
        private const val SQUARE_IS_APP_INSTALLED_MESSAGE = "square.appInstalled"
        private const val SQUARE_GET_APP_MESSAGE = "square.getApp"
        private const val SQUARE_TRANSACTION_MESSAGE = "square.transaction"
        private const val SHARE_MESSAGE = "share"
        private const val AUTH_LOGIN_MESSAGE = "auth.login"
        private const val AUTH_LOGOUT_MESSAGE = "auth.logout"
    }

    /**
     * Values are factories rather than instances, so every message gets a new method object and no
     * state carries over from one message to the next.
     */
    private val interfaceMethods = mapOf<String, () -> WebViewInterfaceMethod<*, *>>(
            DEV_TEST_MESSAGE to { DevTestMethod() },
            CORE_EHLO_MESSAGE to { CoreEhloMethod() },
            CLEAR_CACHE_MESSAGE to { CoreClearWebViewCacheMethod() },
            CONTACTS_MESSAGE to { ContactsListMethod() },
            CONTACTS_PERMISSION_MESSAGE to { ContactsSettingsPermissionMethod() },
            DOWNLOAD_MESSAGE to { DownloadMethod() },
            DIGITAL_FLYERS_SHARE_MESSAGE to { DigitalFlyersShareMethod() },
            OAUTH_FB_MESSAGE to { OauthFbMethod() },
            SUBSCRIPTION_PLANS_MESSAGE to { SubscriptionPlansMethod() },
            SUBSCRIPTION_BUY_ANDROID_MESSAGE to { SubscriptionBuyMethod() },
            SUBSCRIPTION_OWNED_ANDROID_MESSAGE to { SubscriptionOwnedMethod() },
            SQUARE_IS_APP_INSTALLED_MESSAGE to { SquareAppInstalledMethod() },
            SQUARE_GET_APP_MESSAGE to { SquareGetAppMethod() },
            SQUARE_TRANSACTION_MESSAGE to { SquareTransactionMethod() },
            SHARE_MESSAGE to { ShareMethod() },
            PUSH_TOKEN_MESSAGE to {
                PushTokenMethod()
            },
            AUTH_LOGIN_MESSAGE to { AuthLoginMethod() },
            AUTH_LOGOUT_MESSAGE to { AuthLogoutMethod() }
    )

    /**
     * These only ever receive null input; they are never reachable from postMessage.
     */
    private val selfCallableMethods = mapOf<String, () -> WebViewInterfaceMethod<Unit, *>>(
            RESUME_MESSAGE to { ResumeMethod() },
            REFERRAL_CODE_MESSAGE to { ReferralCodeMethod() },
            DEEPLINK_MESSAGE to { DeeplinkMethod() },
            PUSH_OPEN_MESSAGE to { PushOpenMethod() }
    )

    private val gson = Gson()
    /**
     * A set holds each lambda reference once, so adding the same reference twice still runs it
     * once per webViewReady.
     */
    private val webViewStartedCallbacks = mutableSetOf<() -> Unit>()

    /**
     * Kotlin runs this block in declaration order, after the maps, gson and callback set above are
     * built; moving it above them would hand the methods an interface whose fields are still null.
     */
    init {
        // self-callable methods are run once on start, without data
        selfCallableMethods.forEach {
            it.value().apply {
                bindWithInterface(it.key, this@QuameraWebViewInterface)
                process(null)
            }
        }
    }

    /**
     * Only the annotation exposes this method to page JavaScript; the other public methods are for
     * native callers.
     */
    @JavascriptInterface
    fun postMessage(json: String?) {
        Log.d(TAG, "Message from JavaScript: $json")
        // A null json string makes Gson return null, so it takes the same path as unparseable
        // text.
        val messageFromWebView = try {
            gson.fromJson(json, MessageFromWebView::class.java)
        } catch (e: JsonParseException) {
            null
        }

        // A message that is not JSON, or has no name, is logged and dropped; an unknown name finds
        // no factory and is ignored without a log.
        if (messageFromWebView?.name != null) {
            try {
                interfaceMethods[messageFromWebView.name]
                        ?.invoke()
                        ?.let {
                            it.bindWithInterface(messageFromWebView.name!!, this)

                            // The input class is read from the first type argument of the method
                            // class's direct superclass, so a method must extend
                            // WebViewInterfaceMethod with a concrete class there; otherwise a cast
                            // fails and the catch below swallows it.
                            @Suppress("UNCHECKED_CAST")
                            (it as WebViewInterfaceMethod<Any, *>).process(
                                    gson.fromJson(
                                            messageFromWebView.data,
                                            (it.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
                                    )
                            )
                        }
            } catch (e: Exception) {
                // Failures in building, binding, parsing data or processing are printed and
                // swallowed, so the page gets no event for that message.
                e.printStackTrace()
            }
        } else {
            Log.d(TAG, "Haven't found matching method")
        }
    }

    /**
     * delayed is passed untouched to ResultCallback.postResult, and what it does is up to the
     * implementation there.
     */
    fun postResultToWebView(resultObject: Any, delayed: Int? = null) {
        String.format(WEB_VIEW_RESULT_COMMAND, gson.toJson(resultObject)).let {
            Log.d(TAG, "Message to JavaScript: $it")
            resultCallback.postResult(it, delayed)
        }
    }

    fun clearWebViewCache() {
        resultCallback.clearWebViewCache()
    }

    fun goToAppSettings() {
        resultCallback.goToAppSettings()
    }

    /**
     * Callbacks stay registered after running, so each call to webViewReady runs all of them again
     * until they are removed.
     */
    fun webViewReady() {
        webViewStartedCallbacks.forEach { it() }
    }

    fun addWebViewStartedCallback(webViewStartedCallback: () -> Unit) {
        webViewStartedCallbacks.add(webViewStartedCallback)
    }

    /**
     * The parameter is nullable so a caller can pass an unset reference; removing null or an
     * unknown lambda leaves the set unchanged.
     */
    fun removeWebViewStartedCallback(webViewStartedCallback: (() -> Unit)?) {
        webViewStartedCallbacks.remove(webViewStartedCallback)
    }

    /**
     * Implemented by the host, which runs the script strings built here and carries out the
     * cache-clearing and settings requests that methods make through this interface.
     */
    interface ResultCallback {
        fun postResult(resultString: String, delayed: Int?)
        fun clearWebViewCache()
        fun goToAppSettings()
    }
}
