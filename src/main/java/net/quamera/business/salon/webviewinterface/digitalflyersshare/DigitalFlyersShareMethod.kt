/*
 * Shares a flyer image and its text from the web page to another app and reports back whether the
 * share happened. process loads the image as a bitmap with Glide and hands it to
 * ShareUtils.shareOnOther. The share listener sets chooserStarted while the app chooser is shown
 * and shareStartedWithChosenApp once an app is picked. When the activity resumes, these flags
 * choose the result: still in the chooser reports failure, an app picked reports success.
 * postShareEnded resets both flags before posting, so a later resume does not post again.
 */
package net.quamera.business.salon.webviewinterface.digitalflyersshare

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import net.quamera.business.salon.utils.GlideModule
import net.quamera.business.salon.utils.ShareUtils
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class DigitalFlyersShareMethod : WebViewInterfaceMethod<DigitalFlyersShareInputData, DigitalFlyersShareOutputData>() {

    private var chooserStarted = false
    private var shareStartedWithChosenApp = false

    override fun process(inputData: DigitalFlyersShareInputData?) {
        setOnResumeCallback {
            // With neither flag set, a resume posts nothing.
            if (chooserStarted) {
                postShareEnded(false)
            } else if (shareStartedWithChosenApp) {
                postShareEnded(true)
            }
        }
        GlideModule.loadAsBitmap(activity, inputData?.imageUrl, object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                ShareUtils.shareOnOther(activity, resource, inputData?.text, null, object : ShareUtils.ShareListener {
                    override fun onShareFailed() {
                        postShareEnded(false)
                    }

                    override fun onChooserStarted() {
                        chooserStarted = true
                    }

                    override fun onShareStartedWithChosenApp() {
                        // Clearing chooserStarted here makes the next resume count as success
                        // rather than failure.
                        chooserStarted = false
                        shareStartedWithChosenApp = true
                    }
                })
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // No image to share: the share failed
                postShareEnded(false)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // Nothing happens
            }

        })
    }

    private fun postShareEnded(withSuccess: Boolean) {
        chooserStarted = false
        shareStartedWithChosenApp = false
        postResultToWebView(DigitalFlyersShareOutputData(withSuccess))
    }

}
