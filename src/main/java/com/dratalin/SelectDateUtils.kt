package com.dratalin

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker
import java.util.Calendar
import java.util.Locale

/**
 * Small date/time picker helper: run a DatePicker dialog, optionally
 * chain a TimePicker dialog once the date is picked, then hand a
 * (year, month, day, hour, minute) tuple to the caller's callback.
 */
class SelectDateUtils {

    /**
     * Both dialogs share it: the date step writes year, month and day here, and the time step
     * reads them back.
     */
    val mSelectCalendar: Calendar by lazy {
        Calendar.getInstance(Locale.getDefault())
    }

    /**
     * Shows a date picker dialog. Once the user picks a date:
     * if [withTime] is true, chains a time picker dialog and dispatches
     * the callback with the picked time; otherwise dispatches with
     * hour=0, minute=0.
     */
    fun showSelectDateDialog(
        context: Context,
        themeResId: Int = 0,
        calendar: Calendar = mSelectCalendar,
        withTime: Boolean = true,
        callback: Function5<Int, Int, Int, Int, Int, Unit>
    ) {
        DatePickerDialog(
            context,
            themeResId,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    // The month is zero-based (January = 0). The time resets to 00:00:00, but
                    // milliseconds are not cleared. This always overwrites mSelectCalendar, even
                    // when another calendar was passed.
                    mSelectCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                    if (!withTime) {
                        // The month is passed on still zero-based, so March arrives as 2.
                        callback.invoke(year, monthOfYear, dayOfMonth, 0, 0)
                    } else {
                        // With the default calendar, its time was just reset above, so the time
                        // dialog opens at 00:00.
                        showSelectTimeDialog(context, themeResId, calendar, callback)
                    }
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE)
        ).show()
    }

    /**
     * Shows a time picker dialog. The date callback receives the full
     * (year, month, day, hour, minute) tuple, reading the year/month/day
     * from this instance's [mSelectCalendar] rather than the passed-in
     * [calendar]. [calendar] seeds the time dialog's initial hour and minute.
     *
     * Does nothing when [context] is null.
     */
    fun showSelectTimeDialog(
        context: Context?,
        themeResId: Int = 0,
        calendar: Calendar = mSelectCalendar,
        callback: Function5<Int, Int, Int, Int, Int, Unit>
    ) {
        if (context == null) return
        // Opens in 24-hour mode, with hour and minute taken from [calendar].
        TimePickerDialog(
            context,
            themeResId,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    mSelectCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    mSelectCalendar.set(Calendar.MINUTE, minute)
                    // Seconds are zeroed; milliseconds keep any earlier value.
                    mSelectCalendar.set(Calendar.SECOND, 0)
                    // If no date step ran first, the date parts are whatever mSelectCalendar
                    // already held, initially the current date.
                    callback.invoke(
                        mSelectCalendar.get(Calendar.YEAR),
                        mSelectCalendar.get(Calendar.MONTH),
                        mSelectCalendar.get(Calendar.DATE),
                        hourOfDay,
                        minute
                    )
                }
            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }
}
