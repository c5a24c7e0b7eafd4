/*
 * Checks the VIP purchase flow. ContinuePAYActivity lists three grades, and ChoosePayTypeDialog
 * picks WeChat or Alipay by payment code. The order's prepay data becomes a PayReq, and
 * WXPayEntryActivity and WXEntryActivity react to WeChat's answers. No WeChat app exists here, so
 * recordWechatRequests swaps the app's lazy IWXAPI for a proxy that keeps sendReq calls.
 * fromWechat builds the intents the SDK would receive as answers. Answer tests start the result
 * screen after the pay screen, because a successful payment closes the pay screen.
 */
package com.pridebex.mitan

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.ui.activity.ContinuePAYActivity
import com.pridebex.mitan.widget.dialog.ChoosePayTypeDialog
import com.pridebex.mitan.wxapi.WXEntryActivity
import com.pridebex.mitan.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.a as WxMessage
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

/** ContinuePAYActivity with its pay-type dialog and WXPayEntryActivity; WXEntryActivity. */
@Config(qualifiers = "h1200dp")
class PayTest : AppTest() {
    private val me = "13700000001"

    /** An intent as the WeChat app sends back a response to [command] with [errCode]. */
    private fun fromWechat(target: Class<*>, command: Int, errCode: Int): Intent {
        val content = "weixin://resp"
        return Intent(app, target)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxMessage.a(content, Build.SDK_INT, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", command)
            .putExtra("_wxapi_baseresp_errcode", errCode)
    }

    /** Keeps what the app sends to WeChat (there is no WeChat app here); the rest goes to the real SDK. */
    private fun recordWechatRequests(): List<BaseReq> {
        // Filled by the proxy as the app calls sendReq, and read after the flow has run.
        val sent = mutableListOf<BaseReq>()
        // The app's own API, kept for every method except sendReq.
        val real = app.mIwxApi
        val api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") { sent += args[0] as BaseReq; true } else m.invoke(real, *(args ?: arrayOf()))
        }
        // The field backs a Kotlin by-lazy property. Replacing it with lazyOf(api) makes later
        // reads of mIwxApi return the proxy, whether or not the old value had already been built.
        AppApplication::class.java.getDeclaredField("mIwxApi\$delegate").apply { isAccessible = true }.set(app, lazyOf(api))
        return sent
    }

