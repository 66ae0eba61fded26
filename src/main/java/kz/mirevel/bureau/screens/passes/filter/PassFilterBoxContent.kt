/*
 * Renders the pass filter form over state holders the caller owns, so edits stay local until they
 * are applied. The four section composables write straight into those lists and date states. The
 * apply button copies their current values into the shared PassFilter object, calls makeChanged,
 * sets a reload flag on the previous back-stack entry and then pops back. Nothing reaches
 * PassFilter if the user leaves without pressing apply.
 */
package kz.mirevel.bureau.screens.passes.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import java.util.Date

import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.screens.passes.PassFilter
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.theme.grayBackground

// Scrollable filter form; "apply" stores the selection in PassFilter and returns to the pass list
private class PassFilterBoxContent(
    private val selectedCabinets: SnapshotStateList<ApiCabinet>,
    private val viewModel: PassFilterViewModel,
    private val selectedLifeTypes: SnapshotStateList<PassLifeType>,
    private val selectedStatuses: SnapshotStateList<PassStatus>,
    private val selectedStartDate: MutableState<Date?>,
    private val selectedEndDate: MutableState<Date?>,
    private val navController: NavController
) {

    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // Height is fixed to the box's maxHeight so verticalScroll gets a bounded viewport; the
        // form scrolls only when its sections are taller than that.
        val modifier = Modifier
            .height(boxWithConstraintsScope.maxHeight)
            .verticalScroll(rememberScrollState())
            .background(grayBackground)

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = modifier
        ) {
            Spacer(modifier = Modifier.height(4.dp))

            // Options come from the view model, while the selection is kept in the caller's list
            // so it survives recomposition of this section.
            CabinetFilter(
                selectedCabinets = selectedCabinets,
                cabinets = viewModel.cabinets
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Life types, statuses and dates are chosen in the same way, each section mutating
            // only the holder passed to it.
            SelectDurationType(selectedDurationTypes = selectedLifeTypes)

            Spacer(modifier = Modifier.height(4.dp))

            SelectStatuses(selectedStatuses = selectedStatuses)

            Spacer(modifier = Modifier.height(4.dp))

            SelectDates(
                selectedStartDate = selectedStartDate,
                selectedEndDate = selectedEndDate
            )

            Spacer(modifier = Modifier.height(4.dp))

            // toList takes a snapshot of each state list, so later edits to the form state do not
            // change the lists stored in PassFilter. Every field is assigned before makeChanged is
            // called. The reload flag is set on previousBackStackEntry before navigateUp, because
            // after the pop that entry becomes the current one. If there is no previous entry, the
            // safe calls skip the flag but navigation still runs.
            InterceptorButton(
                text = stringResource(id = R.string.apply).uppercase(),
                onClick = {
                    PassFilter.cabinets = selectedCabinets.toList()
                    PassFilter.lifeTypes = selectedLifeTypes.toList()
                    PassFilter.statuses = selectedStatuses.toList()
                    PassFilter.startDate = selectedStartDate.value
                    PassFilter.endDate = selectedEndDate.value
                    PassFilter.makeChanged()
                    navController.previousBackStackEntry
                        ?.savedStateHandle
                        ?.set(NavigationTags.STATE_RELOAD_PASS, true)
                    navController.navigateUp()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .padding(start = 16.dp, end = 16.dp, top = 32.dp, bottom = 32.dp),
                true
            )
        }
    }
}
