/*
 * Builds the pass filter screen: it copies the shared PassFilter values into local Compose state,
 * lets the user edit dates, statuses, pass life types and cabinets, and writes them back only when
 * the bottom button is pressed. PassFilterView owns all five pieces of state and hands them to
 * SelectDates, SelectStatuses, SelectDurationType and CabinetFilter, which change them in place.
 * Applying copies the lists into PassFilter, calls makeChanged, flags the previous back stack
 * entry with STATE_RELOAD_PASS and navigates up. The close icon pops the back stack without
 * writing anything, so edits are dropped.
 */
package kz.mirevel.bureau.screens.passes.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.flowlayout.FlowRow
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.passes.PassFilter
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import kz.mirevel.bureau.R
import kz.mirevel.bureau.screens.NavigationTags
import org.koin.androidx.compose.getViewModel
import java.util.Date

/**
 * Screen entry point; edits stay in remembered state until the button at the bottom of the form
 * commits them, and the cabinets offered for selection come from PassFilterViewModel.
 */
@Composable
fun PassFilterView(
    navController: NavController,
) {
    // Koin resolves the view model; only its cabinets list is read here, as the options shown by
    // CabinetFilter.
    val viewModel = getViewModel<PassFilterViewModel>()

    // Seeded once, on first composition, by spreading the stored list into a new snapshot list, so
    // toggles never touch PassFilter.cabinets directly; remember has no key, so a change to
    // PassFilter while this screen is shown is not picked up. Being a SnapshotStateList, its add
    // and remove calls trigger recomposition of the readers below.
    val selectedCabinets =
        remember { mutableStateListOf(*PassFilter.cabinets.toTypedArray()) }
    // Seeded the same way as the cabinets; holds the PassLifeType values toggled by
    // SelectDurationType.
    val selectedLifeTypes =
        remember { mutableStateListOf(*PassFilter.lifeTypes.toTypedArray()) }
    // Seeded the same way; holds the PassStatus values toggled by SelectStatuses.
    val selectedStatuses =
        remember { mutableStateListOf(*PassFilter.statuses.toTypedArray()) }

    // Null means no start has been chosen; SelectDates then shows the select label and opens its
    // pickers at the current time.
    val selectedStartDate = remember { mutableStateOf(PassFilter.startDate) }
    // End counterpart of selectedStartDate, with the same null meaning.
    val selectedEndDate = remember { mutableStateOf(PassFilter.endDate) }

    Scaffold(topBar = {
        TopAppBar(
            title = {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(id = R.string.filter)
                    )

                    Spacer(Modifier.weight(1f))

                }
            },
            navigationIcon = navController.backIcon(),
            actions = {
                PassFilterResetButton(navController)(this)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Close drops the local edits: it pops the back stack without touching
                    // PassFilter or setting the reload flag.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .myClickable { navController.popBackStack() }
                            .padding(horizontal = 8.dp, vertical = 16.dp)
                            .size(24.dp)
                    )
                }


            },
            backgroundColor = MaterialTheme.colors.background
        )
    }) {
        BoxWithConstraints {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .background(color = Color.White)
            ) {
                // spacedBy puts 16dp between each section and the apply button.
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 16.dp)
                ) {
                    // The MutableState holders themselves are passed, not their values, so the
                    // picker callbacks can write back into this screen's state.
                    SelectDates(
                        selectedStartDate = selectedStartDate,
                        selectedEndDate = selectedEndDate
                    )

                    SelectStatuses(
                        selectedStatuses = selectedStatuses,
                    )

                    SelectDurationType(
                        selectedDurationTypes = selectedLifeTypes
                    )

                    // selectedCabinets is typed as a MutableList there but is a SnapshotStateList
                    // here, which is what makes the checkboxes recompose when CabinetFilter adds
                    // or removes.
                    CabinetFilter(
                        selectedCabinets,
                        viewModel.cabinets
                    )

                    // Commit step, in order: PassFilter is filled in before makeChanged is called,
                    // and the reload flag is set on the previous entry's savedStateHandle before
                    // navigateUp, while that entry is still the previous one. With no previous
                    // entry the ?. chain skips the flag and navigateUp still runs.
                    Button(
                        onClick = {
                            // Copies, so later edits on this form don't change PassFilter;
                            // makeChanged then tells the pass list to reload.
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
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = stringResource(id = R.string.filter))
                    }
                }
            }
        }
    }
}

