/*
 * Feeds the language spinner from a list of Profile_Dto: ArrayAdapter builds or reuses the text1
 * row views from the two system layouts, and named then replaces their text with the entry's name,
 * because Profile_Dto has no toString of its own.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto;

import java.util.ArrayList;

/** Spinner adapter that shows each language by its name, in the closed view and in the drop-down. */
public class CorrespondenceLanguageAdapter extends ArrayAdapter<Profile_Dto> {

    private final ArrayList<Profile_Dto> list;

    public CorrespondenceLanguageAdapter(Context context, ArrayList<Profile_Dto> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        this.list = list;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Profile_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Reads the same list that the count and getItem use, so the text matches the item at that
     * position.
     */
    private View named(int position, View row) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(list.get(position).getName());
        return row;
    }
}
