/*
 * Binds the student's MyCommunity_Dto list to RecyclerView rows, one row per entry in list order.
 * Each row shows the community name and a date text built from the joining and exit timestamps
 * through ProjectUtils. A tap forwards the view and its adapter position to the listener given to
 * setOnItemClickListener.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.MyCommunity_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.CommunityListItemBinding

/** The student's communities, one row each: the name and the joining date (to the exit date, once left). */
class MyCommunityAdapter(
    private val mContext: Context,
    private val mDataList: ArrayList<MyCommunity_Dto>
) : RecyclerView.Adapter<MyCommunityAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(CommunityListItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val community = mDataList[position]
        holder.binding.tvCommunityName.text = community.communityName
        // A zero timestamp means no date: joining 0 shows "-"; with a joining date and exit 0 only
        // the joining date appears; with both set the text reads joining date, " - ", exit date.
        var dates = if (community.joiningDate != 0L) ProjectUtils.getAcademiaFormatLongDate(community.joiningDate, mContext) else "-"
        if (community.exitDate != 0L) {
            dates += " - " + ProjectUtils.getAcademiaFormatLongDate(community.exitDate, mContext)
        }
        holder.binding.tvDates.text = dates
    }

    override fun getItemCount(): Int = mDataList.size

    inner class MyViewHolder(val binding: CommunityListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(v, bindingAdapterPosition)
                }
            }
        }
    }
}
