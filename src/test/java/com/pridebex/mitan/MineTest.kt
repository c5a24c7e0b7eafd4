/*
 * Checks the location and mine tabs of MainActivity, and the screens they open, for logged-out,
 * plain and VIP users against the stub backend. Those screens are the track, messages, payment,
 * settings, about, web page, account cancellation and location permission settings. clickOpens is
 * the main tool: it empties the started-activity queue, clicks a view, and returns the last
 * activity the click started, or null. Each assertion therefore sees only that click's effect.
 * mainScreen grants the start-up permissions before building the activity, so the permission chain
 * does not halt setup. Some state is written by reflection, such as a VIP expiry in the stub's
 * user table.
 */
package com.pridebex.mitan

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.location.*
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.*
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapView
import com.pridebex.mitan.ui.activity.*
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.widget.dialog.UnLockDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import stubbackend.StubBackend
import java.util.Locale

class MineTest : AppTest() {
    private val phone = "13800000001"

    /** The main screen on [tab], with the permissions its start asks for granted. */
    private fun mainScreen(tab: Int): ActivityController<MainActivity> {
        // Granted before building, since setup() runs the whole start-up, including its permission
        // checks, in one go.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tab", tab)).setup()
    }

    private fun openTab(tab: Int): MainActivity = mainScreen(tab).get()

    /** Clicks [id] on [screen] and answers the last activity that the app then asked for. */
    private fun clickOpens(screen: Activity, id: Int): Intent? {
        // Discards starts left over from earlier steps, so the result reflects only this click.
        while (nextStarted() != null) Unit
        screen.findViewById<View>(id).performClick()
        // An always-true condition, used to let waitFor run once before the queue is read.
        waitFor("idle") { true }
        // The last of the queued starts, or null when the click started nothing.
        return generateSequence { nextStarted() }.lastOrNull()
    }

