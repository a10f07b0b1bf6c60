package net.quamera.business.salon.utils

import com.iterable.iterableapi.IterableApi

object IterableUtils {

    /**
     * The host must match exactly. Listed hosts go to handleBranchDeeplink instead of the web
     * view, so a subdomain has to be listed on its own.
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
        // A null email does nothing. The email is set before push registration.
        if (email != null) {
            IterableApi.getInstance().setEmail(email)
            IterableApi.getInstance().registerForPush()
        }
    }

    @JvmStatic
    fun unregisterUserFromIterable() {
        // Passing null clears the email.
        IterableApi.getInstance().setEmail(null)
    }
}
