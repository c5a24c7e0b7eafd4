/*
 * Drives LoginActivity against the stub backend by filling the phone and code fields, clicking the
 * send and login buttons, and reading results from toasts, the saved user, the backend and the
 * EventBus. open starts the screen with an SOS-login EventBusModel extra, so the success test can
 * check that this event is posted after login. One test swaps RxJava's computation scheduler for a
 * TestScheduler so it can step the sixty-second countdown, and resets it afterwards.
 */
package com.pridebex.mitan

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pridebex.mitan.ui.activity.LoginActivity
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

/** Login by phone and the SMS code the backend printed. */
class LoginTest : AppTest() {
    /**
     * Collects every EventBusModel action posted on the default bus, in order.
     */
    class Events {
        val seen = mutableListOf<String>()
        @Subscribe fun on(model: EventBusModel) { seen += model.eventBusAction }
    }

    private fun open(): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java)
            .putExtra(EventBusModel::class.java.simpleName, EventBusModel("KEY_ACTION_MAIN_SOS_LOGIN", null))
        return start(intent)
    }

    private fun LoginActivity.type(phone: String, code: String) {
        findViewById<EditText>(R.id.login_phone_et).setText(phone)
        findViewById<EditText>(R.id.login_pass_et).setText(code)
    }

    @Test
    fun codeFromTheBackendLogsInSavesTheUserAndPostsTheEvents() {
        // Registered on the default bus, which AppTest drops after each test, so this subscriber
        // does not outlive the test.
        val events = Events().also { EventBus.getDefault().register(it) }
        val login = open()
        // The spacer under the status bar is as tall as the bar, and as wide as the screen.
        val bar = login.findViewById<View>(R.id.mViewStatusBar).layoutParams
        assertEquals(StatusBarUtil.getStatusBarHeight(login), bar.height)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bar.width)
        login.type("13800000001", "")
        login.findViewById<TextView>(R.id.sms_send_tv).performClick()
        // The backend now holds a code for this phone, which smsCode reads back.
        waitFor("code sent") { toast() == "发送成功" }

        login.type("13800000001", smsCode("13800000001").toString())
        login.findViewById<TextView>(R.id.login_btn).performClick()
        // The screen finishes itself on success.
        waitFor("login") { login.isFinishing }

        val user = UserUtil.getUser()
        assertEquals("13800000001", user.phone)
        // The backend accepts the saved token.
        assertTrue(call("GET", "user", user.token).contains("\"code\":0"))
        // The app's own back-to-fore event may come first.
        assertEquals(listOf("KEY_ACTION_LOGIN_SUCCESS", "KEY_ACTION_MAIN_SOS_LOGIN"),
            events.seen.dropWhile { it != "KEY_ACTION_LOGIN_SUCCESS" })
    }

    @Test
    fun codeButtonCountsDownFromSixtyThenResets() {
        val clock = TestScheduler()
        // Every use of the computation scheduler now goes to clock, so time moves only when the
        // test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val login = open()
            val button = login.findViewById<TextView>(R.id.sms_send_tv)
            login.type("13800000001", "")
            button.performClick()
            // triggerActions runs what is due at time zero, the first tick, which reads 60;
            // waitFor runs the main looper so the new text can land.
            waitFor("count down starts") { clock.triggerActions(); button.text == "已发送(60)s" }
            assertFalse(button.isEnabled)
            // 58 seconds on, the count reads 60 - 58 = 2.
            clock.advanceTimeBy(58, TimeUnit.SECONDS)
            waitFor("58 s on") { button.text == "已发送(2)s" }
            assertFalse(button.isEnabled)
            // The 60th value (1) is the last; the button resets with it.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            waitFor("reset") { button.text == "获取验证码" }
            assertTrue(button.isEnabled)
        } finally {
            // Restores the real schedulers for later tests, even if an assertion failed.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun inputChecksToastAndLogNobodyIn() {
        val login = open()
        val send = login.findViewById<TextView>(R.id.sms_send_tv)
        val go = login.findViewById<TextView>(R.id.login_btn)

        // Ten digits: the phone check fails before any request, for send and for login alike.
        login.type("1380000000", "1234")
        send.performClick()
        assertEquals("请输入正确的手机号", toast())
        go.performClick()
        assertEquals("请输入正确的手机号", toast())

        // A code of only whitespace is refused.
        login.type("13800000001", " ")
        go.performClick()
        assertEquals("请填写正确的验证码", toast())

        login.type("13800000001", "1234")
        // With the phone and code valid, the agreement box is checked last.
        login.findViewById<CheckBox>(R.id.login_user_about).isChecked = false
        go.performClick()
        assertEquals("请先同意相关协议", toast())
        login.findViewById<CheckBox>(R.id.login_user_about).isChecked = true

        // A code the backend never sent: its message, and still logged out.
        go.performClick()
        // 1234 passes the local checks, so this refusal comes from the backend, which was never
        // asked for a code for this phone in this test.
        waitFor("refused") { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertFalse(UserUtil.hasUserInfo())
    }
}
