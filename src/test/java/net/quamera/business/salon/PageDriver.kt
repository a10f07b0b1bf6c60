package net.quamera.business.salon

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import androidx.core.content.FileProvider
import io.branch.linkservice.BranchLinkService
import io.branch.referral.Branch
import net.quamera.business.salon.webviewinterface.QuameraWebViewInterface
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * Starts the app as Android does (QuameraApplication, then WebViewActivity) and plays the page:
 * posts messages to the registered bridge and collects every script the app evaluates back.
 */
class PageDriver(intent: Intent? = null) {
    init {
        // A device keeps the public directories, Downloads among them, in its external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // A new process starts without FileProvider's cache of the old one's storage paths.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A new process has no Branch session of the old one; Branch starts as the app starts it,
        // with its link service played here.
        Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        Branch.getAutoInstance(RuntimeEnvironment.getApplication()).setBranchRemoteInterface(BranchLinkService())
    }

    val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    val activity: WebViewActivity get() = controller.get()!!
    val webView: WebView get() = activity.findViewById<WebView>(R.id.webView)!!
    val bridge get() = shadowOf(webView).getJavascriptInterface(BRIDGE) as QuameraWebViewInterface
    val scripts: List<String> get() = Shadow.extract<ShadowPageWebView>(webView).scripts

    fun post(name: String, data: String? = null): PageDriver {
        bridge.postMessage(if (data == null) """{"name":"$name"}""" else """{"name":"$name","data":$data}""")
        return idle(0)
    }

    /** Runs the main thread's tasks due within the next [millis] of device time. */
    fun idle(millis: Long = 3000): PageDriver {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return this
    }

    /** Answers the last permission request as the user would; [rationale] is what Android then reports. */
    fun answerPermissions(granted: Boolean, rationale: Boolean = false): PageDriver {
        val request = shadowOf(activity).lastRequestedPermission
        request.requestedPermissions.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        if (granted) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        return resume()
    }

    /** The user leaves the app and comes back. */
    fun resume(): PageDriver {
        controller.pause().resume()
        return idle(0)
    }

    /** Waits, in real time, for work on other threads to post an answer under [name]. */
    fun waitFor(name: String): JSONObject {
        waitUntil { answers(name).isNotEmpty() }
        return answer(name)
    }

    fun waitUntil(done: () -> Boolean): PageDriver {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            idle(20)
        }
        return this
    }

    /** The data of every answer the page got under [name]; JSONObject.NULL for none. */
    fun answers(name: String): List<Any> = scripts.map { JSONObject(it.substringAfter("detail: ").substringBeforeLast(" }")) }
            .filter { it.getString("name") == name }
            .map { it.opt("data") ?: JSONObject.NULL }

    fun answer(name: String): JSONObject = answers(name).single() as JSONObject


    companion object {
        const val BRIDGE = "QuameraWebViewInterface"
    }
}
