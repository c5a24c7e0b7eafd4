/*
 * Drives RxSubscriber through real backend requests and through hand-fed results, checking which
 * callback each answer code reaches, which EventBusModel action it posts and whether a toast
 * appears. Probe logs every callback into seen in call order, and its error overrides still call
 * the super handlers so the default toasts happen. Bus collects posted actions. The first test
 * depends on its order: it logs in, then replaces and then corrupts the saved token, so the later
 * requests come back with session codes.
 */
package com.pridebex.mitan

import com.pridebex.mitan.bean.SosContactBean
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.config.ActionResult
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.utils.rx.RxSubscriber
import io.reactivex.Flowable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** How RxSubscriber turns the backend's answers into callbacks, events and toasts. */
class RxSubscriberTest : AppTest() {

    /**
     * Registered on the default EventBus at the start of a test, it appends each posted action in
     * arrival order; the tests clear it before a step whose events alone matter.
     */
    class Bus {
        val actions = mutableListOf<String>()
        @Subscribe fun on(model: EventBusModel) { actions += model.eventBusAction }
    }

    /** Records what reaches the screen's callbacks, keeping the default toasts. */
    class Probe<T> : RxSubscriber<T>() {
        val seen = mutableListOf<String>()
        var data: T? = null
        override fun _onSucess(data: T?) { this.data = data; seen += "success" }
        /**
         * The expected lists show that a coded error is followed by a one-argument error entry, so
         * one coded answer logs two lines.
         */
        override fun _onErrors(error: String?, code: Int) { seen += "code $code"; super._onErrors(error, code) }
        override fun _onErrors(error: String?) { seen += "error $error"; super._onErrors(error) }
        /**
         * This does not call super, so a VIP answer leaves only the "vip" entry and the posted
         * event.
         */
        override fun _vipOverTIme() { seen += "vip" }
    }

    private fun <T> answer(send: (Probe<T>) -> Unit): Probe<T> {
        val probe = Probe<T>()
        send(probe)
        // The answer arrives after send returns, so the probe is handed back only once at least
        // one callback has logged.
        waitFor("answer") { probe.seen.isNotEmpty() }
        return probe
    }

    /**
     * Builds a result by hand so onNext can be fed without a server.
     */
    private fun <T> result(code: Int?, message: String?) = ActionResult<T>().apply { this.code = code; this.message = message }

    @Test
    fun backendAnswersReachCallbacksEventsAndToasts() {
        val bus = Bus().also { EventBus.getDefault().register(it) }
        val me = login("13800000001")
        val user = answer<UserBean> { HomeReq.getInstance().getUserInfo(it) }
        assertEquals(listOf("success"), user.seen)
        assertEquals("13800000001", user.data!!.phone)

        // 2010: a plain user asks for a VIP feature.
        val vip = answer<List<SosContactBean?>> { HomeReq.getInstance().getSosFriendList(it) }
        assertEquals(listOf("vip"), vip.seen)
        // Code 2010 reaches neither error callback, only the VIP one plus its event.
        assertEquals(listOf("KEY_ACTION_VIP_ERROR"), bus.actions)

        // Other codes: the server's own message is shown.
        val wrongCode = answer<UserBean> { HomeReq.getInstance().login("13800000001", "1", it) }
        assertEquals(listOf("code 400", "error 验证码错误"), wrongCode.seen)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        // 2013: the same phone logged in elsewhere, so the saved token was replaced.
        val toasts = ShadowToast.shownToastCount()
        otherUser("13800000001")
        bus.actions.clear()
        val replaced = answer<UserBean> { HomeReq.getInstance().getUserInfo(it) }
        // A replaced token reaches only the one-argument error, with a null message and no code.
        assertEquals(listOf("error null"), replaced.seen)
        assertEquals(listOf("KEY_ACTION_SINGLE_LOGIN"), bus.actions)

        // -202: a token the backend does not know.
        UserUtil.saveUser(me.apply { token = "unknown" })
        bus.actions.clear()
        val unknown = answer<UserBean> { HomeReq.getInstance().getUserInfo(it) }
        assertEquals(listOf("code -202", "error null"), unknown.seen)
        assertEquals(listOf("KEY_ACTION_TOKEN_ERROR"), bus.actions)
        assertEquals("no toast for session ends", toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun serverErrorsEmptyMessagesAndStreamErrors() {
        // Exception text from the server is not shown: the server_error string replaces it.
        val serverError = Probe<Any>().apply { onNext(result(500, "java.lang.NullPointerException")) }
        assertEquals(listOf("code 500", "error " + app.getString(R.string.server_error)), serverError.seen)
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast())

        // An empty message falls back to net_work_error, and so does a null answer, which is
        // reported as code -1.
        val noMessage = Probe<Any>().apply { onNext(result(2011, "")) }
        assertEquals(listOf("code 2011", "error " + app.getString(R.string.net_work_error)), noMessage.seen)
        val noAnswer = Probe<Any>().apply { onNext(null) }
        assertEquals(listOf("code -1", "error " + app.getString(R.string.net_work_error)), noAnswer.seen)

        val toasts = ShadowToast.shownToastCount()
        val broken = Probe<Any>()
        // A stream error skips the coded callback, logs a null message, shows no toast and leaves
        // data unset.
        Flowable.error<ActionResult<Any>>(IOException("connection reset")).subscribe(broken)
        assertEquals(listOf("error null"), broken.seen)
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertNull(broken.data)
    }
}
