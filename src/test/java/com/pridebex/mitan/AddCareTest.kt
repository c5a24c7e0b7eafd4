/*
 * Checks AddCareActivity end to end: users are made through the AppTest helpers, a phone number is
 * typed, and the tests wait for the label the screen shows for it. They also cover the invite
 * dialog, the WeChat path, picking from contacts, input rules and the VIP gate.
 */
package com.pridebex.mitan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pridebex.mitan.ui.activity.AddCareActivity
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.dialog.WarmNotifyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** AddCareActivity: adding a care friend. */
class AddCareTest : AppTest() {
    private val me = "13800000001"
    private val other = "13800000002"

    private fun AddCareActivity.type(phone: String) =
        findViewById<EditText>(R.id.et_phone_number).setText(phone)

    /**
     * Null while the box is not visible, else its label, so a hidden result never matches an
     * expected label.
     */
    private fun AddCareActivity.state(): String? =
        findViewById<View>(R.id.ll_friend_info_box).takeIf { it.visibility == View.VISIBLE }
            ?.let { findViewById<TextView>(R.id.tv_add_friend_type).text.toString() }

    /** Types [phone] and waits for the state the screen shows for it. */
    private fun AddCareActivity.check(phone: String, shown: String) {
        type(phone)
        // The label comes from a backend check, so it is polled rather than read at once.
        waitFor("state $shown for $phone") { state() == shown }
        assertEquals(phone, findViewById<TextView>(R.id.tv_friend_phone_num).text.toString())
    }

    @Test
    fun checksPhoneStatesAndInvitesByPhone() {
        // VIP, because a plain user's check opens the unlock dialog instead, as
        // inputRulesAndVipGate shows.
        val user = login(me, vip = true)
        otherUser(other)
        val friend = otherUser("13800000003")
        // Pulls the share token out of the raw JSON answer; the !! fails the test if there is
        // none.
        val share = Regex("\"token\":\"([^\"]+)\"").find(call("GET", "friend/invite/token", user.token))!!.groupValues[1]
        // The friend redeems the token, so 13800000003 is already a friend of me below.
        call("POST", "friend/invite/token", friend, """{"token":"$share"}""")
        val screen = start<AddCareActivity>()

        // Four cases: own number, an unregistered one, an existing friend and a registered
        // stranger; the status line shows for the unregistered number and is gone for the
        // stranger.
        screen.check(me, "自己")
        screen.check("13800000009", "微信邀请")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_friend_phone_status).visibility)
        screen.check("13800000003", "已添加")
        screen.check(other, "添加好友")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_friend_phone_status).visibility)

        // Tapping the box asks first; confirming sends the invitation.
        screen.findViewById<View>(R.id.ll_friend_info_box).performClick()
        val ask = dialog() as WarmNotifyDialog
        ask.findViewById<View>(R.id.btn_confirm)!!.performClick()
        waitFor("invitation sent") { toast() == "邀请已发送" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_friend_info_box).visibility)
        // The invitation is checked on the backend: the stranger's records list the phone of me.
        assertTrue(call("GET", "friend/invite/records", otherUser(other)).contains("\"phone\":\"$me\""))

        screen.check(other, "已发送")
        assertTrue(!screen.findViewById<View>(R.id.ll_friend_info_box).isEnabled)
    }

    @Test
    fun wechatInviteFetchesShareTokenThenFindsNoWechat() {
        login(me)
        val screen = start<AddCareActivity>()
        screen.findViewById<View>(R.id.tv_wechat_item).performClick()
        (dialog() as WarmNotifyDialog).findViewById<View>(R.id.btn_confirm)!!.performClick()
        // The test environment has no WeChat app, so the share ends in this toast.
        waitFor("not installed toast") { toast() == "您还没有安装微信" }
    }

    @Test
    fun picksPhoneFromContactsAndChecksIt() {
        login(me, vip = true)
        otherUser(other)
        // Contact 7 holds the number as "138 0000-0002"; the assertion below shows the screen
        // strips the space and dash to get 13800000002.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, PhoneBook("7", "Mum", "138 0000-0002"))
        val screen = start<AddCareActivity>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        screen.findViewById<View>(R.id.btn_contact_list).performClick()
        val pick = nextStarted()!!
        assertEquals(Intent.ACTION_PICK, pick.action)

        // An OK result without data is treated as no choice: the screen asks to pick again.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null)
        assertEquals("请重新选择联系人", toast())

        screen.findViewById<View>(R.id.btn_contact_list).performClick()
        shadowOf(screen).receiveResult(nextStarted()!!, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        assertEquals(other, screen.findViewById<EditText>(R.id.et_phone_number).text.toString())
        waitFor("checked picked phone") { screen.state() == "添加好友" }
    }

    @Test
    fun inputRulesAndVipGate() {
        login(me)
        val screen = start<AddCareActivity>()
        screen.type("23800000002")
        assertEquals("请输入正确格式的手机号", toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_friend_info_box).visibility)

        // A plain user's check is refused: the unlock dialog.
        screen.type(other)
        waitFor("unlock dialog") { dialog() is UnLockDialog && dialog()!!.isShowing }

        // Shorter input hides a shown result.
        login(me, vip = true)
        otherUser(other)
        screen.check(other, "添加好友")
        screen.type("1380000")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_friend_info_box).visibility)
    }
}
