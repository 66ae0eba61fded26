/*
 * Renders the form for adding a trusted person and keeps all of its input in remembered
 * MutableState holders that the top-level composable owns. The top-level composable passes these
 * holders down to child composables, which write straight into them: text fields, date and time
 * pickers, and address and tenant cards that open a bottom sheet. The view model is resolved
 * through Koin and gives back two things: a stream of toast messages and a goBack flag. When
 * goBack turns true, the screen writes a reload flag into the previous back stack entry and
 * navigates up. Each visit bound is one Date that both a date picker and a time picker edit.
 */
package kz.mirevel.bureau.screens.trusted_persons.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import java.util.Date
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.components.InterceptorModalBottomSheet
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel

/**
 * Entry composable for the screen. It owns the form state and wires the view model's toasts and
 * exit signal to the UI and navigation.
 */
@Composable
fun CreateTrustedPersonScreen(navController: NavController) {
    // Captured once per composition so the toast collector and the handler below have an Android
    // Context to show messages with.
    val context = LocalContext.current
    // Resolved through Koin's Compose helper, so recompositions get the same instance for as long
    // as the current ViewModelStoreOwner lives.
    val viewModel = koinViewModel<CreateTrustedPersonViewModel>()

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // only when it leaves. The collect call suspends for that whole time, handling each toast as
    // it arrives.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { toast ->
            toast.handle(context)
        }
    }

    // This branch is composed only on a pass where goBack.value reads true. While it is false, no
    // effect is launched.
    if (viewModel.goBack.value) {
        // The constant key stops recompositions from relaunching the effect while the branch stays
        // composed, so the flag write and navigateUp run once per entry into the branch.
        LaunchedEffect("go_back") {
            // The flag is set on the previous entry before leaving, so the screen underneath can
            // read STATE_RELOAD_TRUSTED_PERSONS when it resumes. If there is no previous entry,
            // the safe calls skip the write and navigateUp still runs.
            navController.previousBackStackEntry?.savedStateHandle?.set(
                NavigationTags.STATE_RELOAD_TRUSTED_PERSONS, true
            )
            // Called after the saved-state write, so the flag is already present when the previous
            // destination comes back to the top.
            navController.navigateUp()
        }
    }

    // remember keeps these holders across recompositions, but not across configuration changes or
    // process recreation. Null means nothing has been chosen or typed yet, and the child
    // composables then show a placeholder or an empty field.
    val selectedAddress = remember { mutableStateOf<ShortAddress?>(null) }
    // Start and end each hold the full moment, date and time together, in one Date, because the
    // date and time pickers below both write to the same holder.
    val selectedStartDate = remember { mutableStateOf<Date?>(null) }
    val selectedEndDate = remember { mutableStateOf<Date?>(null) }
    // Filled from the bottom sheet, which gets this same holder through SheetContent, and shown by
    // SelectTenant.
    val selectedTenant = remember { mutableStateOf<ApiTenant?>(null) }
    // The name parts and the phone stay null until the user first types. After that they hold the
    // text exactly as typed.
    val selectedLastName = remember { mutableStateOf<String?>(null) }
    val selectedFirstName = remember { mutableStateOf<String?>(null) }
    val selectedMiddleName = remember { mutableStateOf<String?>(null) }
    val selectedPhone = remember { mutableStateOf<String?>(null) }

    // The top bar shows the localized title and a back icon supplied by the navController
    // extension.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(id = R.string.trusted_add_title),
                        fontFamily = FontFamily(Font(R.font.necto_sans_regular))
                    )
                },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }

    ) {
        // The sheet lists addresses or tenants; the form holds the pickers, the name and phone
        // fields, the dates and the save button.
        InterceptorModalBottomSheet<SheetAction>(
            sheetContent = { action, onClose ->
                SheetContent(viewModel, selectedAddress, selectedTenant, action, onClose)
            },
            content = { onOpen ->
                CreateTrustedPersonContent(
                    selectedAddress,
                    selectedTenant,
                    selectedLastName,
                    selectedFirstName,
                    selectedMiddleName,
                    selectedPhone,
                    selectedStartDate,
                    selectedEndDate,
                    viewModel,
                    onOpen
                )
            }
        )
    }
}

