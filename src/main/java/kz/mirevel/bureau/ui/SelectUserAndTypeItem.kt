/*
 * Draws one selectable chip for a user type inside a lazy list, picking the entry by index from
 * the held list and comparing it with the shared selected-type state. Both shared states and the
 * item are handed to the click handler built for the chip.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.primaryText

internal class SelectUserAndTypeItem(
    private val items: List<UIUserType>,
    private val selectedType: MutableState<UIUserType?>,
    private val selectedUser: MutableState<UISelectedUser?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) = with(scope) {
        val item = items[index]
        // Matching is by enum name, so a null selection leaves every chip unselected; for example,
        // with selectedType holding employee only the employee chip is marked.
        val isSelected = selectedType.value?.name == item.name
        // The border is drawn before the clip, and the clip then shapes the click indication and
        // background that follow to the same 12 dp corners; padding comes last so it sits inside
        // the background.
        Text(
            text = item.toStr(),
            modifier = Modifier
                .then(if (isSelected) Modifier.border(1.dp, greenText, RoundedCornerShape(12.dp)) else Modifier)
                .clip(RoundedCornerShape(12.dp))
                .myClickable(onClick = remember(selectedType, item, selectedUser) {
                    // Keyed on both states and the item, so the same click handler is kept across
                    // recompositions and rebuilt only when one of them changes.
                    SelectUserAndTypeModifierClick(selectedType, item, selectedUser)
                })
                .background(if (isSelected) Color(0xFFE8F8E2) else grayBackground)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = if (isSelected) greenText else primaryText
        )
        // Adds an 8 dp gap after every chip, including the last one.
        Spacer(modifier = Modifier.width(8.dp))
    }
}
