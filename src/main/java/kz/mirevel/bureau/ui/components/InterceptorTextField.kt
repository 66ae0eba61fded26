/*
 * Wraps a single-line outlined Material text field around a shared TextFieldState, writing each
 * edit back into its text only when the filter accepts it. The keyboard's Done action calls
 * onDone, and the imeAction argument decides which action key the keyboard shows.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun InterceptorTextField(
    textState: TextFieldState,
    hint: String,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Done,
    options: KeyboardOptions = KeyboardOptions.Default,
    trailingIcon: @Composable (() -> Unit)? = null,
    onDone: () -> Unit = {},
    transformation: VisualTransformation = VisualTransformation.None,
    filter: (String) -> Boolean = { true }
) {

    // Keyed on onDone so the wrapper is rebuilt only when the callback changes; it adapts a plain
    // lambda to the KeyboardActionScope receiver type.
    val onDoneAction: KeyboardActionScope.() -> Unit = remember(onDone) { { onDone() } }
    // Only Done is wired, so with an imeAction such as Search the key never calls onDone.
    val keyboardActions = KeyboardActions(onDone = onDoneAction)
    // Only accept the new text when the filter allows it
    val onValueChange = remember(filter, textState) { { it: String -> if (filter(it)) textState.text = it } }

    // The imeAction argument overrides any action already in options, so options carrying Next
    // still end up as Done unless imeAction is passed too.
    val keyboardOptions = options.copy(
        imeAction = imeAction
    )
    // A rejected edit leaves textState.text unchanged, so the field keeps showing the previous
    // text.
    OutlinedTextField(
        value = textState.text,
        onValueChange = onValueChange,
        modifier = modifier,
        label = {
            TextHint(hint = hint)
        },
        trailingIcon = trailingIcon,
        visualTransformation = transformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true
    )
}
