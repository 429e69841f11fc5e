/*
 * Base for spinner adapters that hold a fixed list and show each item as one line of text taken
 * from the subclass's text method. The closed spinner and its open list use the platform's two
 * simple spinner layouts. Both go through one shared row method that fills the same text1
 * TextView.
 */
package com.oblaro.academiarru.CommonClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** A drop-down list of choices, each shown by the text that {@link #text} gives for it. */
public abstract class DropDownAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ArrayList<T> list;

    protected DropDownAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.list = list == null ? new ArrayList<>() : list;
    }

    /**
     * Called for every row that is shown, including rows being rebound.
     */
    protected abstract String text(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; there is no separate item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so only its text is set again.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text(list.get(position)));
        return view;
    }
}
