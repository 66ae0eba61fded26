package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText

/**
 * A code of otpCount digits, one box per digit. onCodeChange gets the new code and whether it is
 * complete; anything but digits, or more than otpCount of them, is not taken.
 */
@Composable
fun OtpTextField(
    modifier: Modifier = Modifier,
    code: String,
    otpCount: Int,
    onCodeChange: (String, Boolean) -> Unit
) {
    BasicTextField(
        value = code,
        onValueChange = {
            if (it.length <= otpCount && it.all { c -> c.isDigit() }) {
                onCodeChange(it, it.length == otpCount)
            }
        },
        modifier = modifier,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(otpCount) { index ->
                    // The box of the next digit to type is outlined in the primary color.
                    val color = if (index == code.length) MaterialTheme.colors.primary else secondaryText
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .border(1.dp, color, RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = code.getOrNull(index)?.toString() ?: "", color = primaryText, fontSize = 20.sp)
                    }
                }
            }
        }
    )
}
