/*
 * Edits a caller-owned list of free-text tags on a titled card. The tags wrap over several lines
 * as chips in a flow row, and below them a text field and a plus icon add new ones. Adding and
 * removing both change the list in place, so the caller sees the result without a callback.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.flowlayout.FlowRow
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.secondaryText

/**
 * The pass options as chips: typed text is added with the plus, a tap on a chip removes it. The
 * app loads no list of an object's options, so selectedObject is not read; the options are free
 * text.
 */
@Composable
fun SelectOptions(
    selectedObject: MutableState<ApiObject?>,
    selectedTags: SnapshotStateList<String>,
) {
    // The typed text is held only in this composition and is not saved across recreation.
    var newTag by remember { mutableStateOf("") }
    TitledCard(stringResource(R.string.pass_options)) {
        FlowRow(mainAxisSpacing = 8.dp, crossAxisSpacing = 8.dp) {
            // Chips are drawn in list order, and the list is read during composition, so adding or
            // removing a tag recomposes the row. A tap removes the first equal entry, which is the
            // only one because duplicates are never added.
            selectedTags.forEach { tag ->
                Text(
                    text = tag,
                    modifier = Modifier
                        .border(1.dp, greenText, RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(12.dp))
                        .myClickable { selectedTags.remove(tag) }
                        .background(Color(0xFFE8F8E2))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = greenText
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field is single line, and only the plus icon adds the typed tag.
            TextField(
                value = newTag,
                onValueChange = { newTag = it },
                modifier = Modifier.weight(1f),
                label = { Text(text = stringResource(R.string.add), color = secondaryText) },
                singleLine = true,
                colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White)
            )
            Icon(
                Icons.Default.Add,
                contentDescription = stringResource(R.string.add),
                modifier = Modifier
                    .myClickable {
                        // Blank text and repeats are not added.
                        val tag = newTag.trim()
                        // For example, "  wifi " becomes "wifi" and is added once, and a second
                        // "wifi" is ignored. "Wifi" would be kept as a separate tag, because the
                        // check is case-sensitive.
                        if (tag.isNotEmpty() && !selectedTags.contains(tag)) selectedTags.add(tag)
                        // The field is cleared even when nothing was added.
                        newTag = ""
                    }
                    .padding(16.dp)
            )
        }
    }
}
