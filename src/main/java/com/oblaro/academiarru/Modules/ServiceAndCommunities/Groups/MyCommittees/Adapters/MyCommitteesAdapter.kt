/*
 * A RecyclerView adapter that binds each MyCommittee_Dto's name and code, both passed through
 * ProjectUtils.getCorrectedString, into a CommitteeListItemBinding row. Clicks go through one
 * nullable OnItemClickListener that the screen sets after construction, and each holder reports
 * its current adapter position to it.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.MyCommittee_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommitteeListItemBinding

/** The student's committees, one row each: the name and the code. */
class MyCommitteesAdapter(
    private val mContext: Context,
    private val mDataList: ArrayList<MyCommittee_Dto>
) : RecyclerView.Adapter<MyCommitteesAdapter.MyViewHolder>() {

    /**
     * Null until setOnItemClickListener runs; the safe call drops taps made before that.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(CommitteeListItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val committee = mDataList[position]
        holder.binding.tvCommitteeName.text = ProjectUtils.getCorrectedString(committee.committeeName)
        holder.binding.tvCommitteeCode.text = ProjectUtils.getCorrectedString(committee.committeeCode)
    }

    override fun getItemCount(): Int = mDataList.size

    inner class MyViewHolder(val binding: CommitteeListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Installed once per holder rather than on every bind. The position is read at tap
            // time, so a moved row reports where it is now, and NO_POSITION, meaning the holder
            // has no current item, is ignored.
            binding.root.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(v, bindingAdapterPosition)
                }
            }
        }
    }
}
