/*
 * Holds the two card layouts that the pass form selectors share: a tappable value card, and a
 * plain card with a title over any content. Both are white, rounded to 12 dp and fill the width.
 * The selectors own the state and pass in only text and callbacks.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.R
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.secondaryText

/**
 * A white card with a small title, the chosen value (or the "select" prompt while it is null) and
 * an arrow. The whole card is tappable.
 */
@Composable
internal fun SelectItemCard(
    title: String,
    value: String?,
    onClick: () -> Unit,
) {
    // Order matters here. Clip rounds both the white fill and the ripple, and the click comes
    // before the padding, so the whole card, including its 16 dp margin, reacts to a tap.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .myClickable { onClick() }
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column all the width except the arrow's, so long values
            // wrap before the arrow.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // A null value shows the select prompt, while an empty string is shown as it is.
                Text(text = value ?: stringResource(id = R.string.select))
            }
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
        }
    }
}

/**
 * A white card with a small title over its content, as the selectors of the pass forms show it.
 */
@Composable
internal fun TitledCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // There is no end padding, so content such as a chip row reaches the card's right edge.
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        Text(
            text = title,
            color = secondaryText,
            fontSize = 12.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // The content runs in the ColumnScope of this card, below the title.
        content()
    }
}
