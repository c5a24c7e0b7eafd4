/*
 * Exercises small helpers, one test each: the update dialog's forced and optional layouts,
 * TimeUtils formatting and arithmetic, CountDownUtil's timer, KeybordUtils touch checks and
 * hiding, and the string, cursor, HTML-link, clipboard and cast helpers. Several tests start
 * AddAddressActivity only to get a live Activity for dialogs, window positions and spans.
 * CountDownUtil ticks only when advance lets time pass on the main looper's clock, so each check
 * sees an exact number of ticks. Because a new start replaces the running timer, onDestroy is
 * called before each start meant to stand alone.
 */
package com.pridebex.mitan

import android.os.Looper
import android.text.Spanned
import android.text.style.*
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.*
import com.pridebex.mitan.ui.activity.AddAddressActivity
import com.pridebex.mitan.ui.activity.WebActivity
import com.pridebex.mitan.utils.*
import com.pridebex.mitan.widget.dialog.AppUpdateDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Duration

class SmallPartsTest : AppTest() {
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L

    @Test
    fun addAddressOpensAndTheUpdateDialogIsForcedOrOptional() {
        val screen = start<AddAddressActivity>()
        assertFalse(screen.isFinishing)

        // Forced: only the force button, and back does not close it. Optional: cancel closes it.
        val forced = AppUpdateDialog(screen, isForce = true, updateMsg = "2.0: faster maps").apply { showDialog() }
        // Returns the message text, then the visibility of mTvForceUpdate and of mLLAppUpdate, so
        // each case compares as one list.
        fun shown(d: AppUpdateDialog) = listOf(d.findViewById<TextView>(R.id.mTvAppUpdateMsg)!!.text.toString(),
            d.findViewById<View>(R.id.mTvForceUpdate)!!.visibility, d.findViewById<View>(R.id.mLLAppUpdate)!!.visibility)
        assertEquals(listOf("2.0: faster maps", View.VISIBLE, View.GONE), shown(forced))
        forced.onBackPressed()
        assertTrue(forced.isShowing)
        forced.dismiss()
        val optional = AppUpdateDialog(screen).apply { showDialog() }
        // Without a message, the dialog shows its default text rather than an empty one.
        assertEquals(listOf("\u66f4\u65b0app", View.GONE, View.VISIBLE), shown(optional))
        optional.findViewById<View>(R.id.mTvCancel)!!.performClick()
        assertFalse(optional.isShowing)
    }

    @Test
    fun timeUtils() {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val t = f.parse("2024-07-15 15:04:05")!!
        assertEquals("2024-07-15 15:04:05", TimeUtils.date2String(t.time))
        assertEquals(t, TimeUtils.string2Date("2024-07-15 15:04:05"))
        // An empty string gives the current time, checked to within one second.
        assertTrue(Math.abs(TimeUtils.string2Date("").time - System.currentTimeMillis()) < 1000)
        try {
            // The AssertionError is reached only if the parse did not throw.
            TimeUtils.string2Date("yesterday", SimpleDateFormat("yyyy-MM-dd")); throw AssertionError("parsed")
        } catch (expected: ParseException) {
        }
        // 24 hours after 15 July 15:04:05 is 16 July 15:04, and 27 hours before is 14 July 12:04;
        // both results drop the seconds.
        assertEquals("2024-07-16 15:04", TimeUtils.getAfterNumdate(t.time, 24))
        assertEquals("2024-07-14 12:04", TimeUtils.getBeforeNumdate(t.time, 27))
        // For 15:04 in July, the hour is 3 on a 12-hour clock and the month is 6, counted from
        // zero.
        assertEquals(listOf(2024, 6, 15, 3, 4), listOf(TimeUtils.getCurentYear(t), TimeUtils.getCurentMonth(t),
            TimeUtils.getCurentDay(t), TimeUtils.getCurentHour(t), TimeUtils.getCurentMinute(t)))
        // 90 minutes apart counts as 1, so part hours are dropped.
        assertEquals(1, TimeUtils.getDistanceHour(t, java.util.Date(t.time + 90 * 60_000)))
        val now = System.currentTimeMillis()
        // Whole 24-hour days, cut toward zero: 36 h ahead gives 1, 36 h back gives -1, and 20 h
        // ahead gives 0.
        assertEquals(1, TimeUtils.getDistanceTime(java.util.Date(now + 36 * hour)))
        assertEquals(-1, TimeUtils.getDistanceTime(java.util.Date(now - 36 * hour)))
        assertEquals(0, TimeUtils.getDistanceTime(java.util.Date(now + 20 * hour)))
    }

