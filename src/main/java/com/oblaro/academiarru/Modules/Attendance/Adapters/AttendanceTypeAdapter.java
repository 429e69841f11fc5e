/*
 * Binds AttendanceType_Dto rows to attendance_type_item views. Each ViewHolder looks up its four
 * text views once and keeps them. onBindViewHolder picks the title, then writes the faculty, the
 * count and the share. Taps are wired once per holder in its constructor and reach the listener
 * stored by setOnItemClickListener, with the position the holder has at tap time.
 */
package com.oblaro.academiarru.Modules.Attendance.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Interfaces.OnItemClickListener;
import com.oblaro.academiarru.Modules.Attendance.Models.AttendanceType_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The attendance summary rows: the course (course level) or "program - section", the faculty,
 * present/total and the present share. A tap reports the row's position in the given list.
 */
public class AttendanceTypeAdapter extends RecyclerView.Adapter<AttendanceTypeAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept as given; a null list counts as empty in getItemCount.
     */
    private ArrayList<AttendanceType_Dto> attendanceList;
    /**
     * Null until set and checked on every tap, so taps before then do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public AttendanceTypeAdapter(Context context, ArrayList<AttendanceType_Dto> attendanceList) {
        this.mContext = context;
        this.attendanceList = attendanceList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.attendance_type_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttendanceType_Dto dto = attendanceList.get(position);
        // An empty course name falls back to program and section, so program "Science" and section
        // "B" show as "Science - B".
        String courseName = ProjectUtils.getCorrectedString(dto.getCourseName());
        holder.tvTitle.setText(!courseName.isEmpty() ? courseName
                : ProjectUtils.getCorrectedString(dto.getProgramName()) + " - "
                + ProjectUtils.getCorrectedString(dto.getSectionCode()));
        holder.tvFacultyName.setText(ProjectUtils.getCorrectedString(dto.getFacultyName()));
        // For example, 18 and 20 show as "18/20". The next line turns the same pair into 18 * 100f
        // / 20 = 90.0, shown as "90.0%". The 100f makes it a float division, and Locale.ENGLISH
        // keeps the dot as the decimal sign.
        holder.tvAttendanceCount.setText(dto.getPresentRecords() + "/" + dto.getTotalRecords());
        // No classes yet: no share to show.
        holder.tvPercentage.setText(dto.getTotalRecords() == 0 ? "-"
                : String.format(Locale.ENGLISH, "%.1f%%", dto.getPresentRecords() * 100f / dto.getTotalRecords()));
    }

    @Override
    public int getItemCount() {
        return attendanceList != null ? attendanceList.size() : 0;
    }

    /**
     * Not static, so the click handler can read the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvFacultyName;
        TextView tvAttendanceCount;
        TextView tvPercentage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvFacultyName = itemView.findViewById(R.id.tvFacultyName);
            tvAttendanceCount = itemView.findViewById(R.id.tvAttendanceCount);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            itemView.setOnClickListener(view -> {
                // Read when tapped rather than when bound, so a recycled holder reports the row it
                // shows now.
                int position = getAdapterPosition();
                // NO_POSITION while the row is being removed or rebound: the tap is dropped.
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(view, position);
                }
            });
        }
    }
}
