/*
 * A BaseAdapter that keeps the caller's participant list as given, null included, and renders each
 * Participants_Dto into the participants_item layout, reusing convertView when the list supplies
 * one.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.Models.Participants_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The committee's participants, one row each: the name and the designation ("-" when none).
 */
public class ParticipantsAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Participants_Dto> participantList;

    public ParticipantsAdapter(Context context, ArrayList<Participants_Dto> participantList) {
        this.mContext = context;
        this.participantList = participantList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getItem for a row it could not
        // return.
        return participantList == null ? 0 : participantList.size();
    }

    @Override
    public Participants_Dto getItem(int position) {
        return participantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.participants_item, parent, false);
        Participants_Dto item = getItem(position);
        // The designation passes through getCorrectedString first, and the empty check runs on
        // that result; only an empty result is shown as "-".
        String designation = ProjectUtils.getCorrectedString(item.getDesignation());
        ((TextView) view.findViewById(R.id.tvParticipant)).setText(ProjectUtils.getCorrectedString(item.getParticipant()));
        ((TextView) view.findViewById(R.id.tvDesignation)).setText(designation.isEmpty() ? "-" : designation);
        return view;
    }
}
