package com.oblaro.academiarru.Modules.MyRequest.Others.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The voluntary document rows of every request form: the name the requester gave and a remove
 * button. Removing takes the document out of the screen's own list and hands the list to the
 * screen's updateIcon, which enables the add button again below the limit. Each form names its
 * own subclass (GR..., HL..., L..., CT...VoluntaryDocumentsAdapter) that only passes its screen.
 */
public class VoluntaryDocumentsAdapter extends BaseAdapter {

    /** The screen's updateIcon(list). */
    public interface UpdateIcon {
        void updateIcon(ArrayList<VoluntaryDocument_Dto> documentVoluntaryList);
    }

    private final Context context;
    private final ArrayList<VoluntaryDocument_Dto> list;
    private final UpdateIcon screen;

    /**
     * This is protected, so only the per-form subclasses create it, each passing its own screen's
     * updateIcon.
     */
    protected VoluntaryDocumentsAdapter(Context context, ArrayList<VoluntaryDocument_Dto> list, UpdateIcon screen) {
        this.context = context;
        // This holds the screen's own list, so a removal here changes the list the screen submits.
        this.list = list;
        this.screen = screen;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VoluntaryDocument_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.voluntary_document_item, parent, false);
        ((TextView) view.findViewById(R.id.tvDocName)).setText(ProjectUtils.getCorrectedString(getItem(position).getValue()));
        // The position is captured at bind time. notifyDataSetChanged rebinds every row, so each
        // remove button gets its new index.
        view.findViewById(R.id.ivRemove).setOnClickListener(v -> {
            list.remove(position);
            notifyDataSetChanged();
            // This is called after the removal, so the screen counts the shortened list when it
            // decides to enable the add button.
            screen.updateIcon(list);
        });
        return view;
    }
}