    /**
     * Simple class name of the target component, or null for a null intent or one with no
     * component.
     */
    private fun Intent?.opens() = this?.component?.className?.substringAfterLast('.')

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun locationTabShowsMyAddressAndItsCardOpensMyTrack() {
        login(phone)
        // A GPS fix whose coordinates the track intent must carry as its extras.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.91; longitude = 116.40; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(
            listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "1 Chang'an Avenue, Beijing") }))

        val screen = mainScreen(2)
        val main = screen.get()
        waitFor("my address") { text(main, R.id.location_item_content) == "1 Chang'an Avenue, Beijing" }
        // The map's own my-location layer is switched on.
        assertTrue(main.findViewById<MapView>(R.id.mapView).map.isMyLocationEnabled)
        val track = clickOpens(main, R.id.mCvMineLocation)!!
        assertEquals("MyGuijiActivity", track.opens())
        // The extras are read under "latitude" and "longtitude" and compared to within 1e-9.
        assertEquals(39.91, track.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(116.40, track.getDoubleExtra("longtitude", 0.0), 1e-9)

        // Logged out, the card asks for a login first.
        UserUtil.loginOut(app)
        assertEquals("LoginActivity", clickOpens(main, R.id.mCvMineLocation).opens())

        // Back closes the main screen cleanly, and it leaves the event bus. A fix asked for just
        // before, and reported after the screen has gone, is no fault.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
        // Posted after the screen is finishing but before it is destroyed: the late fix.
        BusUtil.post(EventBusModel("KEY_ACTION_APPLY_LOCATION_SUCCESS", null))
        screen.pause().stop().destroy()
        waitFor("the late fix") { true }
        // Destroying the screen has taken it off the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(main))
    }

    @Test
    fun mineTabShowsMeAndChangesMyNickname() {
        val me = login(phone)
        val main = openTab(3)
        // With no nickname set, the tab shows the phone as the name.
        waitFor("my name") { text(main, R.id.tv_nickname) == phone }
        assertEquals("功能未解锁", text(main, R.id.tv_lock))
        // The ll_kefu entry stays hidden for a plain user; the next test shows it for a VIP.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_kefu).visibility)

        main.findViewById<View>(R.id.tv_nickname).performClick()
        val dialog = dialog()!!
        val name = dialog.findViewById<EditText>(R.id.et_nickname)!!
        assertEquals(phone, name.text.toString())
        // Empty and over 10 characters are refused.
        name.setText("  ")
        // Two spaces are refused as empty, so the input is trimmed before the check.
        dialog.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("\u8bf7\u8f93\u5165\u8981\u8bbe\u7f6e\u7684\u6635\u79f0", toast())
        // This name is 11 characters long, one over the limit.
        name.setText("Grandma Lin")
        dialog.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("\u6700\u591a\u4e0d\u8d85\u8fc7\u5341\u4e2a\u5b57", toast())
        // Refused input leaves the dialog open.
        assertTrue(dialog.isShowing)
        // With its spaces trimmed, this name is exactly 10 characters long and is accepted.
        name.setText(" Grandma Li ")
        dialog.findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor("the new name") { text(main, R.id.tv_nickname) == "Grandma Li" }
        // The new name reached the backend as well.
        assertTrue(call("GET", "user", me.token).contains("\"nickname\":\"Grandma Li\""))
    }

    /**
     * The mine tab's entries depend on the kind of user. Logged out, every entry that needs a user
     * opens LoginActivity. A plain user can open the entries but gets the unlock dialog for SOS
     * contacts. A VIP reaches SOS contacts and the service entry.
     */
    @Test
    fun mineTabEntriesForLoggedOutPlainAndVipUsers() {
        var main = openTab(3)
        assertEquals("点击登录", text(main, R.id.tv_nickname))
        assertEquals("解锁", text(main, R.id.btn_renewal))
        // Each of these seven entries sends a logged-out user to LoginActivity.
        for (id in listOf(R.id.tv_nickname, R.id.mLlMyGuiji, R.id.iv_msg, R.id.mClContinuePay, R.id.btn_renewal,
                R.id.mLlShare, R.id.jingji_contact_tv)) {
            assertEquals("LoginActivity", clickOpens(main, id).opens())
        }
        // These two open without a login.
        assertEquals("SettingLocationPermissionActivity", clickOpens(main, R.id.mLlLocationP).opens())
        assertEquals("MineSettingActivity", clickOpens(main, R.id.iv_setting).opens())

        // A plain user: the entries open; SOS contacts ask to unlock.
        login(phone)
        // A new main screen, so the tab starts with the logged-in user.
        main = openTab(3)
        assertEquals("MyGuijiActivity", clickOpens(main, R.id.mLlMyGuiji).opens())
        assertEquals("MessageActivity", clickOpens(main, R.id.iv_msg).opens())
        assertEquals("ContinuePAYActivity", clickOpens(main, R.id.btn_renewal).opens())
        // null means the click started no activity; the unlock dialog shows instead.
        assertNull(clickOpens(main, R.id.jingji_contact_tv))
        assertTrue(dialog() is UnLockDialog && dialog()!!.isShowing)
        dialog()!!.dismiss()
        // Sharing fetches a share token, then finds no WeChat app here.
        main.findViewById<View>(R.id.mLlShare).performClick()
        // The moments entry of the share dialog.
        dialog()!!.findViewById<View>(R.id.ll_wechat_moment)!!.performClick()
        waitFor("the share") { toast() == "您还没有安装微信" }

        // A VIP until a date the backend knows.
        login(phone, vip = true)
        // Expiry in seconds: now / 1000 plus 30 days of 86400 s, that is 2,592,000 s later.
        val expiry = System.currentTimeMillis() / 1000 + 30 * 86400
        // Reflection reaches the stub's private user table and writes vipExpiredTime directly on
        // this phone's record.
        val users = StubBackend::class.java.getDeclaredField("usersByPhone").apply { isAccessible = true }.get(backend) as Map<*, *>
        users[phone]!!.let { u -> u.javaClass.getDeclaredField("vipExpiredTime").apply { isAccessible = true }.setLong(u, expiry) }
        main = openTab(3)
        // expiry * 1000 turns the seconds back into milliseconds for TimeUtils, which formats them
        // as yyyy-MM-dd.
        waitFor("the VIP expiry") { text(main, R.id.tv_lock_time) == "到期时间：" + TimeUtils.date2String(expiry * 1000, "yyyy-MM-dd") }
        assertEquals("功能已解锁", text(main, R.id.tv_lock))
        assertEquals("SosContactActivity", clickOpens(main, R.id.jingji_contact_tv).opens())
        // For a VIP the service entry starts nothing and only shows a toast.
        assertNull(clickOpens(main, R.id.ll_kefu))
        assertEquals("客服", toast())
    }

    /**
     * Cancel in the logout dialog keeps the user. Confirm clears the user, closes settings, and
     * turns the mine tab back to its logged-out text.
     */
    @Test
    fun settingsLogsOutOnlyAfterConfirming() {
        login(phone)
        val main = openTab(3)
        val settings = start<MineSettingActivity>(clickOpens(main, R.id.iv_setting))
        settings.findViewById<View>(R.id.tv_logout).performClick()
        dialog()!!.findViewById<View>(R.id.mTvCancel)!!.performClick()
        assertTrue(UserUtil.hasUserInfo())
        settings.findViewById<View>(R.id.tv_logout).performClick()
        dialog()!!.findViewById<View>(R.id.mTvConfirm)!!.performClick()
        assertFalse(UserUtil.hasUserInfo())
        assertTrue(settings.isFinishing)
        // The main screen still open underneath updates without being rebuilt.
        waitFor("the mine tab logged out") { text(main, R.id.tv_nickname) == "点击登录" }
    }

    @Test
    fun settingsPagesAndCancellingTheAccount() {
        var settings = start<MineSettingActivity>()
        // Logged out: no logout or cancel-account entries.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.mFlLoginPut).visibility)
        val about = start<AboutActivity>(clickOpens(settings, R.id.tv_about_tanshu))
        assertEquals("V1.0.0", text(about, R.id.tv_version))
        val web = start<WebActivity>(clickOpens(settings, R.id.tv_privacy_agreement))
        val view = web.findViewById<WebView>(R.id.mWvProtocolWeb)
        assertEquals("https://h5.example/miniapph5/h5-action/app/privacy.html", shadowOf(view).lastLoadedUrl)
        // The title callback is called by hand on the shadow's chrome client; the title view
        // follows it.
        shadowOf(view).webChromeClient!!.onReceivedTitle(view, "Privacy policy")
        assertEquals("Privacy policy", text(web, R.id.tv_title))

        val me = login(phone)
        // A new settings screen after login, so the login-only entries are there.
        settings = start<MineSettingActivity>()
        val cancel = start<CancellationActivity>(clickOpens(settings, R.id.tv_cancel_account))
        cancel.findViewById<View>(R.id.tv_cancel_account).performClick()
        dialog()!!.findViewById<View>(R.id.mTvConfirm)!!.performClick()
        waitFor("the account gone") { cancel.isFinishing }
        assertFalse(UserUtil.hasUserInfo())
        // The old token now gets code -202 from the backend.
        assertTrue(call("GET", "user", me.token).contains("\"code\":-202"))
    }

    /**
     * The battery entry asks to ignore optimisation for this package until the system reports it
     * ignored, then starts nothing. The permission entry picks an autostart screen by device
     * brand. For a brand whose screens are not installed, it shows a toast instead.
     */
    @Test
    fun locationSettingsAskToSkipBatteryOptimisationAndOpenTheMakersAutostartScreen() {
        val screen = start<SettingLocationPermissionActivity>()
        assertEquals("定位权限设置", text(screen, R.id.tv_title))
        val battery = clickOpens(screen, R.id.tv_setting_battery)!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // "package:" plus the app's package name, the data form the platform's request takes.
        assertEquals("package:" + app.packageName, battery.dataString)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Once optimisation is already ignored, the click starts nothing.
        assertNull(clickOpens(screen, R.id.tv_setting_battery))

        // ShadowBuild.setBrand changes the brand the screen reads for the rest of this test.
        ShadowBuild.setBrand("Xiaomi")
        assertEquals("AutoStartManagementActivity", clickOpens(screen, R.id.tv_setting_permission).opens())
        ShadowBuild.setBrand("HONOR")
        val huawei = clickOpens(screen, R.id.tv_setting_permission)!!
        assertEquals("StartupNormalAppListActivity", huawei.opens())
        // The autostart screen for this brand is started in a new task.
        assertTrue(huawei.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // OPPO's four screens are not installed here: the user is told to do it by hand.
        ShadowBuild.setBrand("OPPO")
        assertNull(clickOpens(screen, R.id.tv_setting_permission))
        assertEquals("请手动到设置页面开启app后台运行权限", toast())
    }
}
