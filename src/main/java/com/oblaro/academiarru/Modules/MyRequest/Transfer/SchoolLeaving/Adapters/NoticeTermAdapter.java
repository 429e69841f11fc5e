/*
 * Supplies a list of notice terms to an Android list or spinner, one text row per term showing its
 * corrected value. getView and getDropDownView both delegate to getCustomView, so the closed and
 * open states render the same document_type_item row. The caller's list is stored by reference,
 * and count and lookups follow it.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.Models.NoticeTerm_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

public class NoticeTermAdapter extends ArrayAdapter<NoticeTerm_Dto> {

    private Context mContext;
    private ArrayList<NoticeTerm_Dto> noticeTermList;

    public NoticeTermAdapter(Context context, ArrayList<NoticeTerm_Dto> mList) {
        super(context, 0, mList);
        mContext = context;
        noticeTermList = mList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return noticeTermList != null ? noticeTermList.size() : 0;
    }

    @Override
    public NoticeTerm_Dto getItem(int position) {
        // No null check here, unlike getCount, and a position outside the list makes ArrayList.get
        // throw.
        return noticeTermList.get(position);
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
        // A row is inflated only when the widget passes no recycled view. A reused view still
        // holds the previous term, so its text must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.document_type_item, parent, false);
        }

        NoticeTerm_Dto currentItem = noticeTermList.get(position);
        TextView textViewValue = convertView.findViewById(R.id.tvItem);
        // The value is passed through ProjectUtils.getCorrectedString. Its result is called on
        // below without a null check, so it is expected to be non-null.
        String value = ProjectUtils.getCorrectedString(currentItem.getValue());
        // An empty corrected value clears the row, so a recycled row keeps no earlier term.
        if (!value.equalsIgnoreCase("")) {
            textViewValue.setText(value);
        } else {
            textViewValue.setText("");
        }

        return convertView;
    }

}
