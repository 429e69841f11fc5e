/*
 * A BaseAdapter over MyRequestType_Dto rows: getCount and getItem read the held list, and getView
 * puts each type's value into the tvName text of the myrequest_category_item layout.
 */
package com.oblaro.academiarru.Modules.MyRequest.Main.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Main.Models.MyRequestType_Dto;
import com.oblaro.academiarru.R;

import java.util.ArrayList;

/** The request types of the chosen category in the raise-request dialog, each shown by its name. */
public class RaiseRequestTypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MyRequestType_Dto> list;

    public RaiseRequestTypeAdapter(Context context, ArrayList<MyRequestType_Dto> list) {
        this.context = context;
        // A null list is swapped for an empty one, so the adapter shows zero rows instead of
        // failing in getCount.
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyRequestType_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is reset below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.myrequest_category_item, parent, false);
        ((TextView) view.findViewById(R.id.tvName)).setText(getItem(position).getValue());
        return view;
    }
}
