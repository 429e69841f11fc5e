/*
 * Binds the dashboard tiles from a list of ModuleData to dashboard_item rows. onBindViewHolder
 * reads each tile's colour, icon and title at its position. Each ViewHolder attaches one click
 * listener at creation, which reads the adapter's current listener and the row's position at tap
 * time. A caller that changes the list must notify the adapter, because the list is held by
 * reference.
 */
package com.oblaro.academiarru.Modules.Dashboard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Interfaces.OnItemClickListener;
import com.oblaro.academiarru.Modules.Dashboard.Models.ModuleData;
import com.oblaro.academiarru.R;

import java.util.ArrayList;

/**
 * The dashboard's module tiles: each row is painted in the module colour and shows its icon and
 * title. A tap reports the row's position, which indexes the list given here.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    /**
     * Used to inflate each row.
     */
    private Context mContext;
    /**
     * This is the caller's own list, not a copy. Positions reported on click index into it.
     */
    private ArrayList<ModuleData> moduleList;
    /**
     * Null until setOnItemClickListener is called. Until then, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public DashboardAdapter(Context context, ArrayList<ModuleData> moduleList) {
        this.mContext = context;
        this.moduleList = moduleList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModuleData moduleData = moduleList.get(position);
        // getColor is used as a colour value, not a resource id, so it must already be resolved.
        // DashboardSort resolves its colours with ContextCompat.
        holder.itemView.setBackgroundColor(moduleData.getColor());
        // getIcon is a drawable resource id.
        holder.ivModuleIcon.setImageResource(moduleData.getIcon());
        holder.tvModuleTitle.setText(moduleData.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty dashboard instead of failing.
        return moduleList != null ? moduleList.size() : 0;
    }

    /**
     * An inner class, so each tap reads the adapter's listener as it is at that moment. A listener
     * set after the rows were bound still receives taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivModuleIcon;
        TextView tvModuleTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivModuleIcon = itemView.findViewById(R.id.ivModuleIcon);
            tvModuleTitle = itemView.findViewById(R.id.tvModuleTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not when the row was created, so
                    // a recycled row reports its current position.
                    int position = getAdapterPosition();
                    // NO_POSITION while the row is being removed or rebound: the tap is dropped.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }
}
