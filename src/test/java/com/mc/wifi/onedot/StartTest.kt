/*
 * Runs the app under Robolectric with native graphics at a fixed 360x640 dp xhdpi size, so the
 * pictures have real pixels and a known size. launch takes the activity class from an intent's
 * component and drives it through setup. The tests then check which tab fragment is the visible
 * one. picture idles the main looper before drawing, so pending layout and posted work are done
 * first.
 */
package com.mc.wifi.onedot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mc.wifi.onedot.ui.main.WifiYDTFragment
import com.mc.wifi.onedot.ui.rc.Config
import com.mc.wifi.onedot.ui.rc.ScheduleFragment
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the launcher activity that the manifest names, as a phone would, and writes a picture of
 * each tab to target/start-wifi.png and target/start-schedule.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RoboConfig(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest : AppTest() {

    /**
     * The default is evaluated on each call; the !! fails the test at once if the manifest
     * declares no launcher activity.
     */
    private fun launch(
        intent: Intent = RuntimeEnvironment.getApplication().let {
            it.packageManager.getLaunchIntentForPackage(it.packageName)!!
        }
    ): FragmentActivity {
        // The intent must name a component: the package manager's launch intent does, and so must
        // any intent passed in.
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(launcher, intent).setup().get() as FragmentActivity
    }

    /**
     * single throws when no fragment, or more than one, is added and not hidden, so this also
     * asserts that the tabs are switched by hiding all but one.
     */
    private fun shownTab(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    private fun picture(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The decor view must already have been laid out; at this size it is 720x1280 px, and a
        // zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // a shown dialog (the update dialog) has a window of its own: drawn centred on top
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            val d = it.window!!.decorView
            canvas.save()
            // For example, a 600x400 px dialog over the 720x1280 px screen is translated by (60,
            // 440).
            canvas.translate((view.width - d.width) / 2f, (view.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        File("target").mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/$name").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun theLauncherStartsOnTheWifiTabAndSwitchesToTheSchedule() {
        val activity = launch()
        assertTrue(shownTab(activity) is WifiYDTFragment)
        // With the stub config server running (README), a newer version's dialog is in the picture.
        awaitUpdateCheck(activity)
        picture(activity, "start-wifi.png")

        activity.findViewById<View>(R.id.tv_tab_schedule).performClick()
        // Idling runs the fragment transaction that the tab click posted before the shown tab is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val schedule = shownTab(activity)
        assertTrue(schedule is ScheduleFragment)
        val list = schedule.requireView().findViewById<View>(R.id.rcv_schedule_list)
        val empty = schedule.requireView().findViewById<View>(R.id.ll_schedule_empty)
        assertTrue(list.visibility == View.VISIBLE || empty.visibility == View.VISIBLE)
        picture(activity, "start-schedule.png")
    }

    @Test
    fun theAlarmClocksShowIntentOpensTheScheduleTab() {
        // Config.getOpenAlarmTabIntent gives a PendingIntent; its saved Intent is what the app is
        // launched with here.
        val activity = launch(shadowOf(Config.getOpenAlarmTabIntent()).savedIntent)
        assertTrue(shownTab(activity) is ScheduleFragment)
        // The Wi-Fi tab is still added, only hidden.
        assertTrue(activity.supportFragmentManager.fragments.any { it is WifiYDTFragment && it.isHidden })
    }
}
