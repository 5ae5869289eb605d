/*
 * Wires a NewsCardViewHolder to its layout on top of the base binding. It looks up the two image
 * views by id as required views of type ImageView. Both the card image and the title text get
 * debounced click listeners that call showNews, so either tap opens the same full-screen image.
 */
package com.fenralor.nugget.kid.common.fullcardstream.recyclerview;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import com.fenralor.nugget.R;

public class NewsCardViewHolder_ViewBinding<T extends NewsCardViewHolder> extends FullCardViewHolder_ViewBinding<T> {
    private View cardImageView;
    private View titleTextView;

    @UiThread
    public NewsCardViewHolder_ViewBinding(final T target, View source) {
        super(target, source);
        target.latestNews = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.latest_news, "field 'latestNews'", ImageView.class);
        target.newsEmotion = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.news_emotion, "field 'newsEmotion'", ImageView.class);
        View view;
        // A missing view with this id makes the lookup fail at bind time instead of at the first
        // tap.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.card_image, "method 'showNews'");
        cardImageView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showNews();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.title_text, "method 'showNews'");
        titleTextView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showNews();
            }
        });
    }
}
