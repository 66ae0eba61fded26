/*
 * Draws a Material button with a bold white text label and passes the click handler, modifier and
 * enabled flag straight through.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun InterceptorButton(
    text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true
) {
    Button(modifier = modifier, onClick = { onClick() }, enabled = enabled) {
        // The label style is fixed here, so it stays white, bold and 16sp even when enabled is
        // false.
        Text(text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
