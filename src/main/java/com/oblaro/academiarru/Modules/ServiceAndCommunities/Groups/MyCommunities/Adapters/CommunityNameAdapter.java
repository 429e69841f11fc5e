/*
 * Feeds a spinner with community names from a list of CommunityName_Dto, showing each entry's
 * value as its text. The closed spinner and the drop-down use the platform's two stock spinner
 * layouts through one shared row builder. Only drop-down rows are dimmed, when their id is in the
 * disabled list. Both lists are kept by reference as the caller passed them.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.CommunityName_Dto;

import java.util.ArrayList;

/**
 * The community names of the add form's spinner. The communities the student already has are
 * greyed out in the drop-down; the screen refuses them when picked.
 */
public class CommunityNameAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<CommunityName_Dto> communityNameList;
    private final ArrayList<Integer> disabledIds;

    public CommunityNameAdapter(Context context, ArrayList<CommunityName_Dto> communityNameList, ArrayList<Integer> disabledIds) {
        this.mContext = context;
        this.communityNameList = communityNameList;
        this.disabledIds = disabledIds;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of failing.
        return communityNameList == null ? 0 : communityNameList.size();
    }

    @Override
    public CommunityName_Dto getItem(int position) {
        return communityNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the community's own id, not the position.
        return communityNameList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
        // The int id is boxed and matched by equals against the disabled ids; a null disabled list
        // dims nothing.
        boolean taken = disabledIds != null && disabledIds.contains(getItem(position).getId());
        // Alpha is set on every bind, so a recycled row that was dimmed returns to full opacity
        // when it shows a free community.
        view.setAlpha(taken ? 0.4f : 1f);
        return view;
    }

    private TextView row(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        view.setText(getItem(position).getValue());
        return view;
    }
}
