/*
 * Fixed colour values used across the UI, and a light Material theme that uses mainColor as its
 * primary and secondary colour and errorText as its error colour.
 */
package kz.mirevel.bureau.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val mainColor = Color(0xFF1565C0)
val primaryText = Color(0xFF1F1F1F)
val secondaryText = Color(0xFF757575)
val grayBackground = Color(0xFFF2F2F2)
val greenText = Color(0xFF2E7D32)
val errorText = Color(0xFFC62828)
val infoColor = Color(0xFF0277BD)

@Composable
fun BuroTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(primary = mainColor, secondary = mainColor, error = errorText),
        content = content
    )
}
