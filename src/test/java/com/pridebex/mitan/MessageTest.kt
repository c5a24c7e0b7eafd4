/*
 * Checks MessageActivity's list of invitations sent to one fixed user, with the data set up
 * through the stub backend. VIP users invite by phone, the screen opens, and rows are found by the
 * inviter's phone. Answering goes through the row's status button and HandleCareRequestDialog.
 * Each outcome is checked on screen and again through the backend's friend and record calls.
 * rows() reads only the RecyclerView's attached children, so it sees just the rows laid out on
 * this tall screen.
 */
package com.pridebex.mitan

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridebex.mitan.ui.activity.MessageActivity
import com.pridebex.mitan.widget.dialog.HandleCareRequestDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Messages: received invitations, paged; accept or refuse in a dialog. */
@Config(qualifiers = "w360dp-h2400dp")
class MessageTest : AppTest() {
    private val me = "13800000001"
    private lateinit var screen: MessageActivity

    private val list get() = screen.findViewById<RecyclerView>(R.id.id_recyclerview)
    private val refresh get() = screen.findViewById<SmartRefreshLayout>(R.id.mSRFreshList)

    /** The invitation rows on screen: inviter's phone -> row. */
    private fun rows(): Map<String, View> = (0 until list.childCount).map { list.getChildAt(it) }
        .associateBy { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * !! fails the test when no row shows that phone.
     */
    private fun status(phone: String) = rows()[phone]!!.findViewById<TextView>(R.id.tv_status)

    /** A VIP user [phone] invites me by phone. */
    private fun invite(phone: String) =
        call("POST", "friend/invite/phone", otherUser(phone, vip = true), """{"phone":"$me"}""")

    private fun answer(phone: String, button: Int) {
        status(phone).performClick()
        // Waits until the dialog is both the request dialog and showing before the button is
        // clicked.
        settle("request dialog") { dialog() is HandleCareRequestDialog && dialog()!!.isShowing }
        dialog()!!.findViewById<View>(button).performClick()
    }

    @Test
    fun acceptingAnInvitationMakesUsFriends() {
        val token = login(me).token!!
        invite("13900000001")
        screen = start()
        // Also waiting for the refresh to end keeps the checks off a list that is still being
        // filled.
        settle("invitation") { rows().size == 1 && refresh.state == RefreshState.None }
        assertEquals("接受", status("13900000001").text.toString())

        answer("13900000001", R.id.handle_request_ok_bt)
        // Null-aware calls let the wait retry while the row is missing during rebinding, instead
        // of throwing.
        settle("accepted") { rows()["13900000001"]?.findViewById<TextView>(R.id.tv_status)?.text == "已添加" }
        assertFalse(status("13900000001").isEnabled)
        assertTrue(call("GET", "friend/all?page=1", token).contains("\"phone\":\"13900000001\""))
        // The invitation record now has state 1.
        assertTrue(call("GET", "friend/invite/records?page=1", token).contains("\"state\":1"))
    }

    @Test
    fun emptyThenPagedTenAtATimeAndRefusing() {
        val token = login(me).token!!
        screen = start()
        settle("empty") { refresh.state == RefreshState.None && screen.findViewById<View>(R.id.mEmptyMessage).visibility == View.VISIBLE }

        (1..11).forEach { invite("139000000%02d".format(it)) }
        // autoRefresh returns true when it starts a refresh.
        assertTrue(refresh.autoRefresh())
        settle("first page") { rows().size == 10 && refresh.state == RefreshState.None }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mEmptyMessage).visibility)
        // At ten per page, newest first, page one holds invitations 11 down to 2, so the first one
        // is not yet shown.
        assertTrue("newest first", "13900000011" in rows() && "13900000001" !in rows())
        assertTrue(refresh.autoLoadMore())
        settle("second page") { rows().size == 11 && refresh.state == RefreshState.None }
        // All 11 rows are loaded, so no further load starts and autoLoadMore returns false.
        assertFalse("no third page", refresh.autoLoadMore())

        answer("13900000011", R.id.handle_request_cancel_bt)
        settle("refused") { rows()["13900000011"]?.findViewById<TextView>(R.id.tv_status)?.text == "已拒绝" }
        assertFalse(status("13900000011").isEnabled)
        // Refusing adds no friend, so the friend list total stays 0.
        assertTrue(call("GET", "friend/all?page=1", token).contains("\"total\":0"))
    }
}