    /** The grade rows shown (header and footer left out). */
    private fun ContinuePAYActivity.grades(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rv_money)
        // Header and footer have no cb_choose, so only grade rows pass the filter.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.cb_choose) != null }
    }

    private fun View.checked() = findViewById<CheckBox>(R.id.cb_choose).isChecked

    private fun openGrades(): ContinuePAYActivity {
        val screen = start<ContinuePAYActivity>()
        // Waits until the three grades from the backend are laid out.
        waitFor("grades") { screen.grades().size == 3 }
        return screen
    }

    @Test
    fun buysVipWithWechatPay() {
        login(me)
        val sent = recordWechatRequests()
        val screen = openGrades()
        val rows = screen.grades()
        assertEquals(listOf("¥19.9", "¥49.9", "¥168.0"), rows.map { it.findViewById<TextView>(R.id.tv_money).text.toString() })
        // The first grade is selected when the list loads.
        assertEquals(listOf(true, false, false), rows.map { it.checked() })
        rows[2].performClick()
        // The selection moves, so exactly one box is checked.
        waitFor("third grade selected") { screen.grades().map { it.checked() } == listOf(false, false, true) }
        assertEquals(screen.grades()[2].findViewById<TextView>(R.id.tv_des).text.toString(), "12个月会员")

        val pay = screen.findViewById<Button>(R.id.btn_pay)
        assertEquals("立即解锁", pay.text.toString())
        pay.performClick()
        val choose = dialog() as ChoosePayTypeDialog
        // WeChat pay is preselected.
        assertTrue(choose.findViewById<CheckBox>(R.id.cb_wx_pay)!!.isChecked)
        choose.findViewById<View>(R.id.btn_confirm)!!.performClick()

        // The order's prepay_data becomes WeChat's pay request.
        waitFor("pay request") { sent.isNotEmpty() }
        val req = sent.single() as PayReq
        assertEquals("wx_stub_app", req.appId)
        assertEquals("1900000109", req.partnerId)
        assertEquals("Sign=WXPay", req.packageValue)
        // If the check fails, the message shows the prepay id: "wx" plus 18 digits.
        assertTrue(req.prepayId, req.prepayId.matches(Regex("wx\\d{18}")))
        assertEquals(32, req.nonceStr.length)
        // Ten digits, a timestamp in seconds.
        assertTrue(req.timeStamp.matches(Regex("\\d{10}")))
        assertEquals(32, req.sign.length)

        // WeChat answers (cancelled): the result screen posts it and closes.
        val result = start<WXPayEntryActivity>(fromWechat(WXPayEntryActivity::class.java, ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_USER_CANCEL))
        // The result screen closes at once, and the cancelled payment leaves the pay screen open.
        assertTrue(result.isFinishing)
        assertEquals("取消支付", toast())
        assertFalse(screen.isFinishing)
    }

    /**
     * For each payment code, the test checks which pay rows the dialog shows and which pay type
     * confirm reports with no row clicked. Code 2 shows WeChat only and 4 shows Alipay only. Code
     * 6 shows both with WeChat preselected, and 8 shows both with Alipay preselected.
     */
    @Test
    fun payTypeDialogFollowsPaymentCode() {
        val screen = start<ContinuePAYActivity>()
        // code -> (WeChat row, Alipay row, pay type confirmed: 1 WeChat, 2 Alipay)
        val rules = mapOf(2 to Triple(View.VISIBLE, View.GONE, 1), 4 to Triple(View.GONE, View.VISIBLE, 2),
            6 to Triple(View.VISIBLE, View.VISIBLE, 1), 8 to Triple(View.VISIBLE, View.VISIBLE, 2))
        for ((code, rule) in rules) {
            var confirmed = 0
            // confirmed stays 0 unless the listener is called.
            val d = ChoosePayTypeDialog(screen, object : ChoosePayTypeDialog.OnConfirmtListener {
                override fun onConfrimListener(payType: Int) { confirmed = payType }
            })
            d.showDialog()
            d.setVipConfigBean(code)
            assertEquals("code $code", rule.first, d.findViewById<View>(R.id.RlWxPay)!!.visibility)
            assertEquals("code $code", rule.second, d.findViewById<View>(R.id.RlAliPay)!!.visibility)
            d.findViewById<View>(R.id.btn_confirm)!!.performClick()
            assertEquals("code $code", rule.third, confirmed)
            // Confirm also closes the dialog.
            assertFalse(d.isShowing)
        }
    }

    /**
     * Choosing Alipay unchecks WeChat. The payment then ends without a success toast, and the pay
     * screen stays open.
     */
    @Test
    fun alipayStandInLeavesItUnpaid() {
        login(me)
        val screen = openGrades()
        screen.findViewById<View>(R.id.btn_pay).performClick()
        val choose = dialog() as ChoosePayTypeDialog
        choose.findViewById<View>(R.id.RlAliPay)!!.performClick()
        assertFalse(choose.findViewById<CheckBox>(R.id.cb_wx_pay)!!.isChecked)
        choose.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // The answer shows only in the log, under the app's tag, as a message starting with
        // "result=".
        waitFor("Alipay's answer") { ShadowLog.getLogsForTag("wangchengm").any { it.msg.startsWith("result=") } }
        assertNotEquals("支付成功", toast())
        assertFalse(screen.isFinishing)
    }

    /**
     * A payment answer closes the pay screen only on ERR_OK; ERR_COMM shows a failure toast and
     * leaves the screen open.
     */
    @Test
    fun wechatPayResultCodes() {
        val screen = start<ContinuePAYActivity>()
        // A response that is not a payment is passed over.
        val other = start<WXPayEntryActivity>(fromWechat(WXPayEntryActivity::class.java, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, 0))
        assertFalse(other.isFinishing)
        // No toast at all.
        assertEquals(null, toast())

        start<WXPayEntryActivity>(fromWechat(WXPayEntryActivity::class.java, ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_COMM))
        assertEquals("支付失败", toast())
        assertFalse(screen.isFinishing)
        start<WXPayEntryActivity>(fromWechat(WXPayEntryActivity::class.java, ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_OK))
        assertEquals("支付成功", toast())
        assertTrue(screen.isFinishing)
    }

    /**
     * Each error code maps to one toast, and AUTH_DENIED and SENT_FAILED share the same text. The
     * screen closes every time.
     */
    @Test
    fun wechatShareResultToastsByCodeAndFinishes() {
        val expected = mapOf(BaseResp.ErrCode.ERR_OK to "分享成功", BaseResp.ErrCode.ERR_USER_CANCEL to "分享取消",
            BaseResp.ErrCode.ERR_AUTH_DENIED to "分享失败", BaseResp.ErrCode.ERR_SENT_FAILED to "分享失败")
        for ((code, text) in expected) {
            val screen = start<WXEntryActivity>(fromWechat(WXEntryActivity::class.java, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, code))
            assertEquals("code $code", text, toast())
            assertTrue(screen.isFinishing)
        }
    }
}
