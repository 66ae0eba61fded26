package kz.mirevel.bureau.ext

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp

/**
 * Forwards onClick to clickable with its default settings.
 */
fun Modifier.myClickable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/**
 * Lays the content out in a square as wide as its larger side, so a background shape is a circle.
 */
fun Modifier.circleLayout(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // For 40×24 content, side is 40, so the content is placed at (0, 8).
    val side = maxOf(placeable.width, placeable.height)
    layout(side, side) {
        placeable.placeRelative((side - placeable.width) / 2, (side - placeable.height) / 2)
    }
}

fun Modifier.dashedBorder(width: Dp, radius: Dp, color: Color): Modifier = drawBehind {
    // The stroke is converted to pixels once and scales both the dash and the gap: a 2 px stroke
    // gives 8 px dashes and 4 px gaps.
    val stroke = width.toPx()
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(radius.toPx()),
        style = Stroke(width = stroke, pathEffect = PathEffect.dashPathEffect(floatArrayOf(4 * stroke, 2 * stroke)))
    )
}
