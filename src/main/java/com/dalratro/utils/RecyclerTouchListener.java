package com.dalratro.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports single taps on a RecyclerView's items with the tapped view and its adapter position;
 * scrolls and flings are left to the list.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only the up of a single tap makes gestureDetector.onTouchEvent return true, so a scroll
        // or fling triggers no click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // child is the item under the touch; touches between items or with no listener are
        // ignored.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // NO_POSITION comes for an item being removed or before layout, and such a tap is
            // dropped.
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(child, position);
        }
        // Never intercepts, so the item views still get their own touches.
        return false;
    }

    /**
     * Empty because onInterceptTouchEvent never returns true, so the list never routes a gesture
     * here.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