/**
 * Stacks four single-line text fields that read from and write to the caller's holders. A null
 * value is shown as an empty field. Once the user types, the holder becomes non-null: typing "A"
 * and then deleting it leaves "" in the holder rather than null.
 */
@Composable
fun SelectNameAndPhone(
    selectedLastName: MutableState<String?>, selectedFirstName: MutableState<String?>,
    selectedMiddleName: MutableState<String?>, selectedPhone: MutableState<String?>
) {
    // Clipping comes before background, so the white fill takes the 12dp rounded corners. End
    // padding is 0 so the fields run to the card's right edge.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 0.dp,
                bottom = 16.dp
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Each keystroke replaces the holder's value. Recomposition then feeds that value back
        // into the field, which keeps the field and the state in step.
        TextField(
            value = selectedLastName.value ?: "",
            onValueChange = { text ->
                selectedLastName.value = text
            },
            modifier = Modifier
                .fillMaxWidth(),
            label = { Text(text = stringResource(R.string.last_name), color = secondaryText) },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
            )
        )
        // Same pattern as the last-name field, bound to the first-name holder.
        TextField(
            value = selectedFirstName.value ?: "",
            onValueChange = { text ->
                selectedFirstName.value = text
            },
            modifier = Modifier
                .fillMaxWidth(),
            label = { Text(text = stringResource(R.string.first_name), color = secondaryText) },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
            )
        )
        // Same pattern, bound to the middle-name holder.
        TextField(
            value = selectedMiddleName.value ?: "",
            onValueChange = { text ->
                selectedMiddleName.value = text
            },
            modifier = Modifier
                .fillMaxWidth(),
            label = { Text(text = stringResource(R.string.middle_name), color = secondaryText) },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
            )
        )
        // The phone field uses the same plain TextField as the name fields, so whatever is typed
        // is stored as is.
        TextField(
            value = selectedPhone.value ?: "",
            onValueChange = { text ->
                selectedPhone.value = text
            },
            modifier = Modifier
                .fillMaxWidth(),
            label = { Text(text = stringResource(R.string.phone), color = secondaryText) },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
            )
        )
    }
}

/**
 * Shows a start block and an end block. Each block has a date cell and a time cell, and both cells
 * read and replace the same Date holder. Each picker opens at the holder's current value, or at
 * the current moment if the holder is still null.
 */
