/*
 * Feeds an AdapterView from a list of AssignmentDocument_Dto. getCount sizes it, getItem hands
 * back the DTO at a position, and getItemId uses the position itself. getView inflates
 * assignment_document_item only when no recycled row is offered, then fills that row's name and
 * icon.
 */
package com.oblaro.academiarru.Modules.Assignments.Assignment.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.AssignmentDocument_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The attachments of an assignment, one row each: the document's icon (by its type) and its name.
 * Taps are handled by the list's item click listener.
 */
public class DocumentAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<AssignmentDocument_Dto> documentList;

    public DocumentAdapter(Context context, ArrayList<AssignmentDocument_Dto> mList) {
        mContext = context;
        documentList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not asked for any position.
        return documentList != null ? documentList.size() : 0;
    }

    @Override
    public AssignmentDocument_Dto getItem(int position) {
        return documentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views. Both the text and the icon are overwritten below, so
        // nothing of the earlier document is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.assignment_document_item, parent, false);
        }
        AssignmentDocument_Dto document = documentList.get(position);
        // The icon is chosen from the document name alone; no separate type is appended as in the
        // drive grid.
        String name = ProjectUtils.getCorrectedString(document.getDocumentName());
        ((TextView) convertView.findViewById(R.id.tvDocumentName)).setText(name);
        ((ImageView) convertView.findViewById(R.id.ivDocument)).setImageResource(ProjectUtils.showDocIcon(name));
        return convertView;
    }
}
