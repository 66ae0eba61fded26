/*
 * Runs the app against the stub server and waits for the login screen. It then draws the window's
 * decor view into a bitmap, writes it as a PNG, and prints where the file and the server are.
 */
package kz.mirevel.bureau

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import kz.mirevel.bureau.support.RunningApp
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app under Robolectric, its host, against the stub server, with
 * a picture of its first screen in target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private val app = RunningApp()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun savesAPictureOfTheFirstScreen() {
        compose.waitForText("SIGN IN")
        val png = File("target/app-start.png")
        val screen = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The class's native graphics mode is what lets the views draw real pixels into this
        // bitmap.
        screen.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Only checks that the file is not empty, not what it shows.
        assertTrue(png.length() > 0)
        println("Saved ${png.absolutePath}; stub server was at ${app.server.url()}")
    }
}
