/*
 * Runs MainActivity under Robolectric against the stub backend to check the main screen's start-up
 * chain, share tokens read from the clipboard, and the single-login screen. Helpers fake the
 * device. They grant permissions up front or answer each request through the shadow activity,
 * place a GPS fix with a geocoder answer, and hook the backend's HTTP server to log which methods
 * reach the device path. Each test first sets the backend, the saved flags and the device state.
 * It then builds the activity with main(), whose setup() runs create, start and resume in one go.
 * Clipboard checks come only after the main looper has been idled past the home tab's delay.
 */
package com.pridebex.mitan

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.pridebex.mitan.ui.activity.LoginActivity
import com.pridebex.mitan.ui.activity.MainActivity
import com.pridebex.mitan.ui.activity.SettingLocationPermissionActivity
import com.pridebex.mitan.ui.activity.SingleLoginActivity
import com.pridebex.mitan.ui.fragment.HomeFragment
import com.pridebex.mitan.ui.fragment.MineFragment
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubbackend.StubBackend
import java.time.Duration
import java.util.Collections
import java.util.Locale

/** The main screen, the share token in the clipboard, and the single-login screen. */
class MainScreenTest : AppTest() {

    /**
     * A getter, so each use asks the current app for the clipboard service.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Text of the first clip item, or null when there is no clip or the item holds no text.
     */
    private fun clip() = clipboard.primaryClip?.getItemAt(0)?.text?.toString()
    private fun setClip(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText("t", text))
    /**
     * The saved flag that the device step sets once the device is added. When it is already true
     * (second test), a new main screen sends PUT instead of POST.
     */
    private fun deviceAdded() = SharedPreferenceUtil.getBooleanValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_DEVICE")

    /**
     * The tab index rides in the launch intent's "tab" extra; with the default 1 the home tab
     * shows.
     */
    private fun main(tab: Int = 1) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tab", tab)).setup()

