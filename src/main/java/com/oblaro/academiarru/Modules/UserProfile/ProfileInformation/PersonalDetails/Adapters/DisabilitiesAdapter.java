/*
 * Backs a ListView of check boxes for the disabilities. The constructor seeds a set of ids from
 * the selection passed in, getView sets each box from that set and writes every tick back to it,
 * and getSelectedIds rebuilds the chosen DTOs from the whole list.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Disabilities_Dto;
import com.oblaro.academiarru.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The disabilities of the multi-select dialog, each a check box ticked when it is in the selection the
 * dialog opened with. Ticks change only this adapter's selection, so a cancelled dialog leaves
 * the screen's selection as it was; getSelectedIds gives the ticked rows in list order.
 */
public class DisabilitiesAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Disabilities_Dto> list;
    /**
     * Matched by id, so the preselected DTOs need not be the same objects as those in the list.
     */
    private final Set<Integer> selectedIds = new HashSet<>();

    public DisabilitiesAdapter(Context context, ArrayList<Disabilities_Dto> list, ArrayList<Disabilities_Dto> selected) {
        this.mContext = context;
        this.list = list;
        // A null selection leaves every box unticked at first.
        if (selected != null) {
            for (Disabilities_Dto dto : selected) {
                selectedIds.add(dto.getId());
            }
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Disabilities_Dto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.multi_select_item, parent, false);
        }
        final Disabilities_Dto dto = list.get(position);
        CheckBox cbItem = convertView.findViewById(R.id.cbItem);
        // Detaching first matters on recycled rows: the old listener would otherwise react to
        // setChecked and change the previous row's id in the set.
        cbItem.setOnCheckedChangeListener(null);
        cbItem.setText(dto.getValue());
        cbItem.setChecked(selectedIds.contains(dto.getId()));
        cbItem.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.add(dto.getId());
            } else {
                selectedIds.remove(dto.getId());
            }
        });
        return convertView;
    }

    /**
     * The result follows list order, not tick order: list ids 2, 5, 9 with 9 and 2 ticked gives 2
     * then 9. Ids with no matching row are left out.
     */
    public ArrayList<Disabilities_Dto> getSelectedIds() {
        ArrayList<Disabilities_Dto> selected = new ArrayList<>();
        for (Disabilities_Dto dto : list) {
            if (selectedIds.contains(dto.getId())) {
                selected.add(dto);
            }
        }
        return selected;
    }
}
