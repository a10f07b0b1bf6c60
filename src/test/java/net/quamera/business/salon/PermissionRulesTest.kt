/*
 * Checks PermissionUtils.checkPermissionGroup through a recording listener. A granted group is
 * reported without any request, and the listener's answer to "not yet granted" decides whether
 * Android is asked. Checks made while a request is open wait in a queue and run in turn. Each
 * answer counts for the group that asked it.
 */
package net.quamera.business.salon

import android.Manifest
import android.content.pm.PackageManager
import net.quamera.business.salon.utils.PermissionUtils
import net.quamera.business.salon.utils.PermissionUtils.PermissionGroupName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRulesTest {

    /** Records what the permission check reports; asks only when [ask]. */
    private class Recorder(private val ask: Boolean = true) : PermissionUtils.PermissionsListener {
        val calls = mutableListOf<String>()
        override fun onPermissionGroupAlreadyGranted(name: PermissionGroupName) { calls += "already granted $name" }
        /**
         * Returning false declines to ask, and then no request is made.
         */
        override fun onPermissionGroupNotYetGranted(name: PermissionGroupName): Boolean { calls += "not yet granted $name"; return ask }
        override fun onPermissionGroupDeclinedPermanently(name: PermissionGroupName) { calls += "declined permanently $name" }
        override fun onPermissionGroupGranted(name: PermissionGroupName) { calls += "granted $name" }
        override fun onPermissionGroupDeclined(name: PermissionGroupName) { calls += "declined $name" }
        override fun onWentToSettings(name: PermissionGroupName) { calls += "settings $name" }
    }

    @Test
    fun aGrantedGroupIsReportedWithoutAskingAndAListenerMayDeclineToAsk() {
        val page = PageDriver()
        shadowOf(page.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val granted = Recorder()
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.CAMERA, granted)
        val notAsked = Recorder(ask = false)
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.CONTACTS, notAsked)
        // the queue goes on after a check that asked nothing
        val next = Recorder()
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.CAMERA, next)

        // No request was made at all: the grants were read from the current state, and the
        // declined check never asked.
        assertNull(shadowOf(page.activity).lastRequestedPermission)
        assertEquals(listOf("already granted CAMERA"), granted.calls)
        assertEquals(listOf("not yet granted CONTACTS"), notAsked.calls)
        assertEquals(listOf("already granted CAMERA"), next.calls)
    }

    @Test
    fun checksWaitInTurnAndEachAnswerCountsForItsOwnGroup() {
        val page = PageDriver()
        val location = Recorder()
        val storage = Recorder()
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.LOCATION, location)
        // Storage is queued behind location and hears nothing until location's request is
        // answered.
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.STORAGE, storage)
        assertEquals(listOf("not yet granted LOCATION"), location.calls)
        assertEquals(emptyList<String>(), storage.calls)

        // an answer for other permissions than the group's is a decline
        page.activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // resume() lets the activity act on the result before the calls are checked.
        page.resume()
        assertEquals(listOf("not yet granted LOCATION", "declined LOCATION"), location.calls)
        assertEquals(listOf("not yet granted STORAGE"), storage.calls)
        // Location's request used code 1 and storage's uses 3, so each group's answer is matched
        // by its own code.
        assertEquals(3, shadowOf(page.activity).lastRequestedPermission.requestCode)
        page.answerPermissions(granted = true)
        assertEquals(listOf("not yet granted STORAGE", "granted STORAGE"), storage.calls)
    }

    @Test
    fun aPartlyGrantedGroupIsRequestedWholeWithoutAskingTheListener() {
        val page = PageDriver()
        shadowOf(page.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Recorder()
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.LOCATION, location)
        // Even though fine location is already granted, the whole group is requested, fine first
        // and then coarse, and the listener is not asked first.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                shadowOf(page.activity).lastRequestedPermission.requestedPermissions.toList())
        page.answerPermissions(granted = true)
        // The listener hears "already granted", not "granted", since it was never asked.
        assertEquals(listOf("already granted LOCATION"), location.calls)

        // an interrupted request, with no results, grants nothing
        shadowOf(page.activity.application).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val interrupted = Recorder()
        PermissionUtils.checkPermissionGroup(page.activity, PermissionGroupName.LOCATION, interrupted)
        // Empty arrays report neither a grant nor a decline, so the listener hears nothing until
        // the request is answered again below.
        page.activity.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        page.resume()
        assertEquals(listOf("not yet granted LOCATION"), interrupted.calls)
        page.answerPermissions(granted = true)
        assertEquals(listOf("not yet granted LOCATION", "granted LOCATION"), interrupted.calls)
    }
}
