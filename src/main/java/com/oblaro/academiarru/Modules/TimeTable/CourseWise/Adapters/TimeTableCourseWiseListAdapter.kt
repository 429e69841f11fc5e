/*
 * Shows each course's name in one row and forwards taps to an OnItemClickListener that the caller
 * sets after construction. The listener is read when the tap happens, so setting it later still
 * reaches rows that already exist. With no listener set, a tap does nothing.
 */
package com.oblaro.academiarru.Modules.TimeTable.CourseWise.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.Models.TimeTableCourseWise_Dto
import com.oblaro.academiarru.databinding.TimetableCoursewiseListItemBinding

/** The student's courses, one row each; a tap reports the row's position in the list given here. */
class TimeTableCourseWiseListAdapter(
    private val mContext: Context,
    private val mDataList: ArrayList<TimeTableCourseWise_Dto>?
) : RecyclerView.Adapter<TimeTableCourseWiseListAdapter.MyViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(TimetableCoursewiseListItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The name is set as it arrives, without ProjectUtils correction.
        holder.binding.tvCourseName.text = mDataList!![position].courseName
    }

    override fun getItemCount(): Int = mDataList?.size ?: 0

    /**
     * The click handler is attached once per holder in init rather than on every bind. It reads
     * the position when the tap happens, so a recycled holder reports the row it shows at that
     * moment.
     */
    inner class MyViewHolder(val binding: TimetableCoursewiseListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener { v ->
                // NO_POSITION while the row is being removed or rebound: the tap is dropped.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(v, bindingAdapterPosition)
                }
            }
        }
    }
}
