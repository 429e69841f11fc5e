/*
 * Binds each session of a list to one row and reads the list only at bind time. The date and both
 * times are formatted from the session's ms values through ProjectUtils with the given context.
 * Faculty and classroom pass through ProjectUtils.getCorrectedString. Rows have no click handling.
 */
package com.oblaro.academiarru.Modules.TimeTable.CourseWise.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models.TimeTableCourseWiseDetails_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimeTableCourseWiseDetailsListItemBinding

/** The sessions of one course: date, time range, faculty and classroom of each. */
class TimeTableCourseWiseDetailListAdapter(
    private val mContext: Context?,
    private val mDataList: ArrayList<TimeTableCourseWiseDetails_Dto>?
) : RecyclerView.Adapter<TimeTableCourseWiseDetailListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Rows inflate from the parent's context with attachToRoot false, since RecyclerView
        // attaches each row itself.
        return MyViewHolder(TimeTableCourseWiseDetailsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list makes getItemCount report 0, so binding never reaches this line in that
        // case.
        val dto = mDataList!![position]
        holder.binding.tvDate.text = ProjectUtils.getAcademiaFormatLongDate(dto.startTimeLong, mContext)
        // The date is taken from the start time alone, so a session that ends on a later day still
        // shows only the start's date.
        holder.binding.tvTime.text = ProjectUtils.getAcademiaFormatLongTime(dto.startTimeLong, mContext) +
                " to " + ProjectUtils.getAcademiaFormatLongTime(dto.endTimeLong, mContext)
        holder.binding.tvFaculty.text = ProjectUtils.getCorrectedString(dto.conductedBy)
        holder.binding.tvClassroom.text = ProjectUtils.getCorrectedString(dto.classroom)
    }

    override fun getItemCount(): Int = mDataList?.size ?: 0

    inner class MyViewHolder(val binding: TimeTableCourseWiseDetailsListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
