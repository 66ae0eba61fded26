/*
 * Wraps a Material text field in a rounded white card that is bound to a nullable string state
 * owned by the caller.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.mirevel.bureau.ui.theme.secondaryText

/**
 * A white card with one text field writing into value. An untouched (null) value shows as empty.
 */
@Composable
fun MyTextField(
    value: MutableState<String?>,
    label: String,
) {
    // The state stays null until the first edit. After that every change writes a string, so
    // clearing the text gives an empty string and not null. Clip comes before background and
    // padding, so the card has rounded corners and 8 dp of white above and below the field.
    TextField(
        value = value.value ?: "",
        onValueChange = { value.value = it },
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(vertical = 8.dp)
            .fillMaxWidth(),
        label = { Text(text = label, color = secondaryText) },
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
        )
    )
}
