/*
 * Checks the in-app update prompt end to end: each test writes a config map to a temp JSON file,
 * starts ConfigServer on it and stores that server's address under config_base_url, then starts
 * MainActivity and inspects the UpdateDialogYDT it shows, if any. The server field is shared by
 * serve and the @After hook, so every started server is stopped even when a test fails.
 * versionInfo builds the one config entry the check reads, and the last test pins the version
 * comparison that decides whether a dialog appears.
 */
package com.mc.wifi.onedot.update

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.mc.wifi.onedot.AppTest
import com.mc.wifi.onedot.R
import com.mc.wifi.onedot.app.YDTMyApplication
import com.mc.wifi.onedot.dialog.UpdateDialogYDT
import com.mc.wifi.onedot.ui.MainActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import com.mc.wifi.onedot.util.AppSizeUtils
import com.mc.wifi.onedot.util.ChannelUtil
import com.mc.wifi.onedot.util.MmkvUtil
import com.sun.net.httpserver.HttpServer
import configserver.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket

/** The Wi-Fi tab asks the stub config server for version_message_info when the app starts. */
class UpdateCheckTest : AppTest() {
    /**
     * The running stub, or null before serve; serve replaces it and stopServer stops whatever is
     * left.
     */
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        // Null when a test never called serve, as versionsCompareNumericallyPartByPart does;
        // stop(0) stops with no grace delay.
        server?.stop(0)
    }

    /** Starts the stub server on a free port with these configs and points the app at it. */
    private fun serve(configs: Map<String, Any>) {
        // Needed because the no-dialog test calls serve once per case; without it each earlier
        // server would keep its port until the test ends.
        server?.stop(0)
        val file = File.createTempFile("configs", ".json").apply { deleteOnExit() }
        file.writeText(Gson().toJson(configs))
        // Port 0 lets the system pick a free port, which is read back on the next line rather than
        // fixed, so parallel or repeated runs cannot clash.
        server = ConfigServer.start(file.path, 0)
        // The trailing slash matters if the app appends a path to this base; the app's request
        // goes to this local server instead of a real one.
        MmkvUtil.set("config_base_url", "http://127.0.0.1:${server!!.address.port}/")
    }

    /**
     * configValue is itself a JSON string nested inside the map, so the app must decode twice;
     * versionInfo("1.0.10") yields version_message_info with status 1 and a configValue string
     * holding versionId 1.0.10, the body text, the download URL and mustUpdate false.
     */
    private fun versionInfo(versionId: String, status: Int = 1, mustUpdate: Boolean = false) =
        mapOf(
            "version_message_info" to mapOf(
                "configValue" to Gson().toJson(
                    mapOf(
                        "versionId" to versionId, "versionBody" to "修复已知问题",
                        "downloadUrl" to "https://example.com/app.apk", "mustUpdate" to mustUpdate
                    )
                ),
                "status" to status
            )
        )

    /** Starts the app and waits until the Wi-Fi tab's update check has ended. */
    private fun startApp(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { awaitUpdateCheck(it) }

    /**
     * Null when no update dialog was shown, which is what the no-dialog cases assert; the last one
     * is taken in case several were shown.
     */
    private fun updateDialog() =
        ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialogYDT>().lastOrNull()

    @Test
    fun newerVersionShowsDialogThatOpensDownloadAndCloses() {
        // 1.0.10 must rank above the installed version numerically; compared as text it would sort
        // below 1.0.9.
        serve(versionInfo("1.0.10"))
        val activity = startApp()

        val dialog = updateDialog()!!
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_update_version).text.contains("1.0.10"))
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_update_body).text.toString())

        // The confirm button hands the download URL to the system as an ACTION_VIEW intent rather
        // than downloading in the app.
        dialog.findViewById<View>(R.id.tv_update_sure).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/app.apk"), opened.data)

        dialog.findViewById<View>(R.id.tv_update_close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    @Suppress("DEPRECATION") // onBackPressed is what the back key still calls
    fun mustUpdateDialogCannotBeDismissed() {
        // mustUpdate true is the only difference from the first test, and it removes every way to
        // dismiss the dialog.
        serve(versionInfo("1.1", mustUpdate = true))
        startApp()

        val dialog = updateDialog()!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_update_close).visibility)
        dialog.onBackPressed()
        // Runs any dismissal the back press might have posted, so isShowing below reflects its
        // outcome rather than a pending state.
        shadowOf(getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun noDialogWhenNotNewerNotInForceEmptyUnknownOrUnreachable() {
        // The cases treat 1.0.0 as the installed version; "status 2" pairs a newer version with
        // status 2 to show that status alone suppresses the dialog.
        val cases = listOf(
            "same version" to versionInfo("1.0.0"),
            "older version" to versionInfo("0.9.9"),
            "status 2" to versionInfo("1.0.1", status = 2),
            "empty configValue" to mapOf("version_message_info" to mapOf("configValue" to "", "status" to 1)),
            "unknown key" to mapOf("other_key" to mapOf("configValue" to "x", "status" to 1)),
        )
        for ((name, configs) in cases) {
            serve(configs)
            val activity = startApp()
            // The case name is the assertion message, so a failure tells which config produced a
            // dialog; isFinishing checks that a skipped check leaves the app open.
            assertEquals(name, null, updateDialog())
            assertFalse(name, activity.isFinishing)
        }

        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the app's request is refused rather than answered.
        val port = ServerSocket(0).use { it.localPort }
        MmkvUtil.set("config_base_url", "http://127.0.0.1:$port/")
        val activity = startApp()
        assertEquals("nothing listening", null, updateDialog())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun versionsCompareNumericallyPartByPart() {
        // The first argument is the current version and the second the offered one; 10 beats 9 in
        // the third part because parts compare as numbers.
        assertTrue(AppSizeUtils.isUpdata("1.0.9", "1.0.10"))
        assertFalse(AppSizeUtils.isUpdata("1.0.10", "1.0.9"))
        assertFalse(AppSizeUtils.isUpdata("1.0.0", "1.0.0"))
        // Equal to 1.0.0 once the missing third part counts as zero, so no update; likewise 1.0
        // versus 1.0.1 is true because 0 is below 1.
        assertFalse(AppSizeUtils.isUpdata("1.0.0", "1.0"))
        // The first part decides: 1 is below 2, so the later 9s are never compared.
        assertTrue(AppSizeUtils.isUpdata("1.9.9", "2"))
        assertTrue(AppSizeUtils.isUpdata("1.0", "1.0.1"))
        assertEquals("official", ChannelUtil.getChannel(YDTMyApplication.context))
    }
}
