/*
 * Fills one AssignmentCourseItemBinding per row with the course and assignment names of the
 * Assignment_Dto at that position. Each holder installs a single click handler on its root when it
 * is created. That handler reads the holder's current position when tapped and hands it to the
 * listener stored through setOnItemClickListener.
 */
package com.oblaro.academiarru.Modules.Assignments.Assignment.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.Assignment_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.AssignmentCourseItemBinding

/** The student's assignments, one row each (course and assignment name); a tap reports the row's position. */
class AssignmentCourseAdapter(
    private val mContext: Context,
    private val mDataList: ArrayList<Assignment_Dto>?
) : RecyclerView.Adapter<AssignmentCourseAdapter.MyViewHolder>() {

    /**
     * Null until setOnItemClickListener is called. The holders read it at tap time, so setting it
     * after rows are shown still takes effect, and taps before then are dropped.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(AssignmentCourseItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! holds because getItemCount gives 0 for a null list.
        val dto = mDataList!![position]
        holder.binding.tvCourseName.text = ProjectUtils.getCorrectedString(dto.courseName)
        holder.binding.tvAssignmentName.text = ProjectUtils.getCorrectedString(dto.assignmentName)
    }

    override fun getItemCount(): Int = mDataList?.size ?: 0

    /**
     * Inner so that the click handler can reach the adapter's onItemClickListener.
     */
    inner class MyViewHolder(val binding: AssignmentCourseItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Set once per holder, not per bind. The position is read at tap time, so a recycled
            // holder reports the row it now shows, and NO_POSITION drops the tap.
            binding.root.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(v, bindingAdapterPosition)
                }
            }
        }
    }
}
