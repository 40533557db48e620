/*
 * Attached through ItemTouchHelper, it turns each finished horizontal swipe into
 * removeSingleNotification on the adapter, at that row's position.
 */
package com.dallelio.nexgetalkclass5.app.voicemail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelio.nexgetalkclass5.app.callpackage.DisplayNotificationAdapter;

/**
 * A swipe to the left or right removes that row through the adapter.
 */
public class SwipeController extends ItemTouchHelper.SimpleCallback {
    private DisplayNotificationAdapter adapter;

    public SwipeController(Context context, DisplayNotificationAdapter adapter) {
        // Drag flags of 0 turn dragging off; swipes are accepted both to the left and to the
        // right.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeSingleNotification(viewHolder.getAdapterPosition());
    }
}
