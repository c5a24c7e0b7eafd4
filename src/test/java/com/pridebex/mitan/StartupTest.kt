/*
 * Checks the launch path and application start-up. SplashActivity opens GuideActivity until the
 * guide flag is saved, and opens MainActivity on tab 1 afterwards. The guide's pages lead to a
 * protocol dialog whose agree button saves that flag. Start-up stores a UUID, sets an Rx error
 * handler, configures the track and customer-service clients and gives refresh layouts a default
 * header and footer. The last test counts KEY_ACTION_APP_BACK_2_FORE events as activities start
 * and stop.
 */
package com.pridebex.mitan

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.amap.api.track.AMapTrackClient
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.ui.activity.GuideActivity
import com.pridebex.mitan.ui.activity.MainActivity
import com.pridebex.mitan.ui.activity.SingleLoginActivity
import com.pridebex.mitan.ui.activity.SplashActivity
import com.pridebex.mitan.ui.activity.WebActivity
import com.pridebex.mitan.utils.PackageUtil
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.qiyukf.unicorn.api.Unicorn
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The splash, the guide with the user protocol, and the application's start-up. */
class StartupTest : AppTest() {

    /**
     * Appends each posted EventBusModel action in arrival order once registered on the default
     * bus.
     */
    class Bus {
        val actions = mutableListOf<String>()
        @Subscribe fun on(model: EventBusModel) { actions += model.eventBusAction }
    }

    /**
     * The flag the protocol's agree button saves; it is false until then.
     */
    private fun guideAgreed() = SharedPreferenceUtil.getBooleanValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_GUIDE")

    /**
     * A dot counts as selected when its drawable was made from icon_point_select.
     */
    private fun dotSelected(view: ImageView) =
        shadowOf(view.drawable).createdFromResId == R.mipmap.icon_point_select

    @Test
    fun splashOpensGuideOnFirstRunThenMainAfterTwoSeconds() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("idle") { true }
        assertNull("nothing before 2 s", nextStarted())
        started<GuideActivity>("guide on the first run")
        assertTrue(splash.isFinishing)

        // With the flag saved, a new splash opens MainActivity with tab 1.
        SharedPreferenceUtil.saveValue("GLOBAL_FLAG_FILE_NAME", "FLAG_GUIDE", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(1, started<MainActivity>("main on a later run").getIntExtra("tab", 0))
    }

    @Test
    fun guidePagesThenProtocolDisagreeToastsAgreeOpensMain() {
        val guide = start<GuideActivity>()
        val pager = guide.findViewById<ViewPager>(R.id.mVpGuidePage)
        val dots = listOf(R.id.mIvGuideOne, R.id.mIvGuideTwo, R.id.mIvGuideTheee).map { guide.findViewById<ImageView>(it) }
        val next = guide.findViewById<View>(R.id.btnNext)
        assertEquals(3, pager.adapter!!.count)
        // Two clicks move from the first page to the third, and only the third dot is selected.
        next.performClick(); next.performClick(); waitFor("page 3") { pager.currentItem == 2 }
        assertEquals(listOf(false, false, true), dots.map { dotSelected(it) })
        assertNull("no protocol before the last page's next", dialog())

        next.performClick()
        val protocol = dialog()!!
        assertTrue(protocol.isShowing)
        // The protocol loads a page from the app's assets.
        assertEquals("file:///android_asset/index.html",
            shadowOf(protocol.findViewById<WebView>(R.id.mWbContent)).lastLoadedUrl)
        protocol.findViewById<View>(R.id.mTvUser).performClick()
        assertEquals(WebActivity::class.java.name, nextStarted()!!.component!!.className)

        // Disagreeing shows a toast and leaves the flag false; nothing is started and the guide
        // stays open.
        protocol.findViewById<View>(R.id.btn_not_agree).performClick()
        assertEquals("请在阅读后同意，方便我们为您提供更好的服务", toast())
        assertFalse(guideAgreed())
        assertNull(nextStarted())
        assertFalse(guide.isFinishing)

        // Agreeing saves the flag, opens MainActivity on tab 1 and finishes the guide.
        protocol.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(guideAgreed())
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(1, main.getIntExtra("tab", 0))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun startUpSavesUuidOnceAndSetsUpTheSdks() {
        // The UUID was already saved during start-up, and a second initUUID keeps the same value.
        val uuid = SharedPreferenceUtil.getStringValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_UUID")
        assertTrue(!uuid.isNullOrEmpty())
        app.initUUID()
        assertEquals(uuid, SharedPreferenceUtil.getStringValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_UUID"))

        // Rx errors after disposal are handled, not rethrown.
        assertNotNull(RxJavaPlugins.getErrorHandler())
        // With a handler set, this error is passed to it and nothing is thrown here.
        RxJavaPlugins.onError(IllegalStateException("late"))

        // WeChat: registerApp ran (no WeChat app here, so the SDK refuses it and says so).
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.contains("register app failed") })
        // Reads a private field by reflection; a static field is read with null as the owner.
        fun field(owner: Class<*>, name: String, of: Any?) = owner.getDeclaredField(name).apply { isAccessible = true }.get(of)
        // The track client gathers every 5 and packs every 30, in the client's own units.
        assertEquals(5, field(AMapTrackClient::class.java, "gatherInterval", app.aMapTrackClient))
        assertEquals(30, field(AMapTrackClient::class.java, "packInterval", app.aMapTrackClient))
        assertEquals(PackageUtil.getConfigString("QI_YU_APP_KEY"), field(Unicorn::class.java, "appKey", null))

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val refresh = SmartRefreshLayout(host)
        host.setContentView(refresh)
        // The default header and footer are applied only once the layout is attached, so the test
        // waits for them.
        waitFor("refresh layout attached") { refresh.refreshHeader != null }
        assertTrue(refresh.refreshHeader is ClassicsHeader)
        assertTrue(refresh.refreshFooter is ClassicsFooter)
    }

    @Test
    fun backToForeEventOnlyWhenTheFirstScreenStarts() {
        val bus = Bus().also { EventBus.getDefault().register(it) }
        val first = Robolectric.buildActivity(SingleLoginActivity::class.java).setup()
        // The first screen to start posts the event once; a second screen posts nothing.
        assertEquals(listOf("KEY_ACTION_APP_BACK_2_FORE"), bus.actions)
        val second = Robolectric.buildActivity(SingleLoginActivity::class.java).setup()
        assertEquals("a second screen is no return", 1, bus.actions.size)
        second.pause().stop()
        first.pause().stop()
        // After both screens have stopped, starting the first one again counts as a return and
        // posts a second event.
        first.start()
        assertEquals(listOf("KEY_ACTION_APP_BACK_2_FORE", "KEY_ACTION_APP_BACK_2_FORE"), bus.actions)
    }
}
