/*
 * Shows one zoomable image loaded from a URL. newInstance puts the URL into the fragment
 * arguments, which outlive recreation, and onCreateView reads it back and starts the load.
 */
package kz.mirevel.bureau.screens.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import coil.Coil
import coil.request.ImageRequest
import com.github.chrisbanes.photoview.PhotoView
import kz.mirevel.bureau.R

class ImageFragment: Fragment() {

    companion object {
        private const val KEY_URL = "KEY_URL"

        fun newInstance(url: String) = ImageFragment().apply {
            arguments = bundleOf(KEY_URL to url)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image, container, false)

        val imageView = view.findViewById<PhotoView>(R.id.image)!!
        val url = arguments?.getString(KEY_URL)

        // The request is enqueued asynchronously, and Coil sets the image on the view when loading
        // finishes, so the view is returned before the image appears.
        Coil.imageLoader(imageView.context)
            .enqueue(ImageRequest.Builder(imageView.context).data(url).target(imageView).build())

        return view
    }
}
