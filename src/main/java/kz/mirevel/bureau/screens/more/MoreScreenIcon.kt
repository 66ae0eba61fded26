/*
 * Draws an exit icon tinted with the theme's primary colour; its null content description makes
 * accessibility services skip it.
 */
package kz.mirevel.bureau.screens.more

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.runtime.Composable

@Composable
fun MoreScreenIcon() {
    Icon(
        imageVector = Icons.Default.ExitToApp,
        contentDescription = null,
        tint = MaterialTheme.colors.primary
    )
}
