/*
 * Binds the student's MyService_Dto list to RecyclerView rows in list order. Each row shows the
 * service name and a start-to-end date text built through ProjectUtils. A tap is passed on to the
 * listener given to setOnItemClickListener.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Interfaces.OnItemClickListener
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.Models.MyService_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.MyServiceItemBinding

/** The student's services, one row each (name and dates); a tap reports the row's position. */
class MyServicesAdapter(
    private val mContext: Context,
    private val mDataList: ArrayList<MyService_Dto>
) : RecyclerView.Adapter<MyServicesAdapter.MyViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(MyServiceItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val service = mDataList[position]
        holder.binding.tvServiceName.text = service.serviceName
        // Start and end are each formatted by ProjectUtils and joined with " - ", giving "<start>
        // - <end>" on every row.
        holder.binding.tvServiceDate.text = ProjectUtils.getAcademiaFormatLongDate(service.startDate, mContext) +
                " - " + ProjectUtils.getAcademiaFormatLongDate(service.endDate, mContext)
    }

    override fun getItemCount(): Int = mDataList.size

    inner class MyViewHolder(val binding: MyServiceItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener?.onItemClick(v, bindingAdapterPosition)
                }
            }
        }
    }
}
