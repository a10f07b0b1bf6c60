package net.quamera.business.salon

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import net.quamera.business.salon.webviewinterface.QuameraWebViewInterface
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android does (QuameraApplication, then WebViewActivity) and plays the page:
 * posts messages to the registered bridge and collects every script the app evaluates back.
 */
class PageDriver(intent: Intent? = null) {
    val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    val activity: WebViewActivity get() = controller.get()!!
    val webView: WebView get() = activity.findViewById<WebView>(R.id.webView)!!
    val bridge get() = shadowOf(webView).getJavascriptInterface(BRIDGE) as QuameraWebViewInterface
    val scripts = mutableListOf<String>()
    private var lastScript: String? = null

    fun post(name: String, data: String? = null): PageDriver {
        bridge.postMessage(if (data == null) """{"name":"$name"}""" else """{"name":"$name","data":$data}""")
        return idle(0)
    }

    /** Runs the main thread's tasks due within the next [millis] of device time. */
    fun idle(millis: Long = 3000): PageDriver {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + millis
        record()
        while (true) {
            val next = looper.nextScheduledTaskTime
            if (next == Duration.ZERO || next.toMillis() > end) break
            looper.runToNextTask()
            record()
        }
        looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()))
        return this
    }

    /** The data of every answer the page got under [name]; JSONObject.NULL for none. */
    fun answers(name: String): List<Any> = scripts.map { JSONObject(it.substringAfter("detail: ").substringBeforeLast(" }")) }
            .filter { it.getString("name") == name }
            .map { it.opt("data") ?: JSONObject.NULL }

    fun answer(name: String): JSONObject = answers(name).single() as JSONObject

    private fun record() {
        val script = shadowOf(webView).lastEvaluatedJavascript
        if (script != null && script !== lastScript) {
            lastScript = script
            scripts += script
        }
    }

    companion object {
        const val BRIDGE = "QuameraWebViewInterface"
    }
}
