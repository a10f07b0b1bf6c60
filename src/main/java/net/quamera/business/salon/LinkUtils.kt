/*
 * Opens a link through an ACTION_VIEW intent and lets the system pick the handler, such as the
 * default browser.
 */
package net.quamera.business.salon

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Some utils which helps to use links
 */

class LinkUtils {

    companion object {

        /***
         * open link in default browser
         */
        @JvmStatic
        fun openLink(context: Context, link: String?) {
            try {
                // Null or empty links return without starting anything; a start failure, e.g. no
                // app handles the URI, is caught and printed.
                if (link.isNullOrEmpty()) return
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(link)
                context.startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
