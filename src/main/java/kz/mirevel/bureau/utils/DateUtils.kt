/*
 * Shared date formats, plus helpers that compare calendar days or let the user change only the day
 * or only the time of a Date through the platform picker dialogs. Each picker edits a Calendar set
 * to the given date and passes the changed time to onSelected.
 */
package kz.mirevel.bureau.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /** The pattern of the API's dates, as the models' @JsonFormat declare it. */
    val apiDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * The display formats take the device locale at the moment this object is first used.
     */
    val dateTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun isSameDay(a: Date, b: Date): Boolean {
        val first = Calendar.getInstance().apply { time = a }
        val second = Calendar.getInstance().apply { time = b }
        // Compares year and day of year in the default time zone. So 23:00 on 31 December and
        // 01:00 on 1 January of the next year differ, while 00:01 and 23:59 of one day match.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    /** Picks a day; the time of date is kept. */
    fun showDatePickerDialog(context: Context, date: Date, onSelected: (Date) -> Unit) {
        val calendar = Calendar.getInstance().apply { time = date }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onSelected(calendar.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Picks a time of day; the day of date is kept. */
    fun showTimePickerDialog(context: Context, date: Date, onSelected: (Date) -> Unit) {
        val calendar = Calendar.getInstance().apply { time = date }
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            onSelected(calendar.time)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }
}
