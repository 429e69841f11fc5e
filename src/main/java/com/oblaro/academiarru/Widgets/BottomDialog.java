/*
 * Builds a Material bottom sheet once, in the private constructor, from what a fluent Builder
 * collected. Each option's click dismisses the sheet and then runs its Runnable. Colours start as
 * the activity's black and white resources until the builder overrides them, and show() only
 * displays the sheet that was already built.
 */
package com.oblaro.academiarru.Widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oblaro.academiarru.R;

/**
 * The sheet of the profile photo: a title and the options Gallery, Camera and Remove. Tapping an
 * option closes the sheet and runs that option's action.
 */
public class BottomDialog {

    private final BottomSheetDialog dialog;

    private BottomDialog(Builder builder) {
        dialog = new BottomSheetDialog(builder.activity);
        // Inflated with no parent because the sheet attaches the view itself in setContentView at
        // the end.
        View view = builder.activity.getLayoutInflater().inflate(R.layout.bottom_dialog, null);
        view.setBackgroundColor(builder.backgroundColor);
        TextView tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(builder.title);
        // These are parallel arrays: index i pairs a view id with its handler, 0 gallery, 1
        // camera, 2 remove. Reordering one without the other swaps the actions.
        int[] options = {R.id.tvGallery, R.id.tvCamera, R.id.tvRemove};
        Runnable[] actions = {builder.onGallery, builder.onCamera, builder.onRemove};
        tvDialogTitle.setTextColor(builder.textColor);
        for (int i = 0; i < options.length; i++) {
            TextView option = view.findViewById(options[i]);
            option.setTextColor(builder.textColor);
            // Copied into an effectively final local because the lambda cannot capture actions[i]
            // while the loop index changes.
            Runnable action = actions[i];
            option.setOnClickListener(v -> {
                // The sheet closes before the action runs, so an action that opens a picker or a
                // new dialog is not left under this sheet. A null action only closes it.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            });
        }
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private String title = "";
        private int textColor;
        private int backgroundColor;
        private Runnable onGallery, onCamera, onRemove;

        public Builder(Activity activity) {
            this.activity = activity;
            // Defaults are read here, in the constructor, so any setter called later wins.
            textColor = activity.getColor(R.color.colorBlack);
            backgroundColor = activity.getColor(R.color.colorWhite);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder onGallery(Runnable action) {
            this.onGallery = action;
            return this;
        }

        public Builder onCamera(Runnable action) {
            this.onCamera = action;
            return this;
        }

        public Builder onRemove(Runnable action) {
            this.onRemove = action;
            return this;
        }

        /**
         * Each call inflates a new view and a new sheet, so one Builder can make several
         * independent dialogs that share the same Runnables.
         */
        public BottomDialog build() {
            return new BottomDialog(this);
        }
    }
}
