/*
 * Supplies a list of scholarship entries to an Android list or spinner, one text row per entry
 * showing its corrected scholarship name. Both the closed view and the drop-down rows are built by
 * getCustomView, so they share the document_type_item layout and the same text. The adapter keeps
 * the caller's list reference rather than a copy, and every count and lookup reads that list.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.Models.ScholarshipName_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

public class ScholarshipNameAdapter extends ArrayAdapter<ScholarshipName_Dto> {

    private Context mContext;
    private ArrayList<ScholarshipName_Dto> scholarshipNameList;

    public ScholarshipNameAdapter(Context context, ArrayList<ScholarshipName_Dto> mList) {
        super(context, 0, mList);
        mContext = context;
        scholarshipNameList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget shows nothing instead of failing.
        return scholarshipNameList != null ? scholarshipNameList.size() : 0;
    }

    @Override
    public ScholarshipName_Dto getItem(int position) {
        // This reads the stored list directly, with no null check, and ArrayList.get throws on a
        // position outside 0 to size minus 1.
        return scholarshipNameList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in, and a reused row keeps
        // its tvItem child. For that reason the text is always overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.document_type_item, parent, false);
        }

        ScholarshipName_Dto currentItem = scholarshipNameList.get(position);
        TextView textViewName = convertView.findViewById(R.id.tvItem);
        // The name goes through ProjectUtils.getCorrectedString before display. Its result is
        // dereferenced on the next line without a null check.
        String scholarshipName = ProjectUtils.getCorrectedString(currentItem.getScholarshipName());
        // An empty corrected name clears the row, so a recycled row keeps no earlier name.
        if (!scholarshipName.equalsIgnoreCase("")) {
            textViewName.setText(scholarshipName);
        } else {
            textViewName.setText("");
        }

        return convertView;
    }


}
