package com.oblaro.academiarru.Helpers

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on a RecyclerView's rows, with the row's view and its adapter
 * position. Touches outside any row are left alone.
 */
class RecyclerItemClickListener(
    context: Context?,
    recyclerView: RecyclerView,
    private val listener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here makes onTouchEvent report the finger lifting at the end of a tap,
        // which is what fires onItemClick.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // The position is NO_POSITION while the row is being removed or an adapter change is
            // not yet laid out. Such a row reports nothing.
            val position = if (child == null) RecyclerView.NO_POSITION else recyclerView.getChildAdapterPosition(child)
            if (child != null && position != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(child, position)
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The detector sees every event, so that it knows where a tap began.
        if (gestureDetector.onTouchEvent(e) && child != null) {
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position)
            }
        }
        // Never intercepts, so scrolling and the rows' own touch handling still get every event.
        return false
    }

    /**
     * Never called, since no event is intercepted.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
