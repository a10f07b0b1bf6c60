/*
 * Shows the obsolete-version screen, with a description rendered from an HTML string resource and
 * a button that opens the store listing for QuameraApplication.NEW_PACKAGE_NAME.
 */
package net.quamera.business.salon

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import net.quamera.business.salon.databinding.ActivityObsoleteAppBinding
import net.quamera.business.salon.utils.StringUtils

/**
 * This Activity is shown when the app version is obsolete and links to the new app in the store
 */

class ObsoleteAppActivity : AppCompatActivity() {

    private lateinit var binding: ActivityObsoleteAppBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_obsolete_app, null, false)
        setContentView(binding.root)

        binding.description.text = fromHtml(getString(R.string.obsolete_app_description))
        binding.getApp.setOnClickListener {
            // The market: scheme needs an installed store app; if none handles it, startActivity
            // throws and the catch opens the same listing on the https store site.
            val playStoreIntent  = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + QuameraApplication.NEW_PACKAGE_NAME))
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
            try {
                startActivity(playStoreIntent)
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + QuameraApplication.NEW_PACKAGE_NAME)))
            }
        }
    }

    /**
     * Calls the flagged fromHtml on API 24 and later and the deprecated one-argument form below
     * that, passing the input through StringUtils.getNotNull first.
     */
    private fun fromHtml(html: String?): Spanned {
        val result: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(StringUtils.getNotNull(html), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            result = Html.fromHtml(StringUtils.getNotNull(html))
        }
        return result
    }
}
