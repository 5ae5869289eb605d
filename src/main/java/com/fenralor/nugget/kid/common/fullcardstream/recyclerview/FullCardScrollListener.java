/*
 * Keeps at most one card of the horizontal card stream in the shown state. It picks that card
 * after scrolling stops and hides it as soon as the list moves. Scroll, attach, detach and recycle
 * callbacks from the RecyclerView all go through scheduleShow and hideHolder, which share
 * shownHolder and a single pendingShowTask on one Handler. A show is delayed by 100 ms and takes
 * effect only if the card still sits exactly at the empty card width from the left, and only after
 * the previous card has been hidden. resumeCurrent, pauseCurrent and clear let the owner pass
 * lifecycle events to the shown card and cancel pending work.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenralor.nugget.kid.layout.StreamCardContainer;

/**
 * A scroll listener that chooses the center card to show and hide the others when scrolling.
 */
public class FullCardScrollListener extends RecyclerView.OnScrollListener implements RecyclerView.OnChildAttachStateChangeListener, RecyclerView.RecyclerListener {
 
    // UI helpers
    private final Handler handler;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final int emptyCardWidth;
    /**
     * The one delayed show still waiting to run; replacing or cancelling it keeps only the latest
     * request alive.
     */
    private Runnable pendingShowTask;
    /**
     * The card currently shown, or null; the show task sets it only when it is null, and
     * hideHolder clears it.
     */
    private FullCardViewHolder shownHolder;

    /**
     * Set after the first card attach schedules a show, so later attaches never schedule shows on
     * their own.
     */
    private boolean initialShowDone;

    public FullCardScrollListener(final LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;

        // A Handler created this way binds to the constructing thread's looper, so the listener
        // has to be created on the UI thread for the posted show tasks to touch views.
        this.handler = new Handler();
        this.emptyCardWidth = StreamCardContainer.getEmptyCardWidth();
        this.shownHolder = null;

        this.initialShowDone = false;
    }

    /** Schedule a card view holder to be shown.
     */
    private void scheduleShow(final FullCardViewHolder holder) {
        // Asking again for the holder that is already shown does nothing; any other request,
        // including null, replaces the pending one.
        if (shownHolder != holder) {
            if (pendingShowTask != null) {
                handler.removeCallbacks(pendingShowTask);
            }

            pendingShowTask = new Runnable() {
                @Override
                public void run() {
                    FullCardScrollListener.this.pendingShowTask = null;

                    if (shownHolder != null) {
                        throw new IllegalStateException("A view is already shown. First hide it.");
                    }

                    // The list may have moved before the task runs, so the card is shown only if
                    // its left edge still equals the empty card width; e.g. with a width of 40, a
                    // card at left 40 is shown and one at 38 is skipped.
                    if (holder == null || holder.cardView.getLeft() != emptyCardWidth) {
                        return;
                    }

                    shownHolder = holder;
                    shownHolder.onShown();
                }
            };

            handler.postDelayed(pendingShowTask, 100L);
        }
    }

    /**
     * Hide a view holder.
     * @return True only if this view holder was shown.
     */
    public boolean hideHolder(FullCardViewHolder holder) {
        boolean hidden = false;

        // Null, or a holder that is not the shown one, returns false without touching the pending
        // task, so hiding an off-screen card never cancels a show queued for another.
        if (holder != null && holder == shownHolder) {
            if (pendingShowTask != null) {
                handler.removeCallbacks(pendingShowTask);
                pendingShowTask = null;
            }

            holder.onHidden();
            shownHolder = null;
            hidden = true;
        }

        return hidden;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        // Only the first card attached while nothing is shown gets a show scheduled; if that card
        // is not aligned, the show is skipped and nothing appears until the scroll goes idle or a
        // zero-dx scroll arrives.
        if (holder instanceof FullCardViewHolder && !this.initialShowDone && shownHolder == null) {
            scheduleShow((FullCardViewHolder) holder);
            initialShowDone = true;
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        if (holder instanceof FullCardViewHolder) {
            hideHolder((FullCardViewHolder) holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FullCardViewHolder) {
            hideHolder((FullCardViewHolder)holder);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleShow(findCenteredHolder());
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Any scroll callback hides the shown card; a call with dx of 0, which RecyclerView sends
        // after a layout pass, reschedules the centered card right away.
        hideHolder(shownHolder);
        if (dx == 0) {
            scheduleShow(findCenteredHolder());
        }
    }

    private FullCardViewHolder findCenteredHolder() {
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return null;
        } else {
            // Position 0 is treated as position 1
            int positionToShow = firstVisibleItemPosition;
            // Example: when position 0 is the first completely visible item, the holder at
            // position 1 is chosen; a first visible position of 4 picks position 4.
            if (firstVisibleItemPosition == 0) positionToShow = 1;

            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(positionToShow);
            if (viewHolder instanceof FullCardViewHolder) {
                return (FullCardViewHolder) viewHolder;
            } else {
                return null;
            }
        }
    }

    public void clear() {
        hideHolder(shownHolder);
        // This also drops the pending show task and any other queued callbacks, so no card appears
        // after clearing.
        handler.removeCallbacksAndMessages(null);
    }

    public void resumeCurrent() {
        if (shownHolder != null) {
            shownHolder.onEnter();
        }
    }

    public void pauseCurrent() {
        if (shownHolder != null) {
            shownHolder.onExit();
        }
    }
}
