package com.oblaro.academiarru.Modules.Attendance.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblaro.academiarru.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The month grid of the attendance details: blank cells up to the weekday of the 1st, then one
 * cell per day, painted by that day's records ({attendanceDate "yyyy-MM-dd", attendanceStatus}):
 * all present, none present but some absent, none present or absent (leave and the like), or a
 * mix of present and not present. Types with several records a day (sessions, courses) also show
 * present/records of the day.
 */
public class MultipleCalendarAdapter extends BaseAdapter {

    private Context mContext;
    private String attendanceType;
    /** The date of each cell, "yyyy-MM-dd"; "" for the blank cells. */
    private List<String> days = new ArrayList<>();
    /** The statuses of each day's records, by date. */
    private Map<String, List<String>> statuses = new HashMap<>();
    private int selectedPosition = -1;
    private View selectedView;

    public MultipleCalendarAdapter(Context context, GregorianCalendar month, List<JSONObject> attendanceList,
                                   String attendanceType) {
        this.mContext = context;
        this.attendanceType = attendanceType;
        // A copy: the screen moves its calendar to the next month before the new rows come.
        GregorianCalendar day = (GregorianCalendar) month.clone();
        // Counting starts at the 1st, whatever day the given calendar was on.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // E.g. a month starting on Wednesday (4) with Sunday (1) first gives (4-1+7)%7 = 3 blanks.
        // With Monday (2) first, a Sunday 1st gives (1-2+7)%7 = 6. The +7 keeps it non-negative.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            days.add("");
        }
        // The pattern and locale must give the same strings as the rows' attendanceDate, or no day
        // finds its records.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // 28 to 31, taken from the 1st. d never passes it, so the month never rolls over.
        int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= lastDay; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            days.add(format.format(day.getTime()));
        }
        if (attendanceList != null) {
            for (JSONObject row : attendanceList) {
                String date = row.optString("attendanceDate");
                // Every record is kept, duplicates too, and each counts toward the day's share.
                // Dates outside the month have no cell and never show.
                if (!statuses.containsKey(date)) {
                    statuses.put(date, new ArrayList<>());
                }
                statuses.get(date).add(row.optString("attendanceStatus"));
            }
        }
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public String getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Blank cells are disabled, so the grid must ask isEnabled for each one.
        return false;
    }

    /** Blank cells can't be tapped. */
    @Override
    public boolean isEnabled(int position) {
        return !days.get(position).isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
        }
        View llDay = convertView.findViewById(R.id.llDay);
        TextView tvDay = convertView.findViewById(R.id.tvDay);
        TextView tvSessions = convertView.findViewById(R.id.tvSessions);
        String date = days.get(position);
        List<String> dayStatuses = statuses.get(date);
        // The "dd" part with its leading zero dropped: "05" shows as "5".
        tvDay.setText(date.isEmpty() ? "" : String.valueOf(Integer.parseInt(date.substring(8))));
        // 0 is transparent. It also resets a reused cell that was painted for another day.
        llDay.setBackgroundColor(dayStatuses == null ? 0 : ContextCompat.getColor(mContext, colorOf(dayStatuses)));
        int present = dayStatuses == null ? 0 : count(dayStatuses, "Present");
        // COMPLETE_DAY has one record a day, so the count is hidden.
        if (dayStatuses != null && !"COMPLETE_DAY".equals(attendanceType)) {
            // E.g. 2 present of 3 records shows "2/3".
            tvSessions.setText(present + "/" + dayStatuses.size());
            tvSessions.setVisibility(View.VISIBLE);
        } else {
            tvSessions.setVisibility(View.GONE);
        }
        // The mark follows the position, not the reused view, so recycling doesn't move it.
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }

    private static int colorOf(List<String> dayStatuses) {
        // [Present, Present] is present and [Present, Absent] partial. [Absent, Leave] is absent
        // and [Leave] other. A day's list is never empty, since it is only made for a record.
        int present = count(dayStatuses, "Present");
        if (present == dayStatuses.size()) {
            return R.color.colorPresent;
        } else if (present > 0) {
            return R.color.colorPartial;
        } else if (count(dayStatuses, "Absent") > 0) {
            return R.color.colorAbsent;
        }
        return R.color.colorOther;
    }

    private static int count(List<String> dayStatuses, String status) {
        int count = 0;
        for (String s : dayStatuses) {
            // Case is ignored: "present" and "PRESENT" both count.
            if (s.equalsIgnoreCase(status)) count++;
        }
        return count;
    }

    /** Marks the tapped day, unmarking the one marked before. */
    public void setSelected(View view, int position) {
        // The old view is unmarked directly, without a rebind of the grid.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedPosition = position;
        selectedView = view;
        view.setSelected(true);
    }
}
