package com.bravimex.camera.docscan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose items are dragged into a new order after a long press. Each step of a drag
 * asks the adapter to swap the two elements.
 */
public class ReorderRecyclerView extends RecyclerView {

	public ReorderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(directions, 0) {
			@Override
			public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder from, @NonNull ViewHolder to) {
				((ReorderAdapter) getAdapter()).swapElements(from.getAdapterPosition(), to.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
			}
		}).attachToRecyclerView(this);
	}

	public abstract static class ReorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public abstract void swapElements(int firstPosition, int secondPosition);
	}
}
