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

    // Keyed on onDone so the same action lambda is reused across recompositions until the caller
    // passes a different callback.
    val onDoneR: KeyboardActionScope.() -> Unit = remember(onDone) { { onDone() } }
    val actionsR = KeyboardActions(onDone = onDoneR)
    // Only accept the new text when the filter allows it
    val onValueChangeR = remember(filter, textState) { { it: String -> if (filter(it)) textState.text = it } }

    // The imeAction argument always replaces whatever imeAction the passed options carry.
    val keyboardOptionsR = options.copy(
        imeAction = imeAction
    )
    // singleLine stops the action key from inserting a newline, so pressing Done reaches onDone.
    OutlinedTextField(
        value = textState.text,
        onValueChange = onValueChangeR,
        modifier = modifier,
        label = {
            TextHint(hint = hint)
        },
        trailingIcon = trailingIcon,
        visualTransformation = transformation,
        keyboardOptions = keyboardOptionsR,
        keyboardActions = actionsR,
        singleLine = true
    )
}
