package com.oblaro.academiarru.Modules.MyRequest.Others.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.Modules.MyRequest.Others.Models.MandatoryDocument_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.Utils.ProjectUtils;

import java.util.ArrayList;

/**
 * The mandatory document rows of a request form: the rule's name and, once a file is uploaded for
 * it, the file's name with a remove button. A tap on the row itself goes to the list's item click
 * (the screen opens the upload dialog); the remove button reports the row to RemoveItem.
 */
public class MandatoryDocumentsAddAdapter extends BaseAdapter {

    public interface RemoveItem {
        void onClickRemove(int pos, MandatoryDocument_Dto dto);
    }

    private final Context context;
    private final ArrayList<MandatoryDocument_Dto> list;
    private final RemoveItem removeItem;

    public MandatoryDocumentsAddAdapter(Context context, ArrayList<MandatoryDocument_Dto> list, RemoveItem removeItem) {
        this.context = context;
        // A null list is treated as empty, so the form then shows no mandatory rows.
        this.list = list == null ? new ArrayList<>() : list;
        this.removeItem = removeItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MandatoryDocument_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mandatory_document_item, parent, false);
        MandatoryDocument_Dto dto = getItem(position);
        ((TextView) view.findViewById(R.id.tvDocName)).setText(ProjectUtils.getCorrectedString(dto.getValue()));
        // The uploaded part stays hidden until isShowDocName is true. Rows are recycled, so
        // visibility is set again on every bind.
        View llUploaded = view.findViewById(R.id.llUploaded);
        llUploaded.setVisibility(dto.isShowDocName() ? View.VISIBLE : View.GONE);
        // Only the part after the last '/' is shown: "a/b/c.pdf" shows "c.pdf". A path without '/'
        // is shown whole, because lastIndexOf gives -1 and -1 + 1 is 0.
        String path = ProjectUtils.getCorrectedString(dto.getPath());
        ((TextView) view.findViewById(R.id.tvUploadedName)).setText(path.substring(path.lastIndexOf('/') + 1));
        // The listener is replaced on every bind, so a recycled row reports the position and item
        // it shows now.
        view.findViewById(R.id.ivRemove).setOnClickListener(v -> removeItem.onClickRemove(position, dto));
        return view;
    }
}
