/*
 * Adapter for a RecyclerView stream of full-screen cards that pads the card list with an empty
 * card at each end. Adapter positions are offset by one: position 0 and position size+1 are empty
 * cards, and position p shows items[p-1]. getItemViewType maps each card's category to a
 * ContentType code, createCardViewHolder turns that code back into a FullCardViewHolder or an
 * empty holder, and bindCardViewHolder fills only full-card holders. The list changes through
 * addItem, insertItemFirst and removeItemById, none of which notify the RecyclerView.
 */
package com.fenralor.nugget.kid.common.fullcardstream;

import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.common.fullcardstream.cards.CardSlot.CardData;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.BaseStreamViewHolder;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.EmptyCardViewHolder;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardScrollListener;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardViewHolder;
import com.fenralor.nugget.kid.content2.ContentType;

import java.util.ArrayList;

public class FullCardAdapter extends RecyclerView.Adapter {

    private static final String logTag = FullCardAdapter.class.getSimpleName();
    private final BaseActivity activity;
    private final FullCardScrollListener cardBinder;
    private final ArrayList<CardData> items = new ArrayList<>();

    public FullCardAdapter(BaseActivity context, FullCardScrollListener fullCardScrollListener) {
        this.activity = context;
        this.cardBinder = fullCardScrollListener;
    }

    /**
     * Falls back to an empty card holder when FullCardViewHolder.create returns null for the
     * content type.
     */
    public BaseStreamViewHolder createCardViewHolder(final ViewGroup parent, int viewType) {
        final ContentType contentType = ContentType.fromCode(viewType);
        BaseStreamViewHolder viewHolder;
        if (contentType == ContentType.EMPTY) {
            viewHolder = EmptyCardViewHolder.createEmptyCard(activity);
        } else {
            viewHolder = FullCardViewHolder.create(contentType, parent, activity);
            if (viewHolder == null) {
                viewHolder = EmptyCardViewHolder.createEmptyCard(activity);
            }
        }
        return viewHolder;
    }

    public void bindCardViewHolder(BaseStreamViewHolder viewHolder, int position) {
        // Empty holders carry no data and are not bound. The scroll listener's hideHolder runs on
        // the recycled holder before the new card is bound.
        if (viewHolder instanceof FullCardViewHolder) {
            FullCardViewHolder fullCardHolder = (FullCardViewHolder)viewHolder;
            cardBinder.hideHolder(fullCardHolder);

            CardData cardItem = getItem(position);
            fullCardHolder.bind(cardItem);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((BaseStreamViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCardViewHolder(viewGroup, i);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With 3 items the count is 5: positions 0 and 4 are EMPTY, and positions 1 to 3 read
        // items 0 to 2. A null item yields -1.
        if (position == 0 || position > items.size()) {
            viewType = ContentType.EMPTY.getCode();
        } else {
            CardData item = getItem(position);

            if (item != null) {
                viewType = ContentType.fromCategory(item.getType()).getCode();
            } else {
                viewType = -1;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // One empty card before and one after the items
        return items.size() + 2;
    }

    /**
     * Appends without notifying the adapter; callers must issue the matching notify call.
     */
    public void addItem(CardData cardItem) {
        items.add(cardItem);
    }

    public void insertItemFirst(CardData cardItem) {
        items.add(0, cardItem);
    }

    @VisibleForTesting
    public CardData getItem(int position) {
        CardData cardItem = null;

        if (position != 0 && position <= items.size()) {
            cardItem = items.get(position - 1);
        }

        return cardItem;
    }

    /**
     * Linear search for the first card whose video id equals videoId; returns its adapter position
     * (list index + 1), or -1 when absent. For items [a, b, c], removing b returns 2. A null
     * videoId throws NullPointerException.
     */
    public int removeItemById(String videoId) {
        final int itemCount = items.size();
        int i;
        for (i = 0; i < itemCount && !videoId.equals(items.get(i).getVideoId()); i++);

        int updateRemovalPosition = -1;
        if (i < itemCount) {
            items.remove(i);
            updateRemovalPosition = i + 1;
        } else {
            Log.e(logTag, "Unable to remove item at:" + i);
        }
        return updateRemovalPosition;
    }
}
