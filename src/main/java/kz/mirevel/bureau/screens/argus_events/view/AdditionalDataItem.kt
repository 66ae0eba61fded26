/*
 * Renders one entry of an event's additional data as a row inside a lazy list. The row is a
 * timestamp line, then a rounded gray card holding the optional description and the entry's photo
 * thumbnails, then a divider. The caller passes the whole list and an index, so the item looks up
 * its own entry. The photo grid is handed to AdditionalPhotos, which gets the same context so a
 * tap can start the image viewer.
 */
package kz.mirevel.bureau.screens.argus_events.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.flowlayout.FlowRow
import kz.mirevel.bureau.core.network.model.ArgusEventAdditional
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils

internal class AdditionalDataItem(
    private val items: List<ArgusEventAdditional>,
    private val context: Context,
) {
    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexes straight into items, so index must lie in 0 until items.size; the screen's lazy
        // list builds its indices from that list's size.
        val item = items[index]

        Column {
            Text(
                text = item.createdAt.let(DateUtils.dateTimeFormat::format),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = secondaryText,
                fontSize = 12.sp
            )
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .fillMaxWidth()
                    .background(grayBackground, RoundedCornerShape(8.dp))
            ) {
                val description = item.description
                // The description line is skipped for null and for empty text alike, so an entry
                // with only photos shows no blank line at the top of the card.
                if (description != null && description.isNotEmpty()) {
                    Text(
                        text = description,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = secondaryText,
                        fontSize = 12.sp,
                    )
                }

                // FlowRow wraps the thumbnails onto new lines once they pass the card width,
                // spacing them 8dp apart on both axes.
                FlowRow(
                    modifier = Modifier.padding(start = 4.dp, bottom = 0.dp),
                    mainAxisSpacing = 8.dp,
                    crossAxisSpacing = 8.dp,
                ) {
                    AdditionalPhotos(item, context).Content()
                }
            }
            Divider()
        }
    }
}
