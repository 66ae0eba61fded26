/*
 * Builds the visit date and time card of the pass form. It has one date and time row for the start
 * and, only for the period life type, a second row for the end. Each row pairs two picker cells
 * that read the same caller state and write the picked Date back into it.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils

/**
 * The visit start, and for a period pass the visit end, each as a date and a time picked with the
 * DateUtils dialogs. Both pickers of one row write the same Date in the caller's state.
 */
@Composable
fun SelectDates(
    startDate: MutableState<Date?>,
    endDate: MutableState<Date?>,
    selectedPassType: MutableState<PassLifeType?>,
) {
    // The card has padding on the start, top and bottom only; the time cell adds its own 16 dp at
    // the end.
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        DateTimeRow(stringResource(R.string.visit_start), startDate)
        // Only a period pass needs an end.
        if (selectedPassType.value == PassLifeType.period) {
            // The top padding goes to the end row's title, which separates it from the start row.
            DateTimeRow(stringResource(R.string.visit_end), endDate, Modifier.padding(top = 16.dp))
        }
    }
}

/**
 * Emits a title and a row straight into the caller's Column, with no container of its own;
 * modifier is applied to the title only.
 */
@Composable
private fun DateTimeRow(title: String, state: MutableState<Date?>, modifier: Modifier = Modifier) {
    // The context is read here during composition, because a composition local cannot be read
    // inside the click lambdas that open the dialogs.
    val context = LocalContext.current
    Text(
        text = title,
        color = secondaryText,
        fontSize = 12.sp,
        modifier = modifier.padding(bottom = 8.dp)
    )
    // Both cells take weight 1f, so they split the width equally. They show the same Date, the
    // date through dateFormat and the time through timeFormat.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With nothing chosen yet, each picker opens at the current moment.
        PickerCell(
            icon = R.drawable.ic_calendar,
            title = stringResource(R.string.date),
            value = state.value?.let { DateUtils.dateFormat.format(it) },
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
            onClick = {
                DateUtils.showDatePickerDialog(context, state.value ?: Date()) { state.value = it }
            }
        )
        PickerCell(
            icon = R.drawable.ic_clock,
            title = stringResource(R.string.time),
            value = state.value?.let { DateUtils.timeFormat.format(it) },
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp, end = 16.dp),
            onClick = {
                DateUtils.showTimePickerDialog(context, state.value ?: Date()) { state.value = it }
            }
        )
    }
}

/**
 * One tappable picker cell: an icon, a small title over the value (or the "select" prompt while
 * value is null), and an arrow.
 */
@Composable
private fun PickerCell(icon: Int, title: String, value: String?, modifier: Modifier, onClick: () -> Unit) {
    // The click modifier follows the caller's weight and padding, so that padding lies outside the
    // tappable area.
    Row(
        modifier = modifier.myClickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.padding(8.dp)
        )
        // The text column takes the spare width, which keeps the arrow at the end.
        Column(Modifier.weight(1f)) {
            Text(text = title, color = secondaryText, fontSize = 12.sp)
            Text(text = value ?: stringResource(R.string.select))
        }
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_left),
            contentDescription = null,
            modifier = Modifier.padding(8.dp)
        )
    }
}
