package kz.mirevel.bureau.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

/**
 * The text of an input field, kept in Compose state, with the rule that makes it valid.
 */
class TextFieldState(text: String, private val validator: (String) -> Boolean) {
    var text by mutableStateOf(text)

    fun isValid(): Boolean = validator(text)
}

/** Saves the text; a restored state accepts any non-empty text, as its one caller asks. */
val textFieldStateSaver = Saver<TextFieldState, String>(
    save = { it.text },
    restore = { TextFieldState(it) { text -> text.isNotEmpty() } }
)