@Composable
fun SelectDates(selectedStartDate: MutableState<Date?>, selectedEndDate: MutableState<Date?>) {

    // The picker dialogs in DateUtils take this Context to show themselves.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 0.dp,
                bottom = 16.dp
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Outer row that holds the whole start-and-end column.
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // Caption for the start block, with 8dp of space before its cells.
                Text(
                    text = stringResource(id = R.string.visit_start),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // Date and time cells sit side by side. Both use weight(1f), so each gets half the
                // row's width.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The date cell's end padding and the time cell's start padding add up to a
                    // 16dp gap between the two.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp)
                            .myClickable {
                                // The dialog opens at the chosen start, or at now if none is
                                // chosen. Its callback replaces the whole start Date with the one
                                // the dialog returns.
                                DateUtils.showDatePickerDialog(
                                    context, selectedStartDate.value ?: Date()
                                ) { startDate ->
                                    selectedStartDate.value = startDate
                                }
                            }, verticalAlignment = Alignment.CenterVertically
                    ) {

                        Icon(
                            painter = painterResource(id = R.drawable.ic_calendar),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.date),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // Shows the start formatted with DateUtils.dateFormat, or the
                            // localized "select" text while the start is still null.
                            Text(
                                text = selectedStartDate.value?.let { DateUtils.dateFormat.format(it) }
                                    ?: stringResource(
                                        id = R.string.select
                                    )
                            )
                        }

                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )
                    }

                    // The extra 16dp end padding on the time cell matches the zero end padding of
                    // the card, so the content does not touch the right edge.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, end = 16.dp)
                            .myClickable {
                                // The time dialog writes to the same start holder as the date
                                // dialog. Picking a date and then a time both act on one Date
                                // value.
                                DateUtils.showTimePickerDialog(
                                    context, selectedStartDate.value ?: Date()
                                ) { startDate ->
                                    selectedStartDate.value = startDate
                                }
                            }, verticalAlignment = Alignment.CenterVertically
                    ) {

                        Icon(
                            painter = painterResource(id = R.drawable.ic_clock),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.time),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // Uses DateUtils.timeFormat on the same Date the date cell formats, so
                            // both cells change together whenever either picker writes.
                            Text(
                                text = selectedStartDate.value?.let { DateUtils.timeFormat.format(it) }
                                    ?: stringResource(
                                        id = R.string.select
                                    )
                            )
                        }

                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )
                    }
                }

                // 16dp top padding separates the end block from the start cells above it.
                Text(
                    text = stringResource(id = R.string.visit_end),
                    modifier = Modifier.padding(
                        start = 0.dp, top = 16.dp, end = 0.dp, bottom = 8.dp
                    ),
                    color = secondaryText,
                    fontSize = 12.sp
                )

                // Mirrors the start row but is bound to the end holder throughout.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp)
                            .myClickable {
                                // Seeded from the chosen end, or from now if none. The returned
                                // Date replaces the end value.
                                DateUtils.showDatePickerDialog(
                                    context, selectedEndDate.value ?: Date()
                                ) { endDate ->
                                    selectedEndDate.value = endDate
                                }
                            }, verticalAlignment = Alignment.CenterVertically
                    ) {

                        Icon(
                            painter = painterResource(id = R.drawable.ic_calendar),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.date),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // Shows the end date, or the "select" placeholder while the end is
                            // null.
                            Text(
                                text = selectedEndDate.value?.let { DateUtils.dateFormat.format(it) }
                                    ?: stringResource(
                                        id = R.string.select
                                    )
                            )
                        }

                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )
                    }

                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, end = 16.dp)
                            .myClickable {
                                // The time dialog writes to the same end holder as the end date
                                // dialog.
                                DateUtils.showTimePickerDialog(
                                    context, selectedEndDate.value ?: Date()
                                ) { endDate ->
                                    selectedEndDate.value = endDate
                                }
                            }, verticalAlignment = Alignment.CenterVertically
                    ) {

                        Icon(
                            painter = painterResource(id = R.drawable.ic_clock),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )

                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.time),
                                color = secondaryText,
                                fontSize = 12.sp
                            )
                            // End time shown with timeFormat, falling back to the "select"
                            // placeholder.
                            Text(
                                text = selectedEndDate.value?.let { DateUtils.timeFormat.format(it) }
                                    ?: stringResource(
                                        id = R.string.select
                                    )
                            )
                        }

                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null,
                            modifier = Modifier.padding(8.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A card that shows the chosen tenant's name and calls onClick on any tap. It only reads the
 * holder; whatever sets selected lives outside this function.
 */
@Composable
internal fun SelectTenant(selected: MutableState<ApiTenant?>, onClick: () -> Unit) {
    // The click modifier is on the outer Column, so the whole card, padding included, reacts to
    // taps.
    Column(modifier = Modifier
        .myClickable { onClick() }
        .clip(RoundedCornerShape(12.dp))
        .background(Color.White)
        .padding(16.dp)
        .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.user),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )

                // Falls back to the localized "select" text when nothing is chosen, or when the
                // chosen tenant's name is null.
                Text(
                    text = selected.value?.name ?: stringResource(id = R.string.select)
                )
            }

            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp),
            )
        }
    }

}

/**
 * A card that shows the chosen address name and calls onAddressClick on tap. Unlike SelectTenant,
 * only the inner row takes clicks, so the card's 16dp padding does not respond.
 */
@Composable
internal fun SelectAddress(
    selected: MutableState<ShortAddress?>,
    onAddressClick: () -> Unit
) {

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The click modifier comes before the top padding, so the 8dp strip above the label still
        // belongs to the clickable row.
        Row(
            modifier = Modifier
                .myClickable { onAddressClick() }
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.address),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // Shows the selected address's name, or the "select" placeholder when nothing is
                // selected or the name is null.
                Text(
                    text = selected.value?.name?: stringResource(id = R.string.select)
                )
            }

            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp),
            )
        }
    }
}
