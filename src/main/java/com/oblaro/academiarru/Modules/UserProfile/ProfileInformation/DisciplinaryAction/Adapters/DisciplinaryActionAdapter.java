/*
 * Binds a list of DisciplinaryAction_Dto to rows and reports row taps to an optional
 * OnItemClickListener that is set after construction. Incident type and action pass through
 * ProjectUtils.getCorrectedString, and the date goes through
 * ProjectUtils.getAcademiaFormatLongDate with the given context. A null list counts as having no
 * rows.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Interfaces.OnItemClickListener;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryAction_Dto;
import com.oblaro.academiarru.Utils.ProjectUtils;
import com.oblaro.academiarru.databinding.DisciplinaryActionItemBinding;

import java.util.ArrayList;

/** The student's misconducts, one row each: type, date of incident and the action taken. */
public class DisciplinaryActionAdapter extends RecyclerView.Adapter<DisciplinaryActionAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<DisciplinaryAction_Dto> actionList;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public DisciplinaryActionAdapter(Context context, ArrayList<DisciplinaryAction_Dto> mList) {
        mContext = context;
        actionList = mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the context given at construction, with attachToRoot false, since
        // RecyclerView attaches rows itself.
        return new ViewHolder(DisciplinaryActionItemBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DisciplinaryAction_Dto item = actionList.get(position);
        holder.binding.tvIncidentType.setText(ProjectUtils.getCorrectedString(item.getIncidentType()));
        holder.binding.tvIncidentDate.setText(ProjectUtils.getAcademiaFormatLongDate(item.getIncidentDate(), mContext));
        String action = ProjectUtils.getCorrectedString(item.getActionTaken());
        // An empty corrected action shows "-", so "" becomes "-" and the action cell is never
        // blank.
        holder.binding.tvActionTaken.setText(action.isEmpty() ? "-" : action);
        // The listener is replaced on every bind and checked at tap time. The position is also
        // read when the tap happens, so it reflects any moves since binding.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list keeps onBindViewHolder from ever reading it.
        return actionList != null ? actionList.size() : 0;
    }

    /**
     * Keeps the row's binding so that each bind writes the views without looking them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final DisciplinaryActionItemBinding binding;

        ViewHolder(DisciplinaryActionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
