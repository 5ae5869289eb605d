package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base class for the view holders inside the stream of cards.
 */
public abstract class BaseStreamViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, so only holders in this package can extend it.
     */
    BaseStreamViewHolder(View itemView) {
        super(itemView);
    }
}
