/*
 * Starts the image viewer with two URLs and an initial index, and checks the pager's page count,
 * current page and photo view. It then presses the toolbar's navigation button and expects the
 * activity to finish.
 */
package kz.mirevel.bureau.screens.image

import android.app.Application
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import kz.mirevel.bureau.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The full-screen viewer that a tapped comment photo opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageViewerActivityTest {

    @Test
    fun theViewerPagesThroughThePhotosFromTheTappedOneAndUpClosesIt() {
        val urls = arrayListOf("http://127.0.0.1:1/api/file/a.jpg", "http://127.0.0.1:1/api/file/b.jpg")
        // Index 1 is the second URL, so the pager must open on the last page.
        val intent = ImageViewerActivity.getIntent(ApplicationProvider.getApplicationContext(), urls, 1)
        // setup() brings the activity up to resumed, and use closes the controller when the block
        // ends.
        Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
            assertEquals(2, pager.adapter!!.count)
            assertEquals(1, pager.currentItem)
            // At least one page has been inflated with the zoomable photo view.
            assertNotNull(pager.findViewById<PhotoView>(R.id.image))

            // Up is the toolbar's navigation button.
            val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
            (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
            // Up finishes the activity.
            assertTrue(activity.isFinishing)
        }
    }
}
