/*
 * Walks the SOS screens against the backend: sending an alarm with and without contacts, the VIP
 * gate, the phone input check, adding contacts by typing, from the phone book or from a paged
 * friend list, and the three-contact limit with delete. Each test logs in first, drives views by
 * id and waits for toasts, dialogs or list rows, then reads the backend's contact list through
 * call. The refresh layouts begin loading only after a delay and skip a refresh while one is still
 * open, so pass lets main-looper time run, and list waits also require RefreshState.None.
 */
package com.pridebex.mitan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridebex.mitan.ui.activity.ChooseSosContactActivity
import com.pridebex.mitan.ui.activity.MySosActivity
import com.pridebex.mitan.ui.activity.SosContactActivity
import com.pridebex.mitan.widget.dialog.AddContactDialog
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog
import com.pridebex.mitan.widget.dialog.NoSosContactDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** MySosActivity, SosContactActivity and ChooseSosContactActivity. */
class SosTest : AppTest() {
    /**
     * The phone of the user each test logs in as.
     */
    private val me = "13900000001"

    /**
     * Casts the latest dialog, so it fails if another dialog is on top.
     */
    private fun addDialog() = dialog() as AddContactDialog

    /**
     * Types the phone and presses confirm; the dialog checks the input at this point.
     */
    private fun AddContactDialog.confirm(phone: String) {
        findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        findViewById<View>(R.id.tv_confirm)!!.performClick()
    }

    /**
     * The raw response body of the backend's contact list; tests only search it for phone numbers.
     */
    private fun contacts(token: String?) = call("GET", "contact/all", token)

