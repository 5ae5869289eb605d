package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.layout.StreamCardContainer;

/**
 * An empty padding card, as wide as the empty card width and as tall as its parent.
 */
public class EmptyCardViewHolder extends BaseStreamViewHolder {
    /**
     * Private; instances come only from createEmptyCard.
     */
    private EmptyCardViewHolder(View itemView) {
        super(itemView);
    }

    public static EmptyCardViewHolder createEmptyCard(BaseActivity activity) {
        // Uses the same width that FullCardScrollListener expects as a settled card's left edge.
        int width = StreamCardContainer.getEmptyCardWidth();
        FrameLayout view = new FrameLayout(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new EmptyCardViewHolder(view);
    }
}
