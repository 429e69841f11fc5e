package com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.Models.ProgramBatch_Dto;

import java.util.ArrayList;

/** A drop-down list of the student's programs (with their batch and section), each shown by the program's name. */
public class STProgramBatchAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ProgramBatch_Dto> list;

    public STProgramBatchAdapter(Context context, ArrayList<ProgramBatch_Dto> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProgramBatch_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(list.get(position).getProgramName());
        return view;
    }
}
