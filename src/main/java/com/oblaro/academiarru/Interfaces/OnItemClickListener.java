package com.oblaro.academiarru.Interfaces;

import android.view.View;

/**
 * Receives a tap on a list row: the tapped view and its adapter position.
 */
public interface OnItemClickListener {
    /**
     * The position is the adapter position, not the index among the rows on screen.
     */
    void onItemClick(View view, int position);
}
