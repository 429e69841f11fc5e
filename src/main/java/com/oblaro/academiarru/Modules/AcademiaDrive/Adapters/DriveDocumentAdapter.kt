/*
 * Binds each DriveFile_Dto to a grid cell. onCreateViewHolder inflates a DriveDocumentItemBinding
 * into the parent without attaching it. onBindViewHolder reads the row at the position and fills
 * the cell's label and icon. getItemCount sizes the grid from the same list.
 */
package com.oblaro.academiarru.Modules.AcademiaDrive.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblaro.academiarru.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.databinding.DriveDocumentItemBinding

/**
 * The drive's documents as grid cells: the icon of the document's type and its name. Taps are
 * caught on the grid by RecyclerItemClickListener.
 */
class DriveDocumentAdapter(
    private val mContext: Context?,
    private val mDataList: ArrayList<DriveFile_Dto>?
) : RecyclerView.Adapter<DriveDocumentAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(DriveDocumentItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! holds for RecyclerView's binds, since getItemCount gives 0 for a null list and no
        // position is bound then.
        val document = mDataList!![position]
        val name = ProjectUtils.getCorrectedString(document.imageName)
        holder.binding.tvDocumentName.text = name
        // showDocIcon gets the corrected name and the corrected type joined by a dot, in the form
        // "name.type", while the label shows the name alone.
        holder.binding.ivDocumentIcon.setImageResource(
            ProjectUtils.showDocIcon(name + "." + ProjectUtils.getCorrectedString(document.fileType)))
    }

    /**
     * A null list counts as empty, so the grid shows no cells.
     */
    override fun getItemCount(): Int = mDataList?.size ?: 0

    class MyViewHolder(val binding: DriveDocumentItemBinding) : RecyclerView.ViewHolder(binding.root)
}
