/*
 * List adapter for the raise-request dialog's category codes, one row per code. The row text is
 * built from the code by label(), which turns underscores into spaces and title-cases each word. A
 * null list is stored as an empty one, so the count is 0 and no row is built.
 */
package com.oblaro.academiarru.Modules.MyRequest.Main.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblaro.academiarru.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The raise-request dialog's categories, one name a row. The server's codes are shown as words:
 * "EXAM_RELATED" reads "Exam Related".
 */
public class MyRequestCategoryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> list;

    public MyRequestCategoryAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        // Replacing null here lets getCount and getItem skip any null checks.
        this.list = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, since the codes carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.myrequest_category_item, parent, false);
        ((TextView) view.findViewById(R.id.tvName)).setText(label(getItem(position)));
        return view;
    }

    /**
     * Underscores become spaces, the ends are trimmed and the text is split on runs of whitespace.
     * Each word gets an upper-case first letter and a lower-cased rest. For example,
     * "EXAM_RELATED" gives "Exam Related", and "A__B" gives "A B". Locale.ROOT keeps the casing
     * the same whatever the device language.
     */
    static String label(String code) {
        StringBuilder text = new StringBuilder();
        for (String word : code.replace('_', ' ').trim().split("\\s+")) {
            // An empty word appears only when the trimmed code is empty, for example "" or "__",
            // and the label then comes out as "".
            if (word.isEmpty()) continue;
            if (text.length() > 0) text.append(' ');
            text.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return text.toString();
    }
}
