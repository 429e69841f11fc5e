/*
 * Feeds a ListView-style BaseAdapter with the documents of one record. getView reuses the view the
 * list hands back and inflates the row layout only when none is given. It then writes the
 * corrected name and picks the icon from that same corrected name through
 * ProjectUtils.showDocIcon. A null list counts as having no rows.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The documents of a misconduct or an incident, one row each: the icon of its type and its name.
 * Taps are handled by the list's item click listener.
 */
public class DisciplinaryDocumentAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<DisciplinaryDocument_Dto> documentList;

    public DisciplinaryDocumentAdapter(Context context, ArrayList<DisciplinaryDocument_Dto> mList) {
        mContext = context;
        documentList = mList;
    }

    @Override
    public int getCount() {
        // With a null list this reports 0, so getItem and getView are not asked for any position.
        return documentList != null ? documentList.size() : 0;
    }

    @Override
    public DisciplinaryDocument_Dto getItem(int position) {
        return documentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the list, not a particular
        // document.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still holds the previous document's text and icon; both are overwritten
        // below for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.disciplinary_document_item, parent, false);
        }
        String name = ProjectUtils.getCorrectedString(documentList.get(position).getName());
        ((TextView) convertView.findViewById(R.id.tvDocumentName)).setText(name);
        ((ImageView) convertView.findViewById(R.id.ivDocument)).setImageResource(ProjectUtils.showDocIcon(name));
        return convertView;
    }
}
