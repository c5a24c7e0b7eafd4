package com.pridebex.mitan

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.pridebex.mitan.ui.activity.MyGuijiActivity
import com.pridebex.mitan.widget.PathSmoothTool
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.*

class TrackTest : AppTest() {
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private val hour = 3_600_000L

    @Test
    fun myTrackFetchesEveryPageAndDrawsTheSmoothedLineWithAMovingMarker() {
        val me = login("13800000001")
        fun report(lat: Double, lng: Double) =
            call("PUT", "user", me.token, """{"longitude":$lng,"latitude":$lat,"location":"here"}""")
        // 688 fixes at one place (in parallel: their order does not matter), then a walk east of
        // 11 fixes, 100 m apart, with a 2 km jump in its middle: 700 points, a full page 1 and an
        // empty page 2.
        val pool = Executors.newFixedThreadPool(30)
        repeat(688) { pool.execute { report(39.9, 116.3) } }
        pool.shutdown(); pool.awaitTermination(60, TimeUnit.SECONDS)
        val step = 0.00117
        for (i in 1..11) {
            report(39.9, 116.3 + i * step)
            if (i == 5) report(39.92, 116.3 + i * step)
        }
        // The range ends at the start of the current minute: the points must lie before it.
        untilNextMinute()

        val screen = start<MyGuijiActivity>()
        assertEquals("我的轨迹", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        screen.findViewById<View>(R.id.iv_query).performClick()
        val map = screen.findViewById<MapView>(R.id.mapView).map
        waitFor("the track line") { map.polylines.isNotEmpty() }
        val line = map.polylines.single().points
        // The repeats and the jump are dropped; the walk is kept, up to its last fix.
        assertEquals(12, line.size)
        assertTrue(line.all { Math.abs(it.latitude - 39.9) < 1e-4 })
        assertEquals(116.3 + 11 * step, line.last().longitude, 1e-4)
        val mover = map.mapScreenMarkers.single { it.options.icon?.resourceId == R.mipmap.ic_trace_start }
        assertEquals(line.first(), mover.position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(line.last(), mover.position)
    }

    @Test
    fun noPointsInTheRangeToastsNoTrack() {
        login("13800000001")
        val screen = start<MyGuijiActivity>()
        screen.findViewById<View>(R.id.iv_query).performClick()
        waitFor("the no-track toast") { toast() == "该时间段没有轨迹" }
        assertTrue(screen.findViewById<MapView>(R.id.mapView).map.polylines.isEmpty())
    }

    @Test
    fun startAndEndPickersKeepTheRangeBeforeNowAndWithin24Hours() {
        login("13800000001")
        // A later time of today must exist for the future checks.
        if (fmt.format(System.currentTimeMillis()).endsWith("23:59")) untilNextMinute()
        val screen = start<MyGuijiActivity>()
        val startText = screen.findViewById<TextView>(R.id.tv_start_time)
        val endText = screen.findViewById<TextView>(R.id.tv_end_time)
        val now = fmt.parse(endText.text.toString())!!.time
        fun range() = startText.text.toString() to endText.text.toString()
        fun expect(start: Long, end: Long) = assertEquals(fmt.format(start) to fmt.format(end), range())
        expect(now - 3 * hour, now)

        // Neither end may lie in the future.
        val later = minOf(now + 30 * 60_000, fmt.parse(fmt.format(now).take(10) + " 23:59")!!.time)
        pick(screen, R.id.tv_start_time, later)
        assertEquals("开始时间不能大于当前时间哦", toast())
        pick(screen, R.id.tv_end_time, later)
        assertEquals("结束时间不能大于当前时间哦", toast())
        expect(now - 3 * hour, now)
        // An end at or before the start pulls the start to 3 h before it.
        pick(screen, R.id.tv_end_time, now - 30 * hour)
        expect(now - 33 * hour, now - 30 * hour)
        // A start at or after the end pushes the end 3 h on, but not past now.
        pick(screen, R.id.tv_start_time, now - 20 * hour)
        expect(now - 20 * hour, now - 17 * hour)
        pick(screen, R.id.tv_start_time, now - 2 * hour)
        assertEquals(fmt.format(now - 2 * hour), range().first)
        assertTrue(fmt.parse(range().second)!!.time >= now)
        // A start or an end that widens the range beyond 24 h moves the other one.
        pick(screen, R.id.tv_start_time, now - 48 * hour)
        expect(now - 48 * hour, now - 24 * hour)
        pick(screen, R.id.tv_end_time, now - hour)
        expect(now - 25 * hour, now - hour)
    }

    private fun untilNextMinute() {
        val minute = System.currentTimeMillis() / 60_000
        while (System.currentTimeMillis() / 60_000 == minute) {
            val t = System.currentTimeMillis()
            waitFor("the next minute") { System.currentTimeMillis() - t > 1000 }
        }
    }

    /** Opens the picker from [label], turns its wheels to [time] and submits. */
    private fun pick(screen: MyGuijiActivity, label: Int, time: Long) {
        screen.findViewById<View>(label).performClick()
        val picker = dialog()!!.window!!.decorView
        val c = Calendar.getInstance().apply { timeInMillis = time }
        find<DatePicker>(picker).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        find<TimePicker>(picker).apply { this.hour = c.get(Calendar.HOUR_OF_DAY); minute = c.get(Calendar.MINUTE) }
        picker.findViewById<View>(R.id.btnSubmit).performClick()
    }

    private inline fun <reified T : View> find(root: View): T = views(root).filterIsInstance<T>().first()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun pathSmoothToolDropsRepeatsAndJumpsAndSmoothsMoreWithIntensity() {
        // A straight walk north, 11 m a step, with +-5 m of zig-zag noise, a repeat and a 2 km jump.
        val truth = (0 until 30).map { LatLng(39.9 + it * 1e-4, 116.3) }
        val noisy = truth.mapIndexed { i, p -> LatLng(p.latitude, p.longitude + if (i % 2 == 0) 6e-5 else -6e-5) }
            .toMutableList()
        noisy.add(10, noisy[10])
        noisy[20] = LatLng(39.92, 116.33)
        fun error(path: List<LatLng>) = path.sumOf { Math.abs(it.longitude - 116.3) } / path.size
        fun smooth(intensity: Int) = PathSmoothTool().also { it.intensity = intensity }.pathOptimize(noisy)

        val cleaned = smooth(0)
        assertEquals(noisy.filterIndexed { i, _ -> i != 10 && i != 20 }, cleaned)
        val light = smooth(1)
        val strong = smooth(4)
        assertEquals(cleaned.size, strong.size)
        assertTrue(error(light) < error(cleaned))
        assertTrue(error(strong) < error(light))
    }
}
