/*
 * Connects the Iterable SDK to the app. IterableUtils sets or clears the user email and registers
 * for push. Top-level handlers decide which in-app messages show and where tapped URLs go. URL
 * routing goes through the shared uriHandler, which must be assigned elsewhere; while it is null,
 * matching links are still reported as handled but nothing opens.
 */
package net.quamera.business.salon.utils

import android.net.Uri
import android.util.Log
import com.iterable.iterableapi.IterableActionSource
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableInAppHandler
import com.iterable.iterableapi.IterableInAppMessage
import com.iterable.iterableapi.IterableUrlHandler

object IterableUtils {

    /**
     * Https links on these hosts go to handleBranchDeeplink instead of the web view; matching is
     * on the exact full host, so other subdomains are not included.
     */
    val iterableDeeplinkExcludedHost: ArrayList<String> = arrayListOf(
            // branch branded links
            "dl.salon.example",
            // test links without custom branded domain
            "test.links.example",
            "test-alternate.links.example",
            // live links without custom branded domain
            "alternate.links.example",
            // custom branded links
            "go.salon.example",
            // subdomain
            "subdomain-alternate.links.example",
            // one link
            "subdomain.onelink.example",
            // universal links
            "web.links.example")

    @JvmStatic
    fun registerForIterablePushAndEmail(email: String?) {
        // A null email skips both calls, so push registration only happens once a user is known.
        if (email != null) {
            IterableApi.getInstance().setEmail(email)
            IterableApi.getInstance().registerForPush()
        }
    }

    @JvmStatic
    fun unregisterUserFromIterable() {
        // Clearing the email detaches the SDK from the user set in
        // registerForIterablePushAndEmail.
        IterableApi.getInstance().setEmail(null)
    }
}

private const val AppNameKey = "appName"

private const val AppNameValue = "Business"
private const val AllAppsNameValue = "QuameraAll"

private const val booksybiz = "booksybiz"

private const val https = "https"
private const val http = "http"

var uriHandler: UriHandler? = null

/**
 * Only messages whose custom payload has appName "Business" or "QuameraAll" are shown. A missing
 * payload or key throws, is ignored, and leads to SKIP.
 */
val iterableInAppHandler = object : IterableInAppHandler {
    override fun onNewInApp(message: IterableInAppMessage): IterableInAppHandler.InAppResponse {
        try {
            if (message.customPayload.getString(AppNameKey) == AppNameValue) {
                return IterableInAppHandler.InAppResponse.SHOW
            }
        } catch (e: Exception) {
        }
        try {
            if (message.customPayload.getString(AppNameKey) == AllAppsNameValue) {
                return IterableInAppHandler.InAppResponse.SHOW
            }
        } catch (e: Exception) {
        }
        return IterableInAppHandler.InAppResponse.SKIP
    }
}


val iterableUrlHandler = IterableUrlHandler { uri, iterableActionContext ->
    Log.d("Iterable", "handleIterableURL $uri")
    // url format: uri - booksybiz://deep-link-host?
    // or an https link, with or without a custom branded domain
    return@IterableUrlHandler when (iterableActionContext.source) {
        IterableActionSource.IN_APP -> {
            when (uri.scheme) {
                booksybiz -> {
                    uriHandler?.handleDeepLink(uri.host)
                    true
                }
                // Plain http links fall through to else and return false; only https is routed.
                https -> {
                    handleExternalUrl(uri)
                }
                else -> false
            }
        }
        IterableActionSource.PUSH -> {
            when (uri.scheme) {
                booksybiz -> {
                    uriHandler?.handleDeepLink(uri.host)
                    true
                }
                https -> {
                    handleExternalUrl(uri)
                }
                else -> false
            }
        }
        else -> false
    }
}

/**
 * Returns true in every case, so the SDK treats each https link as consumed.
 */
private fun handleExternalUrl(uri: Uri): Boolean {
    if (!IterableUtils.iterableDeeplinkExcludedHost.contains(uri.host)) {
        uriHandler?.openWebView(uri.toString())
    } else {
        uriHandler?.handleBranchDeeplink(uri)
    }
    return true
}
