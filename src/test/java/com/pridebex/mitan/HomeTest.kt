/*
 * Drives the Home tab of MainActivity against the stub backend. Each test logs in or stays logged
 * out, builds friends on the backend through raw calls made as those other users, opens the
 * screen, and then reads the care list's rows, dialogs and toasts and the activities that clicks
 * ask to start. Before each test the device's permissions, last GPS fix and geocoder answer are
 * fixed, so the header's address and my track are known. Rows are found by the name in each
 * laid-out RecyclerView child, so the screen is configured very tall to keep a full ten-row page
 * laid out. Clicks that should start nothing go through started, which first drains earlier
 * starts.
 */
package com.pridebex.mitan

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.pridebex.mitan.ui.activity.AddCareActivity
import com.pridebex.mitan.ui.activity.ContinuePAYActivity
import com.pridebex.mitan.ui.activity.LoginActivity
import com.pridebex.mitan.ui.activity.MainActivity
import com.pridebex.mitan.ui.activity.MessageActivity
import com.pridebex.mitan.ui.activity.MyGuijiActivity
import com.pridebex.mitan.ui.activity.MySosActivity
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog
import com.pridebex.mitan.widget.dialog.FriendSettingDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** The Home tab: my header, the care list, friend settings, a friend's track, and the SOS / bell / add gates. */
@Config(qualifiers = "w360dp-h2400dp")
class HomeTest : AppTest() {
    /**
     * The logged-in user's phone; every friend uses another number in the 139 range.
     */
    private val me = "13800000001"
    /**
     * Set by openHome; every helper that reads the list assumes openHome ran first.
     */
    private lateinit var main: MainActivity

    @Before
    fun grantAndLocate() {
        // Granted before any screen opens, so requests for these permissions are already satisfied
        // when MainActivity starts locating.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // This fix is what the header's track intent carries, latitude 39.91.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.91; longitude = 116.41; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // The geocoder that AMapLocationClient.getGeocoder gives the app answers reverse lookups
        // with this one address, which the header test expects on screen and in the backend's user
        // record.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(listOf(Address(Locale.CHINA).apply { setAddressLine(0, "北京市东城区王府井") }))
    }

    // ---- helpers

    private fun openHome(): MainActivity = start<MainActivity>().also { main = it }

