/*
 * Shows one loaded pass as a scrolling stack of cards on a gray background, separated by 4 dp
 * gaps. Closing goes to the view model, while extending and editing both navigate to the create
 * and edit screen with the same pass. The edit card is left out for a closed pass, and the history
 * card is left out when the pass has no history.
 */
package kz.mirevel.bureau.screens.passes.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.destinations.PassCreateEditViewDestination
import kz.mirevel.bureau.ui.DescriptionView
import kz.mirevel.bureau.ui.PassIconButton
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils

/**
 * The loaded pass: its fields, its actions (share, close, edit) and its status history.
 */
@Composable
fun PassContent(
    pass: FullPass,
    viewModel: PassViewViewModel,
    navController: NavController,
) {
    // One lambda serves both the extend action and the edit row, so both open the same destination
    // with the pass as its argument.
    val onEdit: (FullPass) -> Unit = { navController.navigate(PassCreateEditViewDestination(it)) }
    // verticalScroll lets a long history scroll, and the gray background shows through the spacers
    // between the white cards.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .background(grayBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(4.dp))
        Pass(pass)
        Spacer(modifier = Modifier.height(4.dp))
        // onClosePass calls closePass without passing the pass, while onExtendPass hands the pass
        // on to onEdit.
        PassActions(
            pass = pass,
            onClosePass = { viewModel.closePass() },
            onExtendPass = onEdit
        )
        // A closed pass cannot be changed any more.
        if (pass.status != PassStatus.closed) {
            Spacer(modifier = Modifier.height(4.dp))
            // Clip comes before background, so the white fill gets rounded corners.
            Column(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .fillMaxWidth()
            ) {
                PassIconButton(
                    icon = R.drawable.ic_edit,
                    description = stringResource(R.string.edit_pass),
                    onClick = { onEdit(pass) }
                )
            }
        }
        // With no history, the section title is not drawn either.
        if (pass.history.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Column(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(R.string.event_history),
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // Each history entry becomes one row, with its formatted date as the small label
                // and its name below it; an entry with no name shows an empty line.
                pass.history.map { it.toPassEvent() }.forEach { event ->
                    DescriptionView(DateUtils.dateTimeFormat.format(event.date), event.displayName ?: "")
                }
            }
        }
    }
}