/**
 * Two rows, start and end, each with a date half and a time half; every half opens a picker seeded
 * with the current value or, if null, the current time, and stores the Date the picker hands back
 * in the same MutableState. Date and time halves therefore share one value: picking either
 * replaces the whole Date, and what the other half shows afterwards depends on the Date that
 * DateUtils returns.
 */
@Composable
fun SelectDates(
    selectedStartDate: MutableState<Date?>,
    selectedEndDate: MutableState<Date?>
) {
    // The picker dialogs need a Context, so it is captured during composition and used later
    // inside the click handlers.
    val context = LocalContext.current
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column() {
                Text(
                    text = stringResource(R.string.visit_start),
                    color = secondaryText,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )


                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) on both halves splits the row evenly; end padding 8dp here plus
                    // start padding 8dp on the time half leaves a 16dp gap between them.
                    Row(modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                        .myClickable {
                            // Falls back to Date() so the dialog opens on now when nothing is
                            // selected; the fallback is not written into the state, only the
                            // callback writes.
                            DateUtils.showDatePickerDialog(
                                context, selectedStartDate.value ?: Date()
                            ) { date ->
                                selectedStartDate.value = date
                            }
                        },
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_calendar),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.date),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // Reading selectedStartDate.value here subscribes this Text to the
                            // state, so it updates when a picker callback assigns a new Date; null
                            // shows the select label instead.
                            Text(text = selectedStartDate.value?.let {
                                DateUtils.dateFormat.format(it)
                            } ?: stringResource(R.string.select))
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, bottom = 0.dp, end = 16.dp, top = 0.dp)
                            .myClickable {
                                // Same pattern as the date half but through the time picker, and
                                // it writes to the same selectedStartDate rather than a separate
                                // time value.
                                DateUtils.showTimePickerDialog(
                                    context, selectedStartDate.value ?: Date()
                                ) { date ->
                                    selectedStartDate.value = date
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_clock),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.time),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            Text(text = selectedStartDate.value?.let {
                                DateUtils.timeFormat.format(it)
                            } ?: stringResource(R.string.select))
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }

                Text(
                    text = stringResource(R.string.visit_end),
                    color = secondaryText,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Row(modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                        .myClickable {
                            // Identical to the start row except that every read and write goes to
                            // selectedEndDate.
                            DateUtils.showDatePickerDialog(
                                context, selectedEndDate.value ?: Date()
                            ) { date ->
                                selectedEndDate.value = date
                            }
                        },
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_calendar),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.date),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            Text(text = selectedEndDate.value?.let {
                                DateUtils.dateFormat.format(it)
                            } ?: stringResource(R.string.select))
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                    }

                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, bottom = 0.dp, end = 16.dp, top = 0.dp)
                            .myClickable {
                                DateUtils.showTimePickerDialog(
                                    context, selectedEndDate.value ?: Date()
                                ) { date ->
                                    selectedEndDate.value = date
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_clock),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )

                        Column(Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.time),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            Text(text = selectedEndDate.value?.let {
                                DateUtils.timeFormat.format(it)
                            } ?: stringResource(R.string.select))
                        }
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one chip for every PassStatus constant and toggles its membership in selectedStatuses on
 * tap; the list is the only state, so the visible selection is whatever the list contains.
 */
