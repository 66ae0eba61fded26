/*
 * Small composables for the states of a list screen: a grey hint line, an error message above a
 * retry button, a centred spinner, and a centred message for an empty list. Each applies the
 * caller's modifier first, then adds its own width, padding or alignment, and takes its colours
 * from the theme's secondaryText and errorText.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kz.mirevel.bureau.R
import kz.mirevel.bureau.ui.theme.errorText
import kz.mirevel.bureau.ui.theme.secondaryText

@Composable
fun TextHint(hint: String) {
    Text(text = hint, color = secondaryText)
}

@Composable
fun ErrorItem(message: String, modifier: Modifier = Modifier, onClickRetry: () -> Unit) {
    Column(
        modifier = modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = message, color = errorText, textAlign = TextAlign.Center)
        // Only the column takes the caller's modifier. The button gets its own, so a caller cannot
        // resize it, and a tap just calls onClickRetry.
        OutlinedButton(onClick = onClickRetry, modifier = Modifier.padding(top = 8.dp)) {
            Text(text = stringResource(R.string.try_again))
        }
    }
}

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun EmptyList(text: String, modifier: Modifier = Modifier) {
    // fillMaxWidth comes before padding, so the 16 dp inset lies inside the full width.
    Box(modifier = modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        Text(text = text, color = secondaryText, textAlign = TextAlign.Center)
    }
}
