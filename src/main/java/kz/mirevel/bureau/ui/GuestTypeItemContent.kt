/*
 * Draws one selectable chip for the guest type at a given index inside a lazy list item. The chip
 * is highlighted when its name matches the shared selected type. Tapping it stores that type and
 * also resets the selected vehicle and user states passed in, so those two selections never carry
 * over a tap on a guest type.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.primaryText

internal class GuestTypeItemContent(
    private val items: Array<GuestType>,
    private val selected: MutableState<GuestType?>,
    private val selectedVehicle: MutableState<ApiVehicle?>,
    private val selectedUser: MutableState<UISelectedUser?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            val type = items[index]
            // Comparison is by name, so an equal-named instance from another source still counts
            // as selected.
            val isEqual = selected.value?.name == type.name
            val border =
                if (isEqual) {
                    Modifier.border(
                        width = 1.dp,
                        color = greenText,
                        shape = RoundedCornerShape(12.dp),
                    )
                } else {
                    Modifier
                }
            val radius = 12f
            // Modifier order matters: the border is drawn before clipping, and clip precedes the
            // click and background modifiers, so the ripple and fill stay inside the rounded shape
            // while padding stays inside the fill.
            Text(
                modifier =
                    border
                        .clip(shape = RoundedCornerShape(radius.dp))
                        .myClickable {
                            selected.value = type
                            // Any tap, even on the type already selected, sets both the vehicle
                            // and the user back to null.
                            selectedVehicle.value = null
                            selectedUser.value = null
                        }
                        .background(if (isEqual) Color(0xFFE8F8E2) else grayBackground)
                        .padding(
                            horizontal = radius.dp,
                            vertical = 4.dp,
                        ),
                text = type.toStr(),
                color = if (isEqual) greenText else primaryText,
            )
            // An 8dp spacer after each chip, the last included, separates neighbours.
            Spacer(Modifier.width(8.dp))
        }
    }
}
