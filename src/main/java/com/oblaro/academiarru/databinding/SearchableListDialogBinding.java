/*
 * Gives typed references to the ListView and SearchView in R.layout.searchable_list_dialog, whose
 * root is a LinearLayout. Both inflate methods end in bind, which checks each id in turn and
 * throws an exception naming the first missing one, so an instance never holds a null view.
 */
package com.oblaro.academiarru.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oblaro.academiarru.R;

public final class SearchableListDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView listItems;

    @NonNull
    public final SearchView search;

    private SearchableListDialogBinding(@NonNull LinearLayout rootView, @NonNull ListView listItems,
            @NonNull SearchView search) {
        this.rootView = rootView;
        this.listItems = listItems;
        this.search = search;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchableListDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated with attachToRoot false and added by addView only when attachToParent
     * is true, which requires a non-null parent.
     */
    @NonNull
    public static SearchableListDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.searchable_list_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchableListDialogBinding bind(@NonNull View rootView) {
        // Each id is recorded before its lookup so the first missing view can be named in the exception.
        int id;
        missingId: {
            // listItems is checked first, so if both views were absent the exception would name
            // listItems.
            id = R.id.listItems;
            ListView listItems = ViewBindings.findChildViewById(rootView, id);
            if (listItems == null) {
                break missingId;
            }

            id = R.id.search;
            SearchView search = ViewBindings.findChildViewById(rootView, id);
            if (search == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, and it is
            // reached only after both lookups have passed.
            return new SearchableListDialogBinding((LinearLayout) rootView, listItems, search);
        }
        // Reached only through a break, with id still set to the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
