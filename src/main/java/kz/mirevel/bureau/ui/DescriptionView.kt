/*
 * Draws a two-line label and value pair, with the small gray key above the larger value in the
 * primary text colour.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText

@Composable
fun DescriptionView(
    key: String,
    value: String,
) {
    // The padding here spaces stacked rows, such as pass history entries, without extra spacers.
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(text = key, color = secondaryText, fontSize = 12.sp)
        Text(text = value, color = primaryText, fontSize = 16.sp)
    }
}
