/*
 * Feeds a list of campus JSONObjects to a list view, one switch_campus_item row each. getView
 * reuses a recycled row when given one and writes the campus name into it. getItem returns the
 * JSONObject itself, so the caller reads the tapped campus's fields from it.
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
 * The brand campuses in the switch-campus dialog: each row shows the campus name ("value").
 */
public class SwitchCampusAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JSONObject> campusList;

    public SwitchCampusAdapter(Context context, ArrayList<JSONObject> campusList) {
        this.mContext = context;
        this.campusList = campusList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position.
        return campusList != null ? campusList.size() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        return campusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list, not the
        // campus.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. A reused row is overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_campus_item, parent, false);
        }
        TextView tvCampusName = convertView.findViewById(R.id.tvCampusName);
        // optString gives "" when "value" is missing, leaving the row blank.
        tvCampusName.setText(campusList.get(position).optString("value"));
        return convertView;
    }
}
