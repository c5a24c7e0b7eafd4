package com.pridebex.mitan

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubbackend.BackendState
import stubbackend.StubBackend
import java.net.HttpURLConnection
import java.time.Duration
import java.net.URL

/**
 * Each test gets a fresh stub backend on the port that the manifest's BASE_URL names, and a
 * fresh app (Robolectric), logged out.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: StubBackend

    val app: AppApplication get() = RuntimeEnvironment.getApplication() as AppApplication

    @Before
    fun startBackend() {
        backend = StubBackend.start(18080)
    }

    @After
    fun stopBackend() {
        backend.stop()
        // The bus is a process-wide singleton: drop the screens this test registered.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main looper until [done] holds; background calls (HTTP) get real time, and the
     * looper's clock moves on as they wait (animations, delayed refreshes).
     */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Like waitFor, but lets the screen's clock run so that layouts and animations finish. */
    fun settle(what: String, done: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done()
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(app, T::class.java)).setup().get()

    /** Waits for the app to start [T], passing over other starts (the permission screens); returns its intent. */
    inline fun <reified T : Activity> started(what: String): Intent {
        var found: Intent? = null
        waitFor(what) {
            while (found == null) {
                val next = nextStarted() ?: break
                if (next.component?.className == T::class.java.name) found = next
            }
            found != null
        }
        return found!!
    }

    /** The system's phone book with one contact, answering the queries that a pick leads to. */
    class PhoneBook(val id: String, val name: String, val number: String) : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                val asked = args?.firstOrNull() ?: selection!!.substringAfter("=")
                return MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.NUMBER)).apply { if (asked == id) addRow(arrayOf(id, number)) }
            }
            return MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME))
                .apply { if (uri.lastPathSegment == id) addRow(arrayOf(id, name)) }
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The next activity the app asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The SMS code that the backend printed for [phone]. */
    fun smsCode(phone: String) = BackendState.vcode(backend, phone)

    /** Registers and logs in [phone] through the app's own HomeReq, and saves the user. */
    fun login(phone: String, vip: Boolean = false): UserBean {
        if (vip) otherUser(phone, vip = true)
        var sent = false
        HomeReq.getInstance().getSmsCOde(phone, object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) { sent = true }
        })
        waitFor("sms code") { sent }
        var user: UserBean? = null
        HomeReq.getInstance().login(phone, smsCode(phone).toString(), object : RxSubscriber<UserBean>() {
            override fun _onSucess(data: UserBean?) { user = data }
        })
        waitFor("login") { user != null }
        UserUtil.saveUser(user)
        return user!!
    }

    /** Another user's raw call to the backend (the other phone in a two-user job). */
    fun call(method: String, path: String, token: String?, body: String? = null): String {
        val c = URL("http://127.0.0.1:18080/api/v1.0/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (token != null) c.setRequestProperty("token", token)
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    /** Registers [phone] without touching the app's saved user; returns its token. */
    fun otherUser(phone: String, vip: Boolean = false): String {
        call("POST", "auth/vcode", null, """{"phone":"$phone"}""")
        val answer = call("POST", "user", null, """{"phone":"$phone","vcode":${smsCode(phone)}}""")
        if (vip) BackendState.makeVip(backend, phone)
        return Regex("\"token\":\"([^\"]+)\"").find(answer)!!.groupValues[1]
    }
}
