/*
 * Shows a list of image URLs as swipeable pages, one ImageFragment each, starting from a chosen
 * page. Callers launch it through getIntent, and onCreate reads the same extras back. An absent
 * list gives an empty pager, and an absent position defaults to zero.
 */
package kz.mirevel.bureau.screens.image

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import kz.mirevel.bureau.R

class ImageViewerActivity: AppCompatActivity() {

    companion object {
        const val KEY_URLS = "KEY_URLS"
        const val KEY_INITIAL_POSITION = "KEY_INITIAL_POSITION"
        /**
         * Both keys must match the ones read back in onCreate.
         */
        fun getIntent(context: Context, urls: ArrayList<String>, initialPosition: Int): Intent =
            Intent(context, ImageViewerActivity::class.java).apply {
                putStringArrayListExtra(KEY_URLS, urls)
                putExtra(KEY_INITIAL_POSITION, initialPosition)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        val toolbarView = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbarView)
        // The Up arrow triggers onSupportNavigateUp below.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val urls = intent.getStringArrayListExtra(KEY_URLS).orEmpty()
        val initialPosition = intent.getIntExtra(KEY_INITIAL_POSITION, 0)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        viewPager.adapter = ImagePagerAdapter(supportFragmentManager, urls)
        // This is set after the adapter because ViewPager clamps the position to the adapter's
        // page range.
        viewPager.currentItem = initialPosition
    }

    /**
     * Up closes the viewer and returns to the screen that opened it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The state adapter drops the fragments of distant pages and keeps only their saved state;
     * with this behavior only the page on screen is resumed.
     */
    class ImagePagerAdapter(fragmentManager: FragmentManager, private val imageUrls: List<String>) : FragmentStatePagerAdapter(
        fragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount(): Int = imageUrls.size
        /**
         * A new fragment is built whenever the pager creates a page.
         */
        override fun getItem(position: Int): Fragment = ImageFragment.newInstance(imageUrls[position])
    }
}