    /**
     * single() fails the test unless exactly one fragment of type T is attached.
     */
    private inline fun <reified T> MainActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Grants location, phone state and storage on the app's shadow, so the screen's checks pass
     * without any request being asked.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Waits for the screen to ask for [permission] and answers on the platform's permission screen. */
    private fun answer(activity: Activity, permission: String, granted: Boolean) {
        // Extra keys of the platform's permission-request intent: the names asked for, and further
        // down the result codes.
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        var asked: Intent? = null
        waitFor("asked for $permission") {
            // Drains the queue of started-for-result intents and drops requests for other
            // permissions. An empty queue breaks out of the loop so waitFor can try again.
            while (asked == null) {
                val request = shadowOf(activity).nextStartedActivityForResult ?: break
                if (request.intent.getStringArrayExtra(names)?.contains(permission) == true) asked = request.intent
            }
            asked != null
        }
        // Granted in the package manager before the result is delivered, so a later permission
        // check agrees with the callback.
        if (granted) shadowOf(app).grantPermissions(permission)
        // asked is non-null once waitFor has returned. The reply holds one name and one GRANTED or
        // DENIED code, matched by position.
        shadowOf(activity).receiveResult(asked!!, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
    }

    /** The device is at [address]: the platform's last known location and its geocoder answer. */
    private fun placeDevice(address: String) {
        // The same coordinates as the geocoder answer below.
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // getGeocoder's result is shadowed as a Geocoder. Any reverse lookup then returns this one
        // Address, whose first line is the text the home tab should show.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(listOf(Address(Locale.CHINA).apply {
            setAddressLine(0, address); latitude = 31.23; longitude = 121.47
        }))
    }

    /** Methods of the device calls that reached the backend (POST add, PUT update). */
    private fun recordDeviceCalls(): MutableList<String> {
        // Synchronized because the HttpServer handler runs on the server's threads while the test
        // reads the list on its own thread.
        val calls = Collections.synchronizedList(mutableListOf<String>())
        // Reflection reaches the stub's private server field and its private handle method.
        val server = StubBackend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(backend) as HttpServer
        val handle = StubBackend::class.java.getDeclaredMethod("handle", HttpExchange::class.java).apply { isAccessible = true }
        // HttpServer routes a request to the context with the longest matching path prefix. Device
        // calls therefore land here, are logged by method, and are then handed to the stub's own
        // handler.
        server.createContext("/api/v1.0/device") { ex -> calls += ex.requestMethod; handle.invoke(backend, ex) }
        return calls
    }

    /**
     * Reads only the first page of the friend list and pulls the phones out of the raw JSON with a
     * regex.
     */
    private fun friendPhones(token: String) = Regex("\"phone\":\"(\\d+)\"").findAll(call("GET", "friend/all?page=1", token))
        .map { it.groupValues[1] }.toList()

    /**
     * !! fails the test if the backend's answer has no token field.
     */
    private fun shareToken(sharer: String) =
        Regex("\"token\":\"([^\"]+)\"").find(call("GET", "friend/invite/token", sharer))!!.groupValues[1]

    /** Runs the 500 ms that the home tab waits before reading the clipboard. */
    private fun pastClipboardDelay() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * The chain runs in this order: the user is fetched, location is asked and answered, the
     * address shows, phone state is asked and answered, then one POST goes out. Answering a
     * permission before the screen asks for it would fail the wait.
     */
    @Test
    fun mainShowsTabsLocatesOnGrantThenAddsDeviceAndFetchesUser() {
        val me = login("13800000001")
        // The nickname is set on the backend only, so seeing "Mum" locally shows the user was
        // fetched.
        call("PUT", "user", me.token, """{"nickname":"Mum"}""")
        placeDevice("上海市黄浦区人民大道200号")
        val devices = recordDeviceCalls()
        // Only storage is granted up front; location and phone state are left for answer() to
        // grant when asked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = main().get()
        // Looked up once; the tab switch below only hides the home fragment, so this view stays.
        val header = main.fragment<HomeFragment>().requireView().findViewById<TextView>(R.id.guanxin_item_content)
        assertTrue(main.fragment<HomeFragment>().isVisible)
        waitFor("user fetched") { UserUtil.getUser().nickname == "Mum" }
        assertEquals("the saved token is kept", me.token, UserUtil.getUserToken())

        answer(main, Manifest.permission.ACCESS_FINE_LOCATION, true)
        waitFor("home tab located") { header.text.toString() == "上海市黄浦区人民大道200号" }
        answer(main, Manifest.permission.READ_PHONE_STATE, true)
        waitFor("device added") { deviceAdded() }
        // Exactly one POST, since the device flag was unset at the start.
        assertEquals(listOf("POST"), devices)

        main.findViewById<View>(R.id.find_tab_3).performClick()
        waitFor("mine tab") { main.fragment<MineFragment>().isVisible }
        // The home fragment is hidden, not removed, so fragment<HomeFragment>() still finds
        // exactly one.
        assertTrue(main.fragment<HomeFragment>().isHidden)
    }

    /**
     * A denied location request shows a toast, opens the location settings screen and ends the
     * chain, so no device is added. A later start with the flag already set sends an update
     * instead.
     */
    @Test
    fun deniedLocationToastsAndOpensSettingsKnownDeviceIsUpdated() {
        val main = main().get()
        answer(main, Manifest.permission.ACCESS_FINE_LOCATION, false)
        assertEquals("定位权限未开启", toast())
        started<SettingLocationPermissionActivity>("location settings")
        // The condition is true from the start; the step only lets waitFor run once before the
        // queue is read.
        waitFor("idle") { true }
        // Drains every remaining started-for-result intent; none of them may be another permission
        // request.
        val asked = generateSequence { shadowOf(main).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse("the chain stops at a denial", "android.content.pm.action.REQUEST_PERMISSIONS" in asked)
        assertFalse(deviceAdded())

        val devices = recordDeviceCalls()
        SharedPreferenceUtil.saveValue("GLOBAL_FLAG_FILE_NAME", "FLAG_DEVICE", true)
        grantAll()
        // A fresh MainActivity with all permissions granted; the device hook was installed before
        // it started.
        main()
        waitFor("device updated") { devices.isNotEmpty() }
        assertEquals(listOf("PUT"), devices)
    }

    /**
     * A session can end elsewhere in two ways. The same phone logs in on another device, which
     * opens the single-login screen. Or the account is deleted, which clears the local user.
     */
    @Test
    fun sessionEndedElsewhereOpensSingleLoginOrLogsOut() {
        grantAll()
        login("13800000001")
        otherUser("13800000001") // the same phone logs in on another device
        main()
        started<SingleLoginActivity>("single-login screen")

        val gone = login("13800000002")
        call("DELETE", "user", gone.token) // the account was cancelled elsewhere
        main()
        waitFor("logged out") { !UserUtil.hasUserInfo() }
    }

    /**
     * The token is put on the clipboard before login and before the screen starts. It is consumed
     * once the looper passes the home tab's delay.
     */
    @Test
    fun shareTokenInClipboardAddsSharerAndClearsIt() {
        val sharer = otherUser("13900000009")
        setClip(shareToken(sharer))
        val me = login("13800000001")
        main()
        pastClipboardDelay()
        // A cleared clipboard marks the token as handled; only then is the friend list checked.
        waitFor("clipboard cleared") { clip() == "" }
        assertEquals(listOf("13900000009"), friendPhones(me.token!!))
    }

    /**
     * Text that is not a share token stays on the clipboard. Share tokens are read again on the
     * login event and on returning to the foreground, and each one is added as a friend.
     */
    @Test
    fun clipboardReadAgainOnLoginAndBackToForeOnlyForShareTokens() {
        val me = login("13800000001")
        setClip("see XEB: later")
        val main = main()
        // Idles past the delay and then once more, so a read that left the text alone has had its
        // chance to run.
        pastClipboardDelay(); waitFor("idle") { true }
        assertEquals("see XEB: later", clip())

        setClip(shareToken(otherUser("13900000001")))
        // The login-success event alone, with no payload, triggers a new read.
        BusUtil.post(EventBusModel("KEY_ACTION_LOGIN_SUCCESS", null))
        pastClipboardDelay()
        waitFor("added on login") { clip() == "" }

        setClip(shareToken(otherUser("13900000002")))
        // Pause and stop, then start and resume, take the screen to the background and back.
        main.pause().stop()
        main.start().resume()
        pastClipboardDelay()
        waitFor("added on return to the foreground") { clip() == "" }
        // Sorted because the test fixes which phones were added, not their order.
        assertEquals(listOf("13900000001", "13900000002"), friendPhones(me.token!!).sorted())
    }

    /**
     * Back, sent as a full down-up pair, does not close the single-login screen. Its confirm
     * button opens the login screen, and a login there closes it.
     */
    @Test
    fun singleLoginBlocksBackAndClosesAfterLoginFromIt() {
        val single = start<SingleLoginActivity>()
        single.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        single.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(single.isFinishing)

        single.findViewById<View>(R.id.mTvConfirm).performClick()
        val intent = started<LoginActivity>("login")
        assertFalse(single.isFinishing)
        // The login screen is built from the intent the single-login screen started, so it carries
        // whatever extras that screen set.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.login_phone_et).setText("13800000003")
        login.findViewById<View>(R.id.sms_send_tv).performClick()
        // smsCode is retried until it stops failing, that is until the stub holds a code for this
        // phone.
        waitFor("sms code") { runCatching { smsCode("13800000003") }.isSuccess }
        login.findViewById<EditText>(R.id.login_pass_et).setText(smsCode("13800000003").toString())
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor("single-login screen closed") { single.isFinishing }
        assertTrue(UserUtil.hasUserInfo())
    }
}