@Composable
internal fun SelectStatuses(
    selectedStatuses: SnapshotStateList<PassStatus>,
) {
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column() {
                Text(
                    text = stringResource(R.string.pass_status),
                    color = secondaryText,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )

                // FlowRow adds 8dp between children and each chip is followed by an 8dp Spacer
                // child, so consecutive chips on a line sit 8 + 8 + 8 = 24dp apart.
                FlowRow(
                    mainAxisSpacing = 8.dp,
                    crossAxisSpacing = 8.dp
                ) {
                    // selected is read once per chip during composition and drives border,
                    // background and text colour; contains on the snapshot list makes the chip
                    // recompose when membership changes.
                    PassStatus.values().forEach { status ->
                        val selected = selectedStatuses.contains(status)
                        // Modifier order matters: the border is drawn outside the clip, the clip
                        // rounds the click indication and the background to 12dp corners, and
                        // padding comes last so it lies inside the tinted area.
                        Text(
                            text = status.toStr(),
                            modifier = Modifier
                                .then(
                                    if (selected) Modifier.border(
                                        1.dp,
                                        greenText,
                                        shape = RoundedCornerShape(12.dp)
                                    ) else Modifier
                                )
                                .clip(RoundedCornerShape(12.dp))
                                .myClickable {
                                    // Re-checks the list at tap time instead of using the captured
                                    // selected value, so the toggle follows the list's current
                                    // content. A status is added only when absent, so no
                                    // duplicates arise here; removing the last one leaves an empty
                                    // list, which the apply button stores as is.
                                    if (selectedStatuses.contains(status)) {
                                        selectedStatuses.remove(status)
                                    } else {
                                        selectedStatuses.add(status)
                                    }
                                }
                                .background(if (selected) Color(0xFFE8F8E2) else grayBackground)
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            color = if (selected) greenText else primaryText
                        )

                        Spacer(Modifier.width(8.dp))
                    }
                }
            }
        }
    }
}

/**
 * Same chip toggle as SelectStatuses, over every PassLifeType constant, writing into
 * selectedDurationTypes.
 */
@Composable
internal fun SelectDurationType(
    selectedDurationTypes: SnapshotStateList<PassLifeType>
) {
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column() {
                Text(
                    text = stringResource(R.string.pass_type),
                    color = secondaryText,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )

                FlowRow(
                    mainAxisSpacing = 8.dp,
                    crossAxisSpacing = 8.dp
                ) {
                    PassLifeType.values().forEach { type ->
                        val selected = selectedDurationTypes.contains(type)
                        Text(
                            text = type.toStr(),
                            modifier = Modifier
                                .then(
                                    if (selected) Modifier.border(
                                        1.dp,
                                        greenText,
                                        shape = RoundedCornerShape(12.dp)
                                    ) else Modifier
                                )
                                .clip(RoundedCornerShape(12.dp))
                                .myClickable {
                                    // Toggles by current membership as in SelectStatuses, so a
                                    // type can never be added twice.
                                    if (selectedDurationTypes.contains(type)) {
                                        selectedDurationTypes.remove(type)
                                    } else {
                                        selectedDurationTypes.add(type)
                                    }
                                }
                                .background(if (selected) Color(0xFFE8F8E2) else grayBackground)
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            color = if (selected) greenText else primaryText
                        )
                        // Adds the same extra 8dp as in SelectStatuses on top of FlowRow's own
                        // spacing.
                        Spacer(Modifier.width(8.dp))
                    }
                }
            }
        }
    }
}

/**
 * Lists the given cabinets, one row with a checkbox each, and adds or removes the tapped cabinet
 * in selectedCabinets. Checked state is derived from the list rather than held separately, so the
 * boxes only redraw on change if the caller passes an observable list such as a SnapshotStateList.
 */
@Composable
internal fun CabinetFilter(selectedCabinets: MutableList<ApiCabinet>, cabinets: List<ApiCabinet>) {
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .fillMaxWidth()
    ) {
        Column(
            Modifier
                .padding(vertical = 8.dp, horizontal = 16.dp)) {
            Text(
                text = stringResource(R.string.cabinet),
                color = secondaryText,
                fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // Only cabinets in this list get a row; a stored selection not among them stays in
            // selectedCabinets and is written back on apply without being shown. Matching relies
            // on ApiCabinet equality between stored entries and this list. An empty list shows
            // just the heading.
            cabinets.forEach { cabinet ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = cabinet.name,
                        color = primaryText,
                        fontSize = 16.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // onCheckedChange ignores the Boolean it receives and toggles by membership,
                    // keeping the list the single source of the checked state.
                    Checkbox(
                        checked = selectedCabinets.contains(cabinet),
                        onCheckedChange = {
                            if (selectedCabinets.contains(cabinet)) {
                                selectedCabinets.remove(cabinet)
                            } else {
                                selectedCabinets.add(cabinet)
                            }
                        }
                    )
                }
            }
        }
    }
}