    /** The texts in the latest toast's own view (the SOS result views). */
    private fun toastView(): List<String> {
        // Collects every TextView's text, depth first, from the toast's custom view; with no toast
        // or no custom view the list is empty.
        val out = mutableListOf<String>()
        fun walk(v: View?) {
            if (v is TextView) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(ShadowToast.getLatestToast()?.view)
        return out
    }

    /** The given view in each shown row of the list. */
    private fun <T : View> Activity.rows(id: Int): List<T> {
        val list = findViewById<RecyclerView>(R.id.id_recyclerview)
        // Covers only the rows laid out as children, not every adapter item; rows without the view
        // are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<T>(id) }
    }

    private fun Activity.phones() = rows<TextView>(R.id.tv_phone).map { it.text.toString() }

    /** Lets [ms] pass on the main looper's clock (a refresh layout starts its first load after a delay). */
    private fun pass(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun sendsSosOnceAContactIsAdded() {
        val user = login(me, vip = true)
        val screen = start<MySosActivity>()
        screen.findViewById<View>(R.id.btn_now_send).performClick()
        // With no contacts saved, pressing send opens NoSosContactDialog instead of sending.
        waitFor("no-contact dialog") { dialog() is NoSosContactDialog }

        // Its button opens the add dialog; a typed phone is added.
        dialog()!!.findViewById<View>(R.id.btn_add)!!.performClick()
        addDialog().confirm("13900000002")
        waitFor("contact added") { toast() == "添加成功" }
        assertTrue(contacts(user.token).contains("13900000002"))

        screen.findViewById<View>(R.id.btn_now_send).performClick()
        // The send result appears as text inside the toast's custom view, not as the toast's text.
        waitFor("success view") { toastView().contains("发送成功") }
    }

    @Test
    fun sosGatesInputCheckAndFailureView() {
        // A plain user: the contact list and the alarm lead to the unlock dialog.
        login(me)
        start<SosContactActivity>()
        pass()
        // Once the delayed first load runs, a plain user gets UnLockDialog.
        waitFor("unlock dialog on the list") { dialog() is UnLockDialog }
        val listUnlock = dialog()
        val screen = start<MySosActivity>()
        screen.findViewById<View>(R.id.btn_now_send).performClick()
        // The identity check requires a new dialog from the send button, not the one left by the
        // list screen.
        waitFor("unlock dialog on send") { dialog() is UnLockDialog && dialog() !== listUnlock }

        // Logs in again with the same phone, now as a VIP.
        val user = login(me, vip = true)
        screen.findViewById<View>(R.id.ll_add).performClick()
        // Seven digits are rejected with a toast; an 11-digit number starting with 2 is also
        // refused, and the dialog stays open.
        addDialog().confirm("1390000")
        assertEquals("请输入正确的手机号码", toast())
        addDialog().confirm("23900000002")
        assertTrue(addDialog().isShowing)
        // The regex pulls out the data array, which is still empty, so neither rejected number was
        // saved.
        assertEquals("[]", Regex("\"data\":(\\[[^]]*])").find(contacts(user.token))!!.groupValues[1])

        // The account is gone (the token is unknown): the failure view.
        call("DELETE", "user", user.token)
        screen.findViewById<View>(R.id.btn_now_send).performClick()
        waitFor("failure view") { toastView().contains("发送失败") }
    }

    @Test
    fun addsSosContactFromPhoneBook() {
        val user = login(me, vip = true)
        // Serves one contact with id 5 and a dashed number; the field later shows the number
        // without dashes.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, PhoneBook("5", "Dad", "139-0000-0003"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val screen = start<MySosActivity>()
        screen.findViewById<View>(R.id.ll_add).performClick()
        addDialog().findViewById<View>(R.id.tv_contact)!!.performClick()
        // Returns the picker's result as the contact URI for id 5.
        shadowOf(screen).receiveResult(nextStarted()!!, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")))
        assertEquals("13900000003", addDialog().editText.text.toString())
        addDialog().findViewById<View>(R.id.tv_confirm)!!.performClick()
        waitFor("contact added") { toast() == "添加成功" }
        assertTrue(contacts(user.token).contains("13900000003"))
    }

    @Test
    fun sosContactsListAddsThreeAtMostAndDeletes() {
        val user = login(me, vip = true)
        val phones = listOf("13900000002", "13900000003", "13900000004")
        // One contact is saved through the backend first, so the list opens with one row.
        call("POST", "contact", user.token, """{"phone":"${phones[0]}"}""")
        val screen = start<SosContactActivity>()
        // Each add refreshes the list, which the layout skips unless the last refresh has closed.
        val idle = { screen.findViewById<SmartRefreshLayout>(R.id.mSRFreshList).state == RefreshState.None }
        pass()
        waitFor("saved contact listed") { screen.phones() == phones.take(1) && idle() }
        for (i in 1..2) {
            screen.findViewById<View>(R.id.btn_add).performClick()
            addDialog().confirm(phones[i])
            waitFor("row ${phones[i]}") { screen.phones().size == i + 1 && idle() }
        }
        assertEquals(phones, screen.phones())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mEmptySos).visibility)

        screen.findViewById<View>(R.id.btn_add).performClick()
        // A fourth add is refused with a toast, and the add dialog is not shown.
        assertEquals("紧急联系人最多不超过3位", toast())
        assertFalse(screen.mAddContactDialog.isShowing)

        // Delete asks first; confirming removes the row here and in the backend.
        screen.rows<View>(R.id.iv_delete)[0].performClick()
        val confirm = dialog() as DeleteConfirmDialog
        confirm.findViewById<View>(R.id.mTvConfirm)!!.performClick()
        waitFor("row deleted") { screen.phones() == phones.drop(1) }
        assertFalse(contacts(user.token).contains(phones[0]))
        assertTrue(contacts(user.token).contains(phones[2]))
    }

    @Test
    fun choosesSosContactFromPagedFriends() {
        val user = login(me, vip = true)
        // Reads the share token from the invite response; twelve other users then send it, which
        // gives 13910000001 to 13910000012 as friends.
        val share = Regex("\"token\":\"([^\"]+)\"").find(call("GET", "friend/invite/token", user.token))!!.groupValues[1]
        for (i in 1..12) call("POST", "friend/invite/token", otherUser("139100000%02d".format(i)), """{"token":"$share"}""")
        // The first friend is already a contact, so their row must show as added.
        call("POST", "contact", user.token, """{"phone":"13910000001"}""")

        val sos = start<MySosActivity>()
        sos.findViewById<View>(R.id.ll_add).performClick()
        addDialog().findViewById<View>(R.id.tv_friend)!!.performClick()
        // The intent from tv_friend must target ChooseSosContactActivity; the test then starts it.
        val choose = start<ChooseSosContactActivity>(nextStarted()!!.also {
            assertEquals(ChooseSosContactActivity::class.java.name, it.component!!.className)
        })
        val list = choose.findViewById<RecyclerView>(R.id.id_recyclerview)
        pass()
        val layout = choose.findViewById<SmartRefreshLayout>(R.id.mSRFreshList)
        // The first page holds 10 of the 12 friends; more than one bound row shows the views are
        // filled in.
        waitFor("first page") { list.adapter!!.itemCount == 10 && choose.rows<View>(R.id.tv_add).size > 1 && layout.state == RefreshState.None }
        val add = choose.rows<TextView>(R.id.tv_add)
        assertEquals("13910000001", choose.rows<TextView>(R.id.tv_name)[0].text.toString())
        assertEquals("已添加", add[0].text.toString())
        assertFalse(add[0].isEnabled)
        assertEquals("添加", add[1].text.toString())

        assertTrue(layout.autoLoadMore())
        // The second page brings the last 2, after which autoLoadMore reports nothing more to
        // load.
        waitFor("second page") { list.adapter!!.itemCount == 12 && layout.state == RefreshState.None }
        assertFalse("no more pages", layout.autoLoadMore())

        // Choosing a friend closes the screen and fills the phone into the add dialog on the SOS
        // screen.
        add[1].performClick()
        assertTrue(choose.isFinishing)
        assertEquals("13910000002", addDialog().editText.text.toString())
    }
}
