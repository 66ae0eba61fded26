/*
 * Draws a 56dp cropped thumbnail for every photo of one additional-data entry, loading each one
 * asynchronously with Coil from the URL built by BaseUrlProvider. The images are emitted straight
 * into the caller's layout, so the enclosing FlowRow arranges them. An entry with no photos emits
 * nothing.
 */
package kz.mirevel.bureau.screens.argus_events.view

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import kz.mirevel.bureau.core.network.BaseUrlProvider
import kz.mirevel.bureau.core.network.model.ArgusEventAdditional

internal class AdditionalPhotos(
    private val additional: ArgusEventAdditional,
    private val context: Context
) {
    @Composable
    fun Content() {
        val photos = additional.photos
        // Loops over indices rather than values because the click action needs the position to
        // open the viewer on this exact photo.
        for (idx in photos.indices) {
            val photo = photos[idx]

            // The 8dp corner radius is converted to pixels with the current density because the
            // Coil transformation works in pixels; at density 2.0 that is 16px.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(BaseUrlProvider.getImageUrl(photo))
                    .crossfade(true)
                    .transformations(RoundedCornersTransformation(with(LocalDensity.current) { 8.dp.toPx() }))
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .size(56.dp)
                    .clickable(onClick = ShowPhotoAction(context, additional, idx)),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
