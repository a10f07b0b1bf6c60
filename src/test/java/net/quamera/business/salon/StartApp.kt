package net.quamera.business.salon

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command of the README, not a test: starts the app under Robolectric, prints the URL it
 * loads and its bridge, then posts each page message of the file named by -Dmessages (one JSON a
 * line) as the page would, and prints every script the app evaluates back into the page.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val page = PageDriver()
        println("Loaded URL: ${shadowOf(page.webView).lastLoadedUrl}")
        println("Bridge: ${PageDriver.BRIDGE} (${page.bridge.javaClass.name})")
        System.getProperty("messages")?.let { File(it).readLines() }.orEmpty().filter { it.isNotBlank() }.forEach { message ->
            println("Page posts: $message")
            val answered = page.scripts.size
            page.bridge.postMessage(message)
            page.idle(5000)
            page.scripts.drop(answered).forEach { println("App evaluates: $it") }
        }
    }
}
