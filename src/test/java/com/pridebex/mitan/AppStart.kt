package com.pridebex.mitan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.pridebex.mitan.ui.activity.GuideActivity
import com.pridebex.mitan.ui.activity.MainActivity
import com.pridebex.mitan.ui.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): Robolectric hosts the app the way a user meets it, against the stub
 * backend, and writes a PNG of each screen it reaches to target/screenshots. Not a test: run it
 * with `mvn test -Dtest=AppStart`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart : AppTest() {
    private val dir = File("target/screenshots").apply { mkdirs() }

    @Test
    fun run() {
        // First run: splash, then after 2 s the guide.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shot(splash, "1-splash")
        val guide = next<GuideActivity>("guide")
        shot(guide, "2-guide-page-1")
        val nextButton = guide.findViewById<View>(R.id.btnNext)
        nextButton.performClick(); idle(); shot(guide, "3-guide-page-2")
        nextButton.performClick(); idle(); shot(guide, "4-guide-page-3")
        nextButton.performClick(); idle()
        val protocol = dialog()!!
        shot(guide, "5-user-protocol", protocol.window!!.decorView)
        protocol.findViewById<View>(R.id.btn_agree).performClick()
        val main = next<MainActivity>("main")
        shot(main, "6-main-home")
        main.findViewById<View>(R.id.find_tab_2).performClick(); idle(); shot(main, "7-main-location")
        main.findViewById<View>(R.id.find_tab_3).performClick(); idle(); shot(main, "8-main-mine")

        // Second run: the guide was agreed to, so the splash goes straight to the main screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val again = next<MainActivity>("main on the second run")
        shot(again, "9-second-run-main")
        println("AppStart: screenshots in ${dir.absolutePath}")
    }

    private inline fun <reified T : Activity> next(what: String): T {
        val intent = started<T>(what)
        println("AppStart: opened ${T::class.java.simpleName}")
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun idle() = waitFor("idle") { true }

    /** Draws the activity's window, and a dialog's window over it, dimmed behind. */
    private fun shot(activity: Activity, name: String, dialogView: View? = null) {
        idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialogView != null) {
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.AT_MOST))
            dialogView.layout(0, 0, dialogView.measuredWidth, dialogView.measuredHeight)
            canvas.translate(0f, (root.height - dialogView.measuredHeight) / 2f)
            dialogView.draw(canvas)
        }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppStart: wrote $name.png")
    }
}
