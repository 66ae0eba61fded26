/*
 * Checks that each # in the mask takes one digit and the literal characters fill the rest. It also
 * checks that cursor offsets map both ways between the raw digits and the masked text.
 */
package kz.mirevel.bureau.base

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Test

class MaskVisualTransformationTest {

    private val mask = MaskVisualTransformation("+#-###-###-##-##")

    @Test
    fun fullNumberFillsTheMaskAndMapsEveryOffset() {
        val out = mask.filter(AnnotatedString("77001234567"))
        assertEquals("+7-700-123-45-67", out.text.text)
        val mapping = out.offsetMapping
        // The leading + shifts offset 0 to 1. Offset 4 sits after the fourth digit, whose masked
        // position in +7-700 is 5, so it maps to 6.
        assertEquals(1, mapping.originalToTransformed(0))
        assertEquals(2, mapping.originalToTransformed(1))
        assertEquals(6, mapping.originalToTransformed(4))
        assertEquals(16, mapping.originalToTransformed(11))
        assertEquals(0, mapping.transformedToOriginal(0))
        assertEquals(1, mapping.transformedToOriginal(3))
        assertEquals(4, mapping.transformedToOriginal(7))
        assertEquals(11, mapping.transformedToOriginal(16))
    }

    @Test
    fun partialNumberStopsAfterTheLastDigit() {
        val out = mask.filter(AnnotatedString("7700"))
        assertEquals("+7-700", out.text.text)
        assertEquals(6, out.offsetMapping.originalToTransformed(4))
        assertEquals(4, out.offsetMapping.transformedToOriginal(6))
        // Empty input gives empty text, without even the leading +.
        assertEquals("", mask.filter(AnnotatedString("")).text.text)
        assertEquals(0, mask.filter(AnnotatedString("")).offsetMapping.originalToTransformed(0))
    }
}
