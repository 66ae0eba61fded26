/*
 * Centers an indeterminate circular spinner in a Box sized by the caller's modifier; if the
 * modifier sets no size, the box wraps the spinner.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun InterceptorProgressBar(modifier: Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
