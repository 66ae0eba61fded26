/*
 * Renders a single-line outlined password input whose text lives in a caller-supplied
 * TextFieldState, so each keystroke is written back to that holder and the field shows it on the
 * next recomposition. A local remembered flag decides whether characters are masked and which eye
 * icon appears, and tapping the icon flips that flag. The keyboard action key is configurable, and
 * the caller's onDone runs when the Done action fires.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import kz.mirevel.bureau.R

@Composable
fun InterceptorPasswordField(
    textState: TextFieldState,
    hint: String,
    modifier: Modifier,
    imeAction: ImeAction = ImeAction.Done,
    onDone: () -> Unit = {},
) {
    // Kept with remember, so visibility survives recomposition but resets to hidden when the field
    // leaves composition.
    var showPassword by remember {
        mutableStateOf(false)
    }

    // Only the Done key is wired to onDone, so passing another imeAction such as Next means the
    // callback is never called.
    OutlinedTextField(
        value = textState.text,
        onValueChange = {
            textState.text = it
        },
        singleLine = true,
        modifier = modifier,
        label = {
            TextHint(hint = hint)
        },
        trailingIcon = {
            if (showPassword) {
                // While text is visible, the open-eye icon is labelled as the hide action, and
                // tapping it masks the text again.
                IconButton(onClick = { showPassword = false }) {
                    Icon(
                        Icons.Default.Visibility,
                        stringResource(id = R.string.hide_password)
                    )
                }
            } else {
                IconButton(onClick = { showPassword = true }) {
                    Icon(
                        Icons.Default.VisibilityOff,
                        stringResource(id = R.string.show_password)
                    )
                }
            }
        },
        visualTransformation = if (showPassword) VisualTransformation.None
        else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(
            imeAction = imeAction,
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                onDone()
            }
        )
    )
}
