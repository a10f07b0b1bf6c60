/*
 * Fetches the current Firebase messaging token asynchronously and posts it to the web page.
 */
package net.quamera.business.salon.webviewinterface.push

import com.google.firebase.messaging.FirebaseMessaging

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class PushTokenMethod: WebViewInterfaceMethod<Unit, PushTokenOutputData>() {
    override fun process(inputData: Unit?) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A failed task posts nothing, so the page gets no reply.
                postResultToWebView(PushTokenOutputData(task.result))
            }
        }
    }
}
