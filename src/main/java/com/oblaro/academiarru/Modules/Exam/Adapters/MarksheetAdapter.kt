/*
 * Adapter that binds each Marksheet_Dto to one gradebook row, showing its document, program, batch
 * and period names. A tap passes the row's current adapter position to the listener the screen
 * sets, and the screen looks that position up in its own list.
 */
package com.oblaro.academiarru.Modules.Exam.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.Exam.Models.Marksheet_Dto
import com.oblaro.academiarru.databinding.ExamGradebookItemBinding

/**
 * The student's report documents, one row each (name, program, batch and period); a tap reports the
 * row's position in the list given here.
 */
class MarksheetAdapter(
    private val mContext: Context?,
    private val mDataList: ArrayList<Marksheet_Dto>?
) : RecyclerView.Adapter<MarksheetAdapter.MyViewHolder>() {

    /**
     * Optional. Taps before it is set, or with none set, do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Falls back to the parent's context when the adapter was given none.
        return MyViewHolder(ExamGradebookItemBinding.inflate(LayoutInflater.from(mContext ?: parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so RecyclerView never binds a row while
        // mDataList is null.
        val dto = mDataList!![position]
        holder.binding.tvDocumentName.text = dto.documentName
        holder.binding.tvProgramName.text = dto.programName
        holder.binding.tvBatchName.text = dto.batchName
        holder.binding.tvPeriodName.text = dto.periodName
    }

    override fun getItemCount(): Int = mDataList?.size ?: 0

    /**
     * Inner so the click handler can reach the adapter's listener. The listener is read at tap
     * time, so setting it after rows exist still takes effect.
     */
    inner class MyViewHolder(val binding: ExamGradebookItemBinding) : RecyclerView.ViewHolder(binding.root) {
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
