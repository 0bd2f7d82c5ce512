/*
 * Configures an ItemTouchHelper for reordering items in a RecyclerView and reports the results to
 * a DragListener by adapter position. Movement directions come from the layout manager: grids drag
 * in all four directions without swiping, and linear lists drag along their orientation and swipe
 * across it. A dragged item is scaled up to 1.2 and its SelectImgHolder edit button hidden.
 * clearView scales it back to 1.0 and shows the button again when that animation ends, and
 * DragListener.complete is called whenever the helper returns to idle.
 */
package me.core.app.im.newprofile.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {
    public DragListener listener;
    /**
     * Long-press drag and swipe both start disabled, so unless these flags are set, drags begin
     * only when ItemTouchHelper.startDrag is called.
     */
    public boolean longPressDragEnabled = false;
    public boolean swipeEnabled = false;

    public DefaultItemTouchHelpCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the helper is done with the item; the scale animates from its current value
        // back to 1.0 over 200 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.0f);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (viewHolder instanceof SelectImgHolder) {
                    ((SelectImgHolder) viewHolder).showEditButton();
                }
            }
        });
        animatorSet.start();
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager and would
        // otherwise fall into the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP
                    | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            final int orientation = linearLayoutManager.getOrientation();
            int dragFlags = 0;
            int swipeFlags = 0;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no movement flags, so its items can be neither dragged nor
        // swiped.
        return 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // True tells the helper the item now sits at the target slot; a missing listener or a
        // false answer leaves it where it was.
        return listener != null && listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle follows the end of a drag or swipe, so complete marks the end of the interaction.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (listener != null) {
                listener.complete();
            }
        } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder instanceof SelectImgHolder) {
                ((SelectImgHolder) viewHolder).hideEditButton();
            }
            // Scaling to 1.2 uses the animator's default duration; clearView later brings it back
            // to 1.0.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1.2f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1.2f);
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(animatorX, animatorY);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            // Reached only when swiping is enabled; the position is the holder's adapter position
            // at that moment.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }


    /**
     * Positions are adapter positions, which can be RecyclerView.NO_POSITION (-1) for a holder
     * that is no longer bound.
     */
    public interface DragListener {
        void onItemSwiped(int position);

        boolean onMove(int srcPosition, int targetPosition);

        void complete();
    }

}
