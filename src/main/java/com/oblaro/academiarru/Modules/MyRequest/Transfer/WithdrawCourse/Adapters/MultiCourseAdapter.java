/*
 * Selection lives on the MultiCourse_Dto objects themselves. The constructor sets each item's
 * selected flag from selectedList, getView mirrors that flag onto the check box and writes taps
 * back to it, and getSelectedIds collects the flagged items. Because the flags sit on the caller's
 * objects, the caller's list sees the same ticks.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.Models.MultiCourse_Dto;
import com.oblaro.academiarru.R;

import java.util.ArrayList;

/**
 * The courses to choose from, each with a check box; those already chosen (by id) start ticked.
 * getSelectedIds gives the ticked courses in list order.
 */
public class MultiCourseAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MultiCourse_Dto> list;

    public MultiCourseAdapter(Context context, ArrayList<MultiCourse_Dto> list, ArrayList<MultiCourse_Dto> selectedList) {
        this.context = context;
        this.list = list == null ? new ArrayList<>() : list;
        for (MultiCourse_Dto dto : this.list) {
            boolean chosen = false;
            // With a null selectedList every course ends up unticked.
            if (selectedList != null) {
                for (MultiCourse_Dto selected : selectedList) {
                    // Matches by id across the whole selectedList; for example, list ids 3 and 5
                    // with a selectedList holding id 5 leave 3 unticked and 5 ticked.
                    chosen |= selected.getId() == dto.getId();
                }
            }
            // Writes false as well, clearing any tick an item carried in.
            dto.setSelected(chosen);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MultiCourse_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.multi_select_item, parent, false);
        MultiCourse_Dto dto = list.get(position);
        CheckBox checkBox = view.findViewById(R.id.cbItem);
        // The old listener is detached first: on a recycled row it still points at another course,
        // and setChecked below would otherwise write this row's state into that course.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(dto.getValue());
        checkBox.setChecked(dto.isSelected());
        checkBox.setOnCheckedChangeListener((button, checked) -> dto.setSelected(checked));
        return view;
    }

    /**
     * Returns a new list of the ticked course objects in list order; it is empty when none are
     * ticked.
     */
    public ArrayList<MultiCourse_Dto> getSelectedIds() {
        ArrayList<MultiCourse_Dto> selected = new ArrayList<>();
        for (MultiCourse_Dto dto : list) {
            if (dto.isSelected()) {
                selected.add(dto);
            }
        }
        return selected;
    }
}
