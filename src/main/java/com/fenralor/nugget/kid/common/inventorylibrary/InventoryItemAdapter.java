/*
 * Shows inventory items in a RecyclerView grid, where each cell is either owned (full colour,
 * count shown) or locked (grayed out, star price shown). bindItem picks the look from the item's
 * id, which serves as its owned count. Tapping a locked item whose price, rarity score times 50,
 * fits within the user's star score saves it with FirebaseSaver, marks it owned, plays a colour
 * and pulse animation, and reports the price to the PurchaseListener. The item list is held by
 * reference and changed in place, so purchases survive rebinding. When a holder's view leaves the
 * window, its animators are ended.
 */
package com.fenralor.nugget.kid.common.inventorylibrary;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.fullcardstream.cards.FirebaseSaver;
import com.fenralor.nugget.kid.content.InventoryLoader;
import com.fenralor.nugget.kid.layout.CustomFontTextView;
import com.fenralor.nugget.model.InventoryItem;

import java.text.NumberFormat;
import java.util.List;

/**
 * Adapter for the inventory items
 */
public class InventoryItemAdapter extends RecyclerView.Adapter<InventoryItemAdapter.InventoryItemHolder> {

    /**
     * Kept as passed in; clicked changes elements through setId, and bindItem reads that state
     * back whenever a cell is rebound.
     */
    private final List<InventoryLoader.InventoryItem> items;
    private final int itemWidth;
    private final Context context;
    private final PurchaseListener listener;

    InventoryItemAdapter(Context context,
                                List<InventoryLoader.InventoryItem> items,
                                PurchaseListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The cell width in pixels, passed to the image URL builder so images are requested at the
        // size they are shown.
        this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.inventory_grid_item_width);
    }

    @Override
    public InventoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inventory_grid_item, parent, false);
        return new InventoryItemHolder(view);
    }

    @Override
    public void onBindViewHolder(InventoryItemHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewDetachedFromWindow(InventoryItemHolder holder) {
        // Stops a recycled cell from carrying a running colour or scale animation into its next
        // item.
        holder.cancelAnimation();
    }

    /**
     * The view holder for the view.
     */
    class InventoryItemHolder extends RecyclerView.ViewHolder {

        /**
         * The item from the last bindItem call; clicked reads it, so it relies on bindItem having
         * run first.
         */
        private InventoryLoader.InventoryItem item;

        /**
         * Both animators are kept only so cancelAnimation can end them on detach.
         */
        private ObjectAnimator colorAnimator;
        private ObjectAnimator pulseAnimator;

        @BindView(R.id.inventory_grid_item_image) ImageView imageView;
        @BindView(R.id.inventory_title) CustomFontTextView inventoryTitle;
        @BindView(R.id.required_stars_num) CustomFontTextView requiredStarsNum;
        @BindView(R.id.required_stars_image) ImageView requiredStars;
        @BindView(R.id.inventory_count) CustomFontTextView inventoryCount;

        InventoryItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.inventory_grid_item_image)
        void clicked() {
            final int currentScore = Prefs.getUserStarScore() ;
            // Price in stars, for example rarity 3 gives 150.
            final int requiredScore = item.getRarityScore() * 50;

            // A positive id means the item is already owned; bindItem treats the same value as the
            // owned count.
            if (item.getId() > 0) {
                Toast.makeText(context, R.string.already_has_item, Toast.LENGTH_SHORT).show();
            } else if (currentScore - requiredScore >= 0) {
                FirebaseSaver.saveInventory(InventoryItem.getInventoryIdFromUrl(item.getCloudinaryId()), 1);
                // The count text is set now, but the view stays hidden from bindItem until the
                // pulse animation ends.
                inventoryCount.setText(R.string.purchased_inventory_item_count);
                // Marks the item owned locally, so a second tap hits the already-owned branch and
                // a rebind shows the owned look.
                item.setId(1);
                animateColorFilter();
                animatePulse();

                listener.onPurchased(requiredScore);

                requiredStars.setVisibility(View.GONE);
                requiredStarsNum.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, R.string.not_enough_stars_msg, Toast.LENGTH_LONG).show();
            }
        }

        private void bindItem(final InventoryLoader.InventoryItem item) {
            this.item = item;

            String itemUrl = ContentHelper.buildCloudinaryUrl(item.getCloudinaryId(), itemWidth);
            ImageLoader.loadImage(imageView.getContext(), imageView, null, itemUrl);
            inventoryTitle.setText(item.getTitle());

            // Every branch sets the filter and all visibilities, because a recycled holder may
            // still show the previous item's state.
            if (item.getId() > 0) {
                imageView.clearColorFilter();
                requiredStarsNum.setVisibility(View.GONE);
                requiredStars.setVisibility(View.GONE);

                inventoryCount.setText(String.valueOf(item.getId()));
                inventoryCount.setVisibility(View.VISIBLE);

            } else {
                // SRC_ATOP tints only the image's drawn pixels with the grayed colour, keeping its
                // shape.
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.grayed_out_item_color), PorterDuff.Mode.SRC_ATOP);

                NumberFormat numberFormat;
                // From API 24 the first locale of the configuration's list is used; older versions
                // read the single locale field. Grouping follows that locale, so 1500 shows as
                // 1,500 in US English.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    numberFormat = NumberFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0));
                } else {
                    //noinspection deprecation
                    numberFormat = NumberFormat.getInstance(context.getResources().getConfiguration().locale);
                }

                requiredStarsNum.setText(numberFormat.format(item.getRarityScore() * 50));

                requiredStarsNum.setVisibility(View.VISIBLE);
                requiredStars.setVisibility(View.VISIBLE);

                inventoryCount.setVisibility(View.GONE);
            }
        }

        private void animateColorFilter() {
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            // Animates the colorFilter property on the image view with colours blended by
            // ArgbEvaluator; the placeholder value 0 is replaced below.
            ObjectAnimator animator = ObjectAnimator.ofObject(imageView, "colorFilter", argbEvaluator, 0);
            colorAnimator = animator;
            int startColor = ContextCompat.getColor(context, R.color.grayed_out_item_color);
            int endColor = ContextCompat.getColor(context, R.color.original_item_color);
            // Starts from the animator's current value when it reports one, otherwise from the
            // grayed colour bindItem applied, and ends at the item's original colour over 1.5 s
            // with a bounce.
            animator.setObjectValues(animator.getAnimatedValue() != null ?
                    (int) (animator.getAnimatedValue()) : startColor, endColor);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(1500);
            animator.start();
        }

        private void animatePulse() {
        	// Grows the image to 110% over 1 s, then one reversed repeat brings it back, 2 s in
        	// all.
        	PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f);
            PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, scaleUpX, scaleUpY);
            pulseAnimator = animator;
            animator.setDuration(1000);
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The owned count appears only when the pulse finishes.
                    inventoryCount.setVisibility(View.VISIBLE);;
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            animator.start();
        }

        private void cancelAnimation() {
            // clearAnimation affects only view Animations, so the property animators are ended
            // separately. end() jumps them to their final state and still fires onAnimationEnd,
            // which shows the count.
            imageView.clearAnimation();
            if (colorAnimator != null && colorAnimator.isStarted()) {
                colorAnimator.end();
            }
            if (pulseAnimator != null && pulseAnimator.isStarted()) {
                pulseAnimator.end();
            }
        }
    }

    /**
     * Told how many stars a purchase cost; the fragment passes its host activity as the listener.
     */
    public interface PurchaseListener {
        void onPurchased(int score);
    }
}
