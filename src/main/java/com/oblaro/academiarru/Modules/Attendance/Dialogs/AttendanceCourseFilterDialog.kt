/*
 * Edits the course-level attendance filter: a course or all courses, a whole-number
 * present-percentage range, and a date range. onCreate fills the date and percentage fields from
 * the intent extras and shows a spinner holding only "all courses". It then requests the course
 * rows from the server. When the answer arrives, onTaskComplete appends the rows to courses and
 * rebuilds the spinner. Apply checks the percentages first and the dates second, then sends the
 * selection back through finishWith. The spinner position and the courses list must stay aligned:
 * position 0 is "all courses", and position i + 1 is row i.
 */
package com.oblaro.academiarru.Modules.Attendance.Dialogs

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiarru.Modules.Attendance.Models.Attendance_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AttendanceCourseFilterDialogBinding
import org.json.JSONException
import org.json.JSONObject

/**
 * The filter of the course-level attendance: a course (or all), a present-percentage range and a
 * date range. The courses are the student's course rows of the batch, unfiltered. It opens on the
 * values the list uses and returns the choice as an Attendance_Dto under "attendance_result";
 * Clear returns all courses, 0 to 100 and no dates.
 */
class AttendanceCourseFilterDialog : AppCompatActivity(), AsyncTaskCompleteListener {
    private lateinit var binding: AttendanceCourseFilterDialogBinding
    private lateinit var dates: DateRange
    /** The course rows ({courseId, courseName, courseVariantId}); spinner position i + 1 is row i. */
    private val courses = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AttendanceCourseFilterDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Fills both date fields from the "fromDate" and "toDate" extras and attaches the pickers.
        // Apply later reads and checks the dates through this object.
        dates = DateRange(this, binding.tvFromDate, binding.tvToDate,
            intent.getStringExtra("fromDate"), intent.getStringExtra("toDate"))
        binding.etPercentageFrom.setText(intent.getStringExtra("percentage_from"))
        binding.etPercentageTo.setText(intent.getStringExtra("percentage_to"))
        // courses is still empty here, so the spinner shows only "all courses". onTaskComplete
        // calls this again once the rows arrive.
        showCourses()
        // Sends program, batch and period from the extras, then fixed values: empty strings, "0",
        // "100", and empty strings again. "0" and "100" are the same bounds that Clear returns.
        OptimizedServerCallAsyncTask(this, this, "attendanceSummaryCourseLevel").execute(
            intent.getStringExtra("program_id"), intent.getStringExtra("batch_id"),
            intent.getStringExtra("period_id"), "", "", "0", "100", "", ""
        )
        binding.btnApply.setOnClickListener { apply() }
        // Clear skips validation entirely. A null course gives empty course ids, and the dates are
        // returned as "".
        binding.btnClear.setOnClickListener { finishWith(null, "0", "100", "", "") }
        // Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // "attendance_result".
        binding.btnCancel.setOnClickListener { finish() }
    }

    private fun showCourses() {
        val names = ArrayList<String>()
        names.add(getString(R.string.all_courses))
        courses.forEach { names.add(it.optString("courseName")) }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spCourse.adapter = adapter
        // indexOfFirst gives -1 when no row's courseId matches the extra, and also while courses
        // is empty. The selection then becomes 0, which is "all courses". A match at row 2 selects
        // position 3.
        val chosen = courses.indexOfFirst { it.optString("courseId") == intent.getStringExtra("course_code_id") }
        binding.spCourse.setSelection(chosen + 1)
    }

    /** A failed call leaves only "all courses". */
    override fun onTaskComplete(result: HashMap<String, String>?) {
        // A null result, or one without "returnResponse", returns before showCourses and leaves
        // the spinner unchanged.
        val response = result?.get("returnResponse") ?: return
        try {
            val json = JSONObject(response)
            // The array is read from "whatever" if that key is present, otherwise from "rows". If
            // neither holds an array, no rows are added.
            val rows = if (json.has("whatever")) json.optJSONArray("whatever") else json.optJSONArray("rows")
            // Rows are appended in the answer's order, which fixes their spinner positions.
            for (i in 0 until (rows?.length() ?: 0)) {
                courses.add(rows!!.getJSONObject(i))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Rebuilding the adapter also reapplies the preselection from "course_code_id", now that
        // the rows can match.
        showCourses()
    }

    /** Percentages are whole numbers, 0 <= from <= to <= 100. */
    private fun apply() {
        // toIntOrNull gives null for empty or non-integer text such as "50.5", and null fails the
        // check below. Leading zeros are accepted: " 050 " becomes 50.
        val from = binding.etPercentageFrom.text.toString().trim().toIntOrNull()
        val to = binding.etPercentageTo.text.toString().trim().toIntOrNull()
        // Example: 40 to 30 is rejected because from > to. 0 to 100 and 60 to 60 are accepted.
        if (from == null || to == null || from < 0 || to > 100 || from > to) {
            ProjectUtils.showLong(this, getString(R.string.invalid_percentage_range))
            return
        }
        // isValid shows its own message when it fails, so nothing more is needed here.
        if (!dates.isValid()) return
        // Position 0 means no course. Position 3 returns courses[2].
        val position = binding.spCourse.selectedItemPosition
        finishWith(if (position > 0) courses[position - 1] else null, from.toString(), to.toString(),
            dates.from(), dates.to())
    }

    /**
     * Shared by Apply and Clear. Each call finishes the screen with RESULT_OK.
     */
    private fun finishWith(course: JSONObject?, from: String, to: String, startDate: String, endDate: String) {
        val dto = Attendance_Dto()
        // The program, batch and period ids pass through unchanged from the extras, and are null
        // when an extra is absent.
        dto.programId = intent.getStringExtra("program_id")
        dto.batchId = intent.getStringExtra("batch_id")
        dto.periodId = intent.getStringExtra("period_id")
        // With no course, both courseCodeId and courseVariantId become "".
        dto.courseCodeId = course?.optString("courseId") ?: ""
        dto.courseVariantId = course?.optString("courseVariantId") ?: ""
        dto.percentageFrom = from
        dto.percentageTo = to
        dto.startDate = startDate
        dto.endDate = endDate
        // Attendance_Dto is Serializable, so it can be carried as an intent extra.
        setResult(RESULT_OK, Intent().putExtra("attendance_result", dto))
        finish()
    }
}
