/*
 * Starts the app, checks its start URL, checks that bad bridge messages are dropped, and checks
 * when dev.test is answered.
 */
package net.quamera.business.salon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsLoadsTheStartUrlAndTheBridgeAnswersDevTest() {
        val page = PageDriver()
        assertTrue(shadowOf(page.webView).lastLoadedUrl.startsWith("https://salon-app.example/pro/start.html"))
        // a message that is not JSON, or none at all, is dropped
        page.bridge.postMessage("not json")
        page.bridge.postMessage(null)

        page.post("dev.test", "{}").idle(1000)
        assertTrue(page.answers("dev.test").isEmpty())
        // No answer after 1000 ms but one after 2500 ms in all, so the reply comes after a delay
        // in that range.
        page.idle(1500)
        assertEquals("dev.test", page.answer("dev.test").getString("name"))

        // A dev.test posted with no body adds no answer, even after 3000 ms.
        page.post("dev.test")
        page.idle(3000)
        assertEquals(1, page.answers("dev.test").size)
    }
}
