/*
 * Draws one tappable row with an icon, a text filling the middle and an optional count badge.
 * Callers stack these rows inside their own white cards.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.ext.circleLayout
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.primaryText

/**
 * One action row of a card: the icon, the description and, when count is above zero, a round
 * badge with the count at the end.
 */
@Composable
fun PassIconButton(
    icon: Int,
    description: String,
    count: Int = 0,
    onClick: () -> Unit,
) {
    // The click modifier comes before the padding, so the 16 dp margin around the content can be
    // tapped as well.
    Row(
        modifier = Modifier
            .myClickable { onClick() }
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative; the description text next to it carries the meaning.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.padding(end = 16.dp)
        )
        // Weight 1f takes the remaining width, which pushes the badge to the end of the row.
        Text(
            text = description,
            modifier = Modifier.weight(1f),
            color = primaryText,
            fontSize = 16.sp
        )
        // A count of zero or below shows no badge. For a count of 3, the badge shows "3" in white
        // on the primary colour.
        if (count > 0) {
            // The circle background is applied first, so it covers the area given by circleLayout
            // and the 4 dp padding inside it.
            Text(
                text = count.toString(),
                modifier = Modifier
                    .background(color = MaterialTheme.colors.primary, shape = CircleShape)
                    .circleLayout()
                    .padding(4.dp),
                color = Color.White,
                fontSize = 12.sp
            )
        }
    }
}