    /**
     * Looked up on each read, so these only work after openHome has set main.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.id_recyclerview)
    private val refresh get() = main.findViewById<SmartRefreshLayout>(R.id.mSRFreshList)

    /** The friend rows on screen: name -> row. */
    private fun rows(): Map<String, View> = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.guanxin_item_name) != null }
        .associateBy { it.text(R.id.guanxin_item_name) }

    /**
     * A missing id makes the text read throw, so callers pass only ids that friend rows have.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Also waits until the list is idle: a refresh asked for while the last one closes is skipped. */
    private fun waitForRows(n: Int) = settle("$n friends shown") {
        // n + 2 counts the header and footer the adapter holds besides the friend rows; with n =
        // 10 the adapter must report 12.
        rows().size == n && list.adapter!!.itemCount == n + 2 && refresh.state == RefreshState.None
    }

    /** The activity that [action] starts (earlier starts dropped). */
    private fun started(action: () -> Unit): Intent? {
        // Empties Robolectric's queue of started intents, so the one returned below can only come
        // from action.
        while (nextStarted() != null) { }
        // settle lets clicks that call the backend finish first; only the first start after action
        // is returned, and null means action started nothing.
        action(); settle("idle") { true }
        return nextStarted()
    }

    /**
     * Takes the first token value in a JSON answer by regex, without parsing the JSON.
     */
    private fun tokenOf(answer: String) = Regex("\"token\":\"([^\"]+)\"").find(answer)!!.groupValues[1]

    /** Registers [phone] and links it to [myToken] through its share token; returns its token. */
    private fun friend(myToken: String, phone: String, vip: Boolean = false, at: String? = null): String {
        // otherUser leaves the app's saved user alone, so these calls act as a second phone.
        val token = otherUser(phone, vip)
        call("POST", "friend/invite/token", myToken, """{"token":"${tokenOf(call("GET", "friend/invite/token", token))}"}""")
        // Only then does the friend report a location: longitude 121.47, latitude 31.23 and the
        // text in at.
        if (at != null) call("PUT", "user", token, """{"longitude":121.47,"latitude":31.23,"location":"$at"}""")
        return token
    }

    private fun unbind(friendToken: String) {
        val myId = Regex("\"id\":(\\d+)").find(call("GET", "friend/all?page=1", friendToken))!!.groupValues[1]
        // Deleting from the friend's side leaves the row in my list, which is the unbound case the
        // list and row tests check.
        call("DELETE", "friend", friendToken, """{"friend_id":$myId}""")
    }

    private fun gear(name: String): FriendSettingDialog {
        // A name not on screen throws on the !!.
        rows()[name]!!.findViewById<View>(R.id.guanxin_set).performClick()
        // The latest dialog could be an earlier one, so both its type and isShowing are checked.
        settle("friend settings") { dialog() is FriendSettingDialog && dialog()!!.isShowing }
        return dialog() as FriendSettingDialog
    }

    /** Logs me in as VIP (AppTest.login makes VIP only a phone that is already registered). */
    private fun vip() = login(me).let { login(me, vip = true) }

    private fun unlockShown() = dialog() is UnLockDialog && dialog()!!.isShowing

    // ---- my header

    @Test
    fun headerShowsMyAddressReportsItAndOpensMyTrack() {
        // Logged in but not VIP: the header and my track need only a login.
        val user = login(me)
        openHome()
        // The ?. lets the wait keep polling while the header is not yet bound.
        settle("my address") { main.findViewById<TextView>(R.id.guanxin_item_content)?.text == "北京市东城区王府井" }
        // A four-digit year, then two-digit month, day, hour and minute.
        assertTrue(main.findViewById<TextView>(R.id.guanxin_item_time).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // The app reports the geocoded address to my user record by itself; the test takes no
        // action.
        settle("location reported") { call("GET", "user", user.token).contains("\"location\":\"北京市东城区王府井\"") }

        // Adapter position 0 is the header, my own row.
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        val track = started { header.performClick() }!!
        assertEquals(MyGuijiActivity::class.java.name, track.component!!.className)
        assertEquals(39.91, track.getDoubleExtra("latitude", 0.0), 1e-9)
        // The track is keyed by the tid in my user's amap record from the login answer.
        assertEquals(user.amap!!.tid, track.getLongExtra("tClientId", 0))
    }

    @Test
    fun aFixReportedAfterTheScreenHasGoneIsNoFault() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits for gifLoading to be GONE, the sign that the first fix has been handled.
        settle("first fix") { screen.get().findViewById<View>(R.id.gifLoading).visibility == View.GONE }
        // The event is posted and the activity is destroyed before the looper runs again, so the
        // test passes only if the final waitFor runs the looper without throwing.
        BusUtil.post(EventBusModel("KEY_ACTION_APPLY_LOCATION_SUCCESS", null))
        screen.pause().stop().destroy()
        waitFor("the late fix") { true }
    }

    // ---- care list

    @Test
    fun careListShowsFriendsWithTheirLastLocation() {
        // VIP, since the row shows a friend's address only to VIP viewers.
        val token = vip().token!!
        friend(token, "13900000001", at = "上海市黄浦区外滩")
        openHome()
        waitForRows(1)
        val row = rows()["13900000001"]!!
        assertEquals("上海市黄浦区外滩", row.text(R.id.guanxin_item_des))
        assertTrue(row.text(R.id.guanxin_item_time1).isNotEmpty())
    }

    @Test
    fun careListPagesTenAtATimeAndRefreshReplaces() {
        // Twelve friends, 13900000001 to 13900000012 through %02d, which is two more than one page
        // of ten.
        val token = login(me).token!!
        (1..12).forEach { friend(token, "139000000%02d".format(it)) }
        openHome()
        waitForRows(10)
        settle("idle list") { refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        // Load-more appends the last two: 12 rows plus header and footer make 14. After that there
        // is no third page, and a refresh returns to the first page of 10, which is 12 items, so
        // it replaces the list rather than appending to it.
        settle("second page") { list.adapter!!.itemCount == 14 && refresh.state == RefreshState.None }
        assertFalse("no third page", refresh.autoLoadMore())
        assertTrue(refresh.autoRefresh())
        settle("refreshed") { list.adapter!!.itemCount == 12 && refresh.state == RefreshState.None }
    }

    @Test
    fun careListTextsForPlainVipUnboundAndDeletedFriends() {
        // Not VIP yet, so the first pass checks the texts that non-VIP viewers get.
        val token = login(me).token!!
        friend(token, "13900000001", at = "上海市黄浦区外滩")
        friend(token, "13900000002")
        // The VIP friend unbinds me from its side.
        unbind(friend(token, "13900000003", vip = true))
        // This friend deletes its own account, and its row is then keyed by its phone with a
        // suffix.
        call("DELETE", "user", friend(token, "13900000004"))
        openHome()
        waitForRows(4)
        // A located friend and an unbound one get the same text for a non-VIP viewer.
        assertEquals("已追踪到13900000001的位置，点击查看", rows()["13900000001"]!!.text(R.id.guanxin_item_des))
        assertEquals("已追踪到13900000003的位置，点击查看", rows()["13900000003"]!!.text(R.id.guanxin_item_des))
        val deleted = rows()["13900000004用户已经注销"]!!
        assertEquals("该用户已注销账号，无法获得他的任何信息", deleted.text(R.id.guanxin_item_des))
        assertEquals("", deleted.text(R.id.guanxin_item_time1))

        // The saved user is now VIP; the list is refreshed to load the texts for VIP viewers.
        vip()
        settle("idle list") { refresh.state == RefreshState.None }
        assertTrue(refresh.autoRefresh())
        settle("VIP texts") { rows()["13900000001"]?.text(R.id.guanxin_item_des) == "上海市黄浦区外滩" }
        assertEquals("获取不到他的位置，请提醒他开启【始终获得位置】权限", rows()["13900000002"]!!.text(R.id.guanxin_item_des))
        assertEquals("对方已解除好友关系，如您希望继续查看ta的位置请重新添加", rows()["13900000003"]!!.text(R.id.guanxin_item_des))
    }

    // ---- friend settings

    @Test
    fun gearRenamesAndRemovesAFriend() {
        // Renaming needs VIP, as renameChecksTheNameAndNeedsVip shows.
        val token = vip().token!!
        friend(token, "13900000001")
        openHome()
        waitForRows(1)
        val settings = gear("13900000001")
        // The nickname field starts with the friend's phone, its name before any rename.
        assertEquals("13900000001", settings.findViewById<EditText>(R.id.et_nickname)!!.text.toString())
        settings.findViewById<EditText>(R.id.et_nickname)!!.setText("老妈")
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // The row is now keyed by the new name alone, and the list is idle again.
        settle("renamed") { rows().keys == setOf("老妈") && refresh.state == RefreshState.None }
        assertTrue(call("GET", "friend/all?page=1", token).contains("\"nickname\":\"老妈\""))

        // Remove asks for confirmation in a second dialog before anything is deleted.
        gear("老妈").findViewById<View>(R.id.tv_remove)!!.performClick()
        settle("confirm") { dialog() is DeleteConfirmDialog }
        dialog()!!.findViewById<View>(R.id.mTvConfirm).performClick()
        // Two items are left, the header and the footer.
        settle("removed") { rows().isEmpty() && list.adapter!!.itemCount == 2 }
        assertTrue(call("GET", "friend/all?page=1", token).contains("\"total\":0"))
    }

    @Test
    fun renameChecksTheNameAndNeedsVip() {
        val token = login(me).token!!
        friend(token, "13900000001")
        openHome()
        waitForRows(1)
        val settings = gear("13900000001")
        val name = settings.findViewById<EditText>(R.id.et_nickname)!!
        // Whitespace only counts as no name.
        name.setText("  ")
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("请输入要设置的昵称", toast())
        // Eleven characters, one over the ten-character limit.
        name.setText("一二三四五六七八九十一")
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertEquals("最多不超过十个字", toast())
        // Neither bad name closes the dialog.
        assertTrue(settings.isShowing)

        name.setText("老妈")
        settings.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // The name checks come before the VIP gate: a valid name from a non-VIP user brings up the
        // unlock dialog.
        settle("unlock dialog") { unlockShown() }
        // The backend still has the phone as the nickname.
        assertTrue(call("GET", "friend/all?page=1", token).contains("\"nickname\":\"13900000001\""))
    }

    // ---- friend's track

    @Test
    fun rowOpensTheFriendsTrackForVip() {
        val token = login(me).token!!
        friend(token, "13900000001", at = "上海市黄浦区外滩")
        // The friend's tid from the backend list, to compare with the track intent.
        val tid = Regex("\"tid\":(\\d+)").find(call("GET", "friend/all?page=1", token))!!.groupValues[1].toLong()
        openHome()
        waitForRows(1)
        // Not VIP: the click starts nothing and shows the unlock dialog instead.
        assertEquals(null, started { rows()["13900000001"]!!.performClick() })
        assertTrue(unlockShown())
        dialog()!!.dismiss()

        // No refresh is asked for before the second click on the same row.
        vip()
        val track = started { rows()["13900000001"]!!.performClick() }!!
        assertEquals(MyGuijiActivity::class.java.name, track.component!!.className)
        assertEquals("TA的", track.getStringExtra("title"))
        // 31.23 is the latitude the friend reported through friend().
        assertEquals(31.23, track.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(tid, track.getLongExtra("tClientId", 0))
    }

    @Test
    fun rowToastsForDeletedUnboundAndUnlocatedFriends() {
        // VIP, so the toasts below come from the friends' states and not from the unlock gate.
        val token = vip().token!!
        friend(token, "13900000002")
        unbind(friend(token, "13900000003", vip = true))
        call("DELETE", "user", friend(token, "13900000004"))
        openHome()
        waitForRows(3)
        // The deleted friend's toast is not the same text as that row's description in the
        // list-texts test.
        val cases = mapOf(
            "13900000002" to "获取不到他的位置，请提醒他开启【始终获得位置】权限",
            "13900000003" to "对方已解除好友关系，如您希望继续查看ta的位置请重新添加",
            "13900000004用户已经注销" to "该好友已经注销账号，无法获得他的任何信息")
        cases.forEach { (name, text) ->
            assertEquals(null, started { rows()[name]!!.performClick() })
            assertEquals(text, toast())
        }
    }

    // ---- SOS / bell / add gates

    @Test
    fun sosButtonAsksForLoginThenVip() {
        openHome()
        val sos = main.findViewById<View>(R.id.guanxin_sos)
        // Logged out, SOS opens LoginActivity with an EventBusModel whose action names the SOS
        // login.
        val login = started { sos.performClick() }!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("KEY_ACTION_MAIN_SOS_LOGIN",
            (login.getSerializableExtra(EventBusModel::class.java.simpleName) as EventBusModel).eventBusAction)

        // login saves the user without restarting main, so the same button now sees a logged-in
        // user.
        login(me)
        assertEquals(null, started { sos.performClick() })
        assertTrue(unlockShown())
        // The unlock dialog's confirm opens the payment screen.
        val pay = started { dialog()!!.findViewById<View>(R.id.btn_confirm).performClick() }!!
        assertEquals(ContinuePAYActivity::class.java.name, pay.component!!.className)

        vip()
        assertEquals(MySosActivity::class.java.name, started { sos.performClick() }!!.component!!.className)
    }

    @Test
    fun bellAddAndHeaderAskForLoginAndAddNeedsVip() {
        openHome()
        // The add button sits in the list footer, so this waits for the first load to put it on
        // screen.
        settle("footer") { main.findViewById<View>(R.id.btn_add) != null }
        val bell = main.findViewById<View>(R.id.lingdang_iv)
        val add = main.findViewById<View>(R.id.btn_add)
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView
        // While logged out, each of the three opens LoginActivity.
        for (button in listOf(bell, add, header)) {
            assertEquals(LoginActivity::class.java.name, started { button.performClick() }!!.component!!.className)
        }

        login(me)
        // The bell needs only a login; add still needs VIP.
        assertEquals(MessageActivity::class.java.name, started { bell.performClick() }!!.component!!.className)
        assertEquals(null, started { add.performClick() })
        assertTrue(unlockShown())
        dialog()!!.dismiss()

        vip()
        assertEquals(AddCareActivity::class.java.name, started { add.performClick() }!!.component!!.className)
    }
}
