package kz.mirevel.bureau.base

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows raw digits through a mask such as "+#-###-###-##-##": each '#' takes the next digit and
 * the other characters are inserted. The mask stops after the last typed digit.
 */
class MaskVisualTransformation(private val mask: String) : VisualTransformation {

    private val digitPositions = mask.indices.filter { mask[it] == '#' }

    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.take(digitPositions.size)
        val out = StringBuilder()
        var next = 0
        for (c in mask) {
            if (next == digits.length) break
            if (c == '#') out.append(digits[next++]) else out.append(c)
        }
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                if (offset == 0) return if (digits.isEmpty()) 0 else digitPositions[0]
                return digitPositions[offset.coerceAtMost(digits.length) - 1] + 1
            }

            override fun transformedToOriginal(offset: Int): Int =
                digitPositions.count { it < offset }.coerceAtMost(digits.length)
        }
        return TransformedText(AnnotatedString(out.toString()), offsetMapping)
    }
}
