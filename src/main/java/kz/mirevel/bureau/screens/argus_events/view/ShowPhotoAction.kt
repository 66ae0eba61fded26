/*
 * Click handler that opens the full-screen image viewer on one photo of an entry, passing the
 * whole photo set so the viewer can page through it.
 */
package kz.mirevel.bureau.screens.argus_events.view

import android.content.Context
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.model.ArgusEventAdditional
import kz.mirevel.bureau.screens.image.ImageViewerActivity

internal class ShowPhotoAction(
    private val context: Context,
    private val data: ArgusEventAdditional,
    private val idx: Int,
) : (() -> Unit) {
    override fun invoke() {
        // Every photo is converted, not just the tapped one; tapping the second thumbnail passes
        // idx 1, so the viewer starts there.
        val photos = data.photos.map { BaseUrlProvider.getImageUrl(it) }
        val intent = ImageViewerActivity.getIntent(context, arrayListOf(*photos.toTypedArray()), idx)
        context.startActivity(intent)
    }
}
