/*
 * Feeds a list of student JSONObjects to a list view, one switch_student_item row each with two
 * text lines. getView reuses a recycled row when given one and overwrites both lines. getItem
 * returns the JSONObject itself, so the caller can read the tapped student's fields.
 */
package com.oblaro.academiarru.Modules.Dashboard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The parent's children in the switch-student dialog: each row shows the student's name and,
 * below it, the program.
 */
public class SwitchStudentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JSONObject> studentList;

    public SwitchStudentAdapter(Context context, ArrayList<JSONObject> studentList) {
        this.mContext = context;
        this.studentList = studentList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the other methods are never called with a position.
        return studentList != null ? studentList.size() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not the student.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_student_item, parent, false);
        }
        JSONObject student = studentList.get(position);
        TextView tvStudentName = convertView.findViewById(R.id.tvStudentName);
        TextView tvProgramName = convertView.findViewById(R.id.tvProgramName);
        // optString gives "" for a missing "studentName" or "programName". Both views are set on
        // every bind, so a reused row never keeps an old name.
        tvStudentName.setText(student.optString("studentName"));
        tvProgramName.setText(student.optString("programName"));
        return convertView;
    }
}
