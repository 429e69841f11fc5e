/*
 * Adapter that binds each MyRequest_Dto to a list row showing the request type, number, assignee,
 * status and date. Every text passes through getCorrectedString before it is shown. The date shows
 * formatted milliseconds when the request has them, otherwise the server's raw date text. Views
 * are looked up once per holder and reused as rows recycle.
 */
package com.oblaro.academiarru.Modules.MyRequest.Main.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Modules.MyRequest.Main.Models.MyRequest_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The request list's rows: the request type, its number, the assignee ("-" when none), the status
 * and the request date in the academy's date format.
 */
public class MyRequestAdapter extends RecyclerView.Adapter<MyRequestAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<MyRequest_Dto> myRequestList;

    public MyRequestAdapter(Context context, ArrayList<MyRequest_Dto> myRequestList) {
        this.mContext = context;
        this.myRequestList = myRequestList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.myrequest_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyRequest_Dto dto = myRequestList.get(position);
        holder.tvRequestType.setText(ProjectUtils.getCorrectedString(dto.getREQUEST_TYPE()));
        holder.tvRequestId.setText(ProjectUtils.getCorrectedString(dto.getREQUEST_ID()));
        String assignee = ProjectUtils.getCorrectedString(dto.getREQUEST_ASSIGNED_TO());
        // An empty corrected assignee shows "-", so the row never shows a blank gap.
        holder.tvAssignedTo.setText(assignee.isEmpty() ? "-" : assignee);
        holder.tvStatus.setText(ProjectUtils.getCorrectedString(dto.getSERVICE_REQUEST_STATUS()));
        // Only a positive millisecond value is formatted in the academy's date format. Zero or
        // less falls back to the REQUEST_DATE text as it came.
        long date = dto.getRequestDateMillis();
        holder.tvRequestDate.setText(date > 0 ? ProjectUtils.getAcademiaFormatLongDate(date, mContext)
                : ProjectUtils.getCorrectedString(dto.getREQUEST_DATE()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so onBindViewHolder is never reached with it.
        return myRequestList != null ? myRequestList.size() : 0;
    }

    /**
     * Static, since rows need only their views. The findViewById lookups run once per holder, not
     * on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRequestType;
        final TextView tvRequestId;
        final TextView tvAssignedTo;
        final TextView tvStatus;
        final TextView tvRequestDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRequestType = itemView.findViewById(R.id.tvRequestType);
            tvRequestId = itemView.findViewById(R.id.tvRequestId);
            tvAssignedTo = itemView.findViewById(R.id.tvAssignedTo);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvRequestDate = itemView.findViewById(R.id.tvRequestDate);
        }
    }
}
