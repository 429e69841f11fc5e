/*
 * Feeds a RecyclerView with one timeline row per TimeLineModel in a list. The adapter asks
 * TimelineView for each row's view type from its position and the item count, and inflates one
 * binding per holder. The holder's bind then fills the time range, course, tutor and room text,
 * hides empty fields, and applies a fixed card colour and marker.
 */
package com.oblaro.academiarru.Modules.TimeTable.DayWise.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import com.oblaro.academiarru.Modules.TimeTable.DayWise.Models.TimeLineModel
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.TimetableTimelineItemsBinding
import java.util.ArrayList

class TimelineAdapter(private val mContext: Context, private val mDataList: ArrayList<TimeLineModel?>?) :
    RecyclerView.Adapter<TimelineAdapter.MyViewHolder>() {

    /**
     * The type depends on where the position falls within itemCount, so the timeline library can
     * treat the first and last rows differently from the middle ones.
     */
    override fun getItemViewType(position: Int): Int {
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            TimetableTimelineItemsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list gives an itemCount of 0, so this line is never reached for it. A null entry
        // inside the list throws here.
        holder.bind(mDataList!![position]!!)
    }

    override fun getItemCount(): Int {

        // A null list counts as empty instead of failing.
        return if (mDataList == null)
            0
        else
            mDataList.size
    }

    inner class MyViewHolder(var binding: TimetableTimelineItemsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(timeLineModel: TimeLineModel) {
            // Only startDate is tested, but the range shown is formatted from startDateLong and
            // endDateLong. With no start date, a fixed placeholder range is shown instead.
            if (timeLineModel.startDate.isNotEmpty()) {
                binding.tvDate.text = ProjectUtils.getAcademiaFormatLongTime(timeLineModel.startDateLong,mContext) + " to " + ProjectUtils.getAcademiaFormatLongTime(timeLineModel.endDateLong,mContext)
            } else {
                binding.tvDate.text = "10:00 to 11:00"
            }

            // Rows are recycled, so a view hidden for an earlier item is shown again when there is text
            val courseName = ProjectUtils.getCorrectedString(timeLineModel.message)
            // Comparing with "" while ignoring case is only an emptiness test. An empty title is
            // removed from the layout with GONE.
            if (!courseName.equals("", ignoreCase = true)) {
                binding.tvTitle.setText(courseName)
                binding.tvTitle.setVisibility(View.VISIBLE)
            } else
                binding.tvTitle.setVisibility(View.GONE)

            val tutorName = ProjectUtils.getCorrectedString(timeLineModel.faculty)
            if (!tutorName.equals("", ignoreCase = true)) {
                binding.tvFaculty.setText(tutorName)
                binding.tvFaculty.setVisibility(View.VISIBLE)
            } else
                binding.tvFaculty.setVisibility(View.GONE)

            val room = ProjectUtils.getCorrectedString(timeLineModel.room)
            if (!room.equals("", ignoreCase = true)) {
                binding.tvRoomNo.setText(room)
                binding.tvRoomNo.setVisibility(View.VISIBLE)
            } else
                binding.tvRoomNo.setVisibility(View.GONE)

            // The colour and marker are the same for every row, whatever the item holds.
            binding.cardView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorLightGray))
            binding.timeMarker.setMarker(ContextCompat.getDrawable(mContext,R.drawable.ic_timeline_marker_black),ContextCompat.getColor(mContext,R.color.colorBlue))
        }

    }
}