    /**
     * Each onProcess call is kept as [day, hour, minute, second].
     */
    private class Ticks : CountDownUtil.OnCountDownCallBack {
        val seen = ArrayList<List<Int>>()
        var finished = false
        override fun onProcess(day: Int, hour: Int, minute: Int, second: Int) { seen.add(listOf(day, hour, minute, second)) }
        override fun onFinish() { finished = true }
    }

    /**
     * Runs every main-looper message due within ms; the timer's ticks happen only here.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun countDownUtil() {
        // Already over: finishes at once.
        val over = Ticks()
        CountDownUtil.start(System.currentTimeMillis() - 1000, over)
        assertTrue(over.finished && over.seen.isEmpty())
        // 2 days 3 h 2 min 5 s ahead: day, hour, minute, second, every second.
        val ticks = Ticks()
        // 2 d + 3 h + 125.5 s is 2 d 3 h 2 min 5.5 s; the first tick shows 5 s, so the half second
        // is dropped.
        CountDownUtil.start(System.currentTimeMillis() + 2 * 86_400_000 + 3 * hour + 125_500, ticks)
        advance(0)
        assertEquals(listOf(2, 3, 2, 5), ticks.seen.first())
        advance(1000)
        assertEquals(listOf(2, 3, 2, 4), ticks.seen.last())
        // onDestroy stops the running timer.
        CountDownUtil.onDestroy()
        advance(hour)
        // Still two ticks after an hour, and no finish.
        assertEquals(2, ticks.seen.size)
        assertFalse(ticks.finished)
        // A new start stops the timer before it.
        val replaced = Ticks()
        CountDownUtil.start(System.currentTimeMillis() + hour, replaced)
        // This second Ticks is never checked; the onDestroy below stops it.
        CountDownUtil.start(System.currentTimeMillis() + 2 * hour, Ticks())
        advance(3000)
        assertTrue(replaced.seen.isEmpty())
        CountDownUtil.onDestroy()
        // A whole hour and a whole day carry over.
        for ((ahead, shown) in listOf(hour to listOf(0, 1, 0, 0), 24 * hour to listOf(1, 0, 0, 0))) {
            val whole = Ticks()
            // The extra 500 ms keeps the shown value on the whole hour or day, since part seconds
            // are dropped.
            CountDownUtil.start(System.currentTimeMillis() + ahead + 500, whole)
            advance(0)
            assertEquals(shown, whole.seen.first())
            CountDownUtil.onDestroy()
        }
        val short = Ticks()
        // 2.5 s ahead has finished once 3 s have passed.
        CountDownUtil.start(System.currentTimeMillis() + 2_500, short)
        advance(3000)
        assertTrue(short.finished)
        // A 10-digit start is in seconds, the limit in minutes: 10 min ago + 30 min leaves 20 min.
        val limited = Ticks()
        // The 1190..1200 window allows for the start being cut to whole seconds and for time
        // passing before the first tick.
        CountDownUtil.start(System.currentTimeMillis() / 1000 - 600, 30, limited)
        advance(0)
        val (d, h, m, sec) = limited.seen.first()
        assertTrue(limited.seen.toString(), d == 0 && h == 0 && m * 60 + sec in 1190..1200)
        CountDownUtil.onDestroy()
        // Over the limit either way: finished at once.
        val early = Ticks()
        // A start 31 min ahead with a 30 min limit finishes before any time is advanced.
        CountDownUtil.start(System.currentTimeMillis() + 31 * 60_000, 30, early)
        assertTrue(early.finished)
    }

    @Test
    fun keybordUtils() {
        val screen = start<AddAddressActivity>()
        // Lays the field out as a 100 x 50 box; touch() offsets from its window position, so x and
        // y are relative to the field.
        val edit = EditText(screen).apply { layout(10, 20, 110, 70) }
        val (left, top) = IntArray(2).also { edit.getLocationInWindow(it) }
        fun touch(x: Int, y: Int) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + x.toFloat(), top + y.toFloat(), 0)
        // Inside the 100 x 50 box keeps the keyboard; outside or on an edge hides it.
        assertFalse(KeybordUtils.isShouldHideInput(edit, touch(50, 20)))
        assertTrue(KeybordUtils.isShouldHideInput(edit, touch(150, 20)))
        // y = 50 is the bottom edge and x = 0 the left edge; both count as outside.
        assertTrue(KeybordUtils.isShouldHideInput(edit, touch(50, 50)))
        assertTrue(KeybordUtils.isShouldHideInput(edit, touch(0, 20)))
        // A view that is not an EditText never asks to hide, even when the touch is outside it.
        assertFalse(KeybordUtils.isShouldHideInput(TextView(screen).apply { layout(10, 20, 110, 70) }, touch(150, 20)))

        val imm = screen.getSystemService(InputMethodManager::class.java)
        val field = screen.findViewById<View>(R.id.mViewStatusBar)
        imm.showSoftInput(field, 0)
        // A null window token leaves the shown keyboard up; only a real token hides it.
        KeybordUtils.hideSoftInput(screen, null)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        KeybordUtils.hideSoftInput(screen, field.windowToken)
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun stringUtil() {
        // The trailing comma is removed, and an empty builder gives an empty string.
        assertEquals("a,b", StringUtil.cutEndWith(StringBuilder("a,b,")))
        assertEquals("", StringUtil.cutEndWith(StringBuilder()))
    }

    @Test
    fun viewUtils() {
        val edit = EditText(app).apply { setText("hello"); setSelection(1) }
        // Moves the cursor from 1 to the text length, 5; a null view is accepted without throwing.
        ViewUtils.moveCursorToEnd(edit)
        assertEquals(5, edit.selectionStart)
        ViewUtils.moveCursorToEnd(null)
    }

    @Test
    fun textHtmlUtils() {
        val screen = start<AddAddressActivity>()
        // The anchor text stays and its URLSpan is replaced by one ClickableSpan over the same
        // words.
        val text = TextHtmlUtils.getClickableHtml(screen, "Read the <a href=\"https://h5.example/user.html\">agreement</a>.") as Spanned
        assertEquals("Read the agreement.", text.toString())
        assertEquals(0, text.getSpans(0, text.length, URLSpan::class.java).size)
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("agreement", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // Drains the intents started so far, so the next one must come from the link.
        while (nextStarted() != null) Unit
        link.onClick(View(screen))
        val web = nextStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The link's URL travels to WebActivity in the KEY_MAIN_TAB extra.
        assertEquals("https://h5.example/user.html", web.getStringExtra("KEY_MAIN_TAB"))

        // An empty clipboard reads as null.
        assertNull(TextHtmlUtils.getClipboardContent(app))
        TextHtmlUtils.setClipeBoardContent(app, "XEB:123")
        assertEquals("XEB:123", TextHtmlUtils.getClipboardContent(app))
    }

    @Test
    fun uncheckedUtil() {
        val any: Any = listOf("a")
        // The target type comes from the declared type; a mismatch only throws ClassCastException
        // where the value is used as an Int.
        val list: List<String> = UncheckedUtil.cast(any)
        assertEquals("a", list[0])
        assertNull(UncheckedUtil.cast<String?>(null))
        try {
            val n: Int = UncheckedUtil.cast("a"); throw AssertionError("cast $n")
        } catch (expected: ClassCastException) {
        }
    }
}
