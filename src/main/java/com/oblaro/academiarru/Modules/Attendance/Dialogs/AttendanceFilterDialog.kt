package com.oblaro.academiarru.Modules.Attendance.Dialogs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oblaro.academiarru.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AttendanceFilterDialogBinding
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The filter of the section attendance types (complete day, multiple session): a date range. It
 * opens on the range the list shows and returns the ids it was given with the chosen range as an
 * Attendance_Dto under "attendance_result"; Clear returns an empty range, which lifts the filter.
 */
class AttendanceFilterDialog : AppCompatActivity() {
    private lateinit var binding: AttendanceFilterDialogBinding
    private lateinit var dates: DateRange

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceFilterDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        dates = DateRange(this, binding.tvFromDate, binding.tvToDate,
            intent.getStringExtra("fromDate"), intent.getStringExtra("toDate"))
        binding.btnApply.setOnClickListener {
            // An invalid range keeps the dialog open; isValid has already said why.
            if (dates.isValid()) finishWith(dates.from(), dates.to())
        }
        // Clear skips validation; an empty range lifts the filter.
        binding.btnClear.setOnClickListener { finishWith("", "") }
        binding.btnCancel.setOnClickListener { finish() }
    }

    private fun finishWith(startDate: String, endDate: String) {
        val dto = Attendance_Dto()
        dto.programId = intent.getStringExtra("program_id")
        dto.batchId = intent.getStringExtra("batch_id")
        dto.periodId = intent.getStringExtra("period_id")
        // The section id goes back unchanged; this dialog only chooses dates.
        dto.sectionId = intent.getStringExtra("section_id")
        dto.startDate = startDate
        dto.endDate = endDate
        setResult(RESULT_OK, Intent().putExtra("attendance_result", dto))
        finish()
    }
}

/**
 * The from and to fields of the attendance filters. They come in ProjectUtils.FILTER_DATE_FORMAT
 * ("" for none); each opens a date picker and shows, and gives back, its date in the academy's
 * date format.
 */
internal class DateRange(
    private val activity: Activity,
    private val tvFrom: TextView,
    private val tvTo: TextView,
    from: String?,
    to: String?
) {
    /**
     * Locale.ENGLISH makes month and day names parse and format the same in every device language.
     */
    private val format = SimpleDateFormat(ProjectUtils.getAcademiaFormatDate(activity), Locale.ENGLISH)

    init {
        val filterFormat = SimpleDateFormat(ProjectUtils.FILTER_DATE_FORMAT, Locale.ENGLISH)
        // parse gives null for a missing or unreadable date, so the field shows empty.
        tvFrom.text = parse(from, filterFormat)?.let { format.format(it) } ?: ""
        tvTo.text = parse(to, filterFormat)?.let { format.format(it) } ?: ""
        tvFrom.setOnClickListener { pick(tvFrom) }
        tvTo.setOnClickListener { pick(tvTo) }
    }

    private fun parse(text: String?, dateFormat: SimpleDateFormat): Date? = try {
        // null is treated as "", which fails to parse and gives null.
        dateFormat.parse(text ?: "")
    } catch (e: ParseException) {
        null
    }

    /** The picker opens on the field's date, or today for an empty field. */
    private fun pick(field: TextView) {
        val calendar = Calendar.getInstance()
        // An empty or unreadable field leaves the calendar on today.
        parse(field.text.toString(), format)?.let { calendar.time = it }
        DatePickerDialog(activity, { _, year, month, day ->
            calendar.set(year, month, day)
            field.text = format.format(calendar.time)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    /**
     * The field text in the academy's format, or "" when unset.
     */
    fun from(): String = tvFrom.text.toString()

    fun to(): String = tvTo.text.toString()

    /** Both dates or neither, and from not after to; else a message says what is wrong. */
    fun isValid(): Boolean {
        val start = parse(from(), format)
        val end = parse(to(), format)
        // Only one date set is an error; both empty is a valid "no range".
        if ((start == null) != (end == null)) {
            ProjectUtils.showLong(activity, activity.getString(R.string.select_both_dates))
            return false
        }
        // after is strict, so from and to on the same day pass. end is non-null here because of
        // the check above.
        if (start != null && start.after(end)) {
            ProjectUtils.showLong(activity, activity.getString(R.string.from_date_after_to_date))
            return false
        }
        return true
    }
}
