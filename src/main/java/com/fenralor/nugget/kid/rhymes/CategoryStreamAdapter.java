/*
 * Feeds a RecyclerView with a header row at position 0 followed by grid cards, all read from the
 * list given to setItems, so the list's first element supplies the header image as well as
 * counting as a row. Each card's image, attention animation, offline tick, download controls, new
 * badge, size label and selection color are bound through ContentHelper, while a rebind with a
 * payload only updates download progress. The adapter keeps selectedPosition and newItemsPosition,
 * the first row whose data id the ContentCategoryIndex contains; tapping the header's new-items
 * area selects that row and scrolls to it. Card size is applied only when a holder is created, so
 * setWidth affects holders created after it runs.
 */
package com.fenralor.nugget.kid.rhymes;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.ContentCategoryIndex;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;

import java.util.List;

public class CategoryStreamAdapter extends RecyclerView.Adapter {

    private static final String TAG = CategoryStreamAdapter.class.getSimpleName();
    private List<ContentItem2> items;
    /**
     * Index of the highlighted card, or -1 for none; setItems seeds it from the caller's position.
     */
    private int selectedPosition = -1;
    private CategoryStream categoryStream;
    private Category category = null;
    /**
     * Index of the first row whose data id the ContentCategoryIndex contains, or -1 when there is
     * none; it is recomputed in setItems, in onCreateViewHolder and after a card is opened.
     */
    private int newItemsPosition = -1;
    private boolean offlineOnly = false;
    /**
     * Compared against 900 in bindHeader to decide whether the long header text also shows the
     * count.
     */
    private int headerWidth = 1000;
    private int cardWidth = 227;
    /**
     * The default height is (int)(227 * 0.866) = 196; setWidth keeps the same ratio.
     */
    private int cardHeight = (int) (cardWidth * 0.866);

    public CategoryStreamAdapter(CategoryStream categoryStream) {
        this.categoryStream = categoryStream;
    }

    /**
     * Fits four and a quarter card widths into the given width, e.g. width 1000 gives cardWidth
     * (int)235.29 = 235 and cardHeight (int)(235 * 0.866) = 203.
     */
    public void setWidth(int width) {
        headerWidth = width;
        cardWidth = (int) (width / 4.25);
        cardHeight = (int) (cardWidth * .866);
        ContentHelper.logInfo(TAG, "New wXh " + cardWidth + "X" + cardHeight);
    }

    /**
     * No notify call is made here, so rows already on screen are not redrawn by this method alone.
     */
    public void setItems(List<ContentItem2> items, int topDownPosition) {
        this.items = items;
        selectedPosition = topDownPosition;
        newItemsPosition = indexOfFirstDownloaded();
    }

    /**
     * Only the previous position is repainted here, and only when it differs and is inside the
     * list; the newly selected row is not notified, so the header click at the bottom notifies it
     * itself.
     */
    public void setSelectedPosition(int newSelectedPosition) {
        int oldSelectedPosition = selectedPosition;
        selectedPosition = newSelectedPosition;

        if (oldSelectedPosition != newSelectedPosition
                && oldSelectedPosition >= 0
                && oldSelectedPosition < getItemCount()) {
            // Redraw the previously selected item to remove the red background.
            notifyItemChanged(oldSelectedPosition);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (categoryStream != null) {
            // The category is refreshed each time a holder is created; bindHeader skips the
            // new-items count while it is still null.
            category = Category.fromString(categoryStream.getCategory());
        }
        newItemsPosition = indexOfFirstDownloaded();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CategoryViewHolder holder;

        // 1001 is the header type and 1002 the grid type, matching getItemViewType; only grid
        // cards get the computed card size.
        if (viewType == 1001) {
            View view = inflater.inflate(R.layout.stream_item_header, parent, false);
            holder = new CategoryViewHolder(view, 1001);
        } else {  // regular grid item
            View view = inflater.inflate(R.layout.category_stream_item, parent, false);
            ContentHelper.setViewSize(view, cardWidth, cardHeight);
            holder = new CategoryViewHolder(view, 1002);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // First position is the header, the rest are grid items.
        return (position == 0) ? 1001 : 1002;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        bindItem((CategoryViewHolder) rawHolder, position);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        if (position == 0) {
            bindHeader(holder, position);
        } else {
            // Full bind order for a card: image, animation, offline tick, download state, new
            // badge, size label, then selection color.
            ContentItem2 rawItem = items.get(position);
            String dataId = rawItem.getDataId();
            long downloadSize = rawItem.getDownloadSize();
            DataType currentDataType = DataType.fromString(rawItem.getDataType());

            ContentHelper.showImage(categoryStream, holder.cardImage, rawItem);
            boolean blocked = ContentHelper.isDownloadLimited(rawItem);

            // The old animation is cleared in both branches, so a recycled view never carries an
            // animation from an earlier position or stacks a second one.
            if (shouldAnimate(position, dataId, currentDataType, blocked)) {
                holder.rootView.clearAnimation();
                holder.rootView.startAnimation(AnimationHelper.createRepeatingScale(categoryStream,
                        3));
            } else {
                holder.rootView.clearAnimation();
            }
            bindOfflineTick(holder, rawItem, blocked);
            ContentHelper.bindDownloadState(holder, rawItem, blocked);
            bindNewBadge(holder, rawItem);
            ContentHelper.bindSizeLabel(holder, dataId, currentDataType, downloadSize, offlineOnly, blocked);
            bindSelection(holder, position, rawItem);
        }
    }

    /**
     * True only for the first grid card (position 1) when it is not download-limited, Prefs
     * reports no item downloaded, and ContentHelper.isBlockedOnOldDevice holds for it; all four
     * conditions must hold.
     */
    private boolean shouldAnimate(int position, String dataId,
                                  DataType currentDataType, boolean blocked) {
        return !blocked && position == 1
                && !Prefs.isAnyItemDownloaded()
                && ContentHelper.isBlockedOnOldDevice(dataId, currentDataType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position,
                                 List payloads) {
        bindItem((CategoryViewHolder) rawHolder, position, payloads);
    }

    /**
     * An empty payload list means a full rebind, and the header is always rebound fully. For a
     * card, the first payload must be an Integer holding the new progress, and any further
     * payloads are ignored.
     */
    public void bindItem(CategoryViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else if (position == 0) {
            bindHeader(holder, position);
        } else {
            // The cast unboxes the payload, so anything other than an Integer here throws
            // ClassCastException.
            int newProgress = (int) payloads.get(0);
            ContentItem2 rawItem = items.get(position);
            String dataId = rawItem.getDataId();
            DataType currentDataType = DataType.fromString(rawItem.getDataType());
            ContentHelper.bindProgressState(holder, dataId, currentDataType, newProgress, false);
        }
    }

    private void bindHeader(CategoryViewHolder holder, int position) {
        // Reads items.get(0), so the list must be non-empty before the header binds.
        int headerImgId = ContentHelper.getDrawableResId((Context) categoryStream,
                items.get(position).getImagePath());
        holder.headerImage.setImageResource(headerImgId);

        if (category != null) {
            // The count is capped at 99 and also clamped again when shown. For example, 5 new
            // items in a 1000-wide header give "5 New " followed by the plural noun, and a header
            // narrower than 900 drops the leading count from the long text.
            int newItemsCount = AppManager.getInstance().getContentCategoryIndex()
                    .getCappedCount(category, 99);
            if (newItemsCount > 0) {
                String newItemsCountText = String.valueOf(newItemsCount > 99 ? 99 : newItemsCount);
                String itemNoun = ContentHelper.getItemNoun(category.getCategoryStr(), newItemsCount > 1);
                String newItemsLongText = "New " + itemNoun;
                if (headerWidth >= 900) {
                    newItemsLongText = newItemsCountText + " " + newItemsLongText;
                }
                holder.newItemsLongText.setText(newItemsLongText);
                holder.newItemsCount.setText(newItemsCountText);
                holder.newItemsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.newItemsLayout.setVisibility(View.GONE);
            }
        }
    }
    private void bindNewBadge(CategoryViewHolder holder, ContentItem2 item) {
        // The sticker shows when the ContentCategoryIndex contains this card's data id, the same
        // test indexOfFirstDownloaded uses.
        if (AppManager.getInstance().getContentCategoryIndex().containsDataId(item.getDataId())) {
            holder.newSticker.setVisibility(View.VISIBLE);
        } else {
            holder.newSticker.setVisibility(View.GONE);
        }
    }
    private void bindOfflineTick(CategoryViewHolder holder, ContentItem2 rawItem, boolean blocked) {
        // On KitKat or earlier the tick's visibility is left untouched. Otherwise it shows only
        // for items that ContentHelper.isBlockedOnOldDevice reports and that are not
        // download-limited.
        if (!ContentHelper.isKitKatOrEarlier()) {
            DataType dataType = DataType.fromString(rawItem.getDataType());
            if (ContentHelper.isBlockedOnOldDevice(rawItem.getDataId(), dataType) && !blocked) {
                holder.offlineTick.setVisibility(View.VISIBLE);
            } else {
                holder.offlineTick.setVisibility(View.GONE);
            }
        }
    }

    private void bindSelection(CategoryViewHolder cvh, int position, ContentItem2 rawItem) {
        // Non-selected cards get the default color and an unselected type icon. The selected card
        // gets the highlight color and a selected icon.
        if (position != selectedPosition) {
            // On KitKat or earlier the plain background is set. Otherwise the root view is cast to
            // CardView, so the layout's grid_item_root_view must be a CardView on those devices.
            if (ContentHelper.isKitKatOrEarlier()) {
                cvh.rootView.setBackgroundColor(Color.parseColor("#FEFCFF"));
            } else {
                ((CardView) cvh.rootView).setCardBackgroundColor(Color.parseColor("#FEFCFF"));
            }
            ContentHelper.setDataTypeIcon(categoryStream,
                    rawItem.getDataType(), cvh.typeIcon, false);
        } else {
            if (ContentHelper.isKitKatOrEarlier()) {
                cvh.rootView.setBackgroundColor(Color.parseColor("#EA506A"));
            } else {
                ((CardView) cvh.rootView).setCardBackgroundColor(Color.parseColor("#EA506A"));
            }
            ContentHelper.setDataTypeIcon(categoryStream,
                    rawItem.getDataType(), cvh.typeIcon, true);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItems supplies a non-null list.
        return items != null ? items.size() : 0;
    }

    /**
     * Only read when a size label is bound, so rows already bound keep their old label until they
     * rebind.
     */
    void setOfflineOnly(boolean offlineOnly) {
        this.offlineOnly = offlineOnly;
    }

    /**
     * Only the view group that matches the holder's type is looked up, and the fields of the other
     * group stay null.
     */
    class CategoryViewHolder extends DownloadViewHolder {
        // Header layout views.
        ImageView headerImage;
        RelativeLayout newItemsLayout;
        TextView newItemsLongText;
        TextView newItemsCount;
        // Regular grid item layout views.
        RelativeLayout rootLayout;
        ImageView cardImage;
        ImageView newSticker;
        ImageView offlineTick;
        View rootView;
        ImageView typeIcon;

        CategoryViewHolder(View itemView, int type) {
            super(itemView);

            if (type == 1001) {
                headerImage = (ImageView) itemView.findViewById(R.id.stream_item_header_image);
                newItemsLongText = (TextView) itemView.findViewById(R.id.stream_new_items_long_text);
                newItemsLayout = (RelativeLayout) itemView.findViewById(R.id.stream_new_items_layout);
                newItemsCount = (TextView) itemView.findViewById(R.id.stream_new_items_count_text);
                newItemsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing while no row matches the index (-1) or the stored index is
                        // past the end of a shorter list.
                        if (newItemsPosition >= 0
                                && newItemsPosition < getItemCount()
                                && categoryStream != null) {
                            setSelectedPosition(newItemsPosition);
                            categoryStream.scrollToPosition(newItemsPosition);
                            // Repaints the newly selected row, which setSelectedPosition does not
                            // notify.
                            notifyItemChanged(newItemsPosition);
                        }
                    }
                });
            } else {
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
                rootView = itemView.findViewById(R.id.grid_item_root_view);
                // setClipToOutline exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    rootView.setClipToOutline(false);
                }
                newSticker = (ImageView) itemView.findViewById(R.id.current_item_new_sticker);
                cardImage = (ImageView) itemView.findViewById(R.id.category_stream_card_image);
                cardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can be -1 while the layout is changing, so every card
                        // click is range-checked before reading items.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            ContentItem2 item = items.get(position);
                            // When openContent returns true, the first-downloaded index is
                            // recomputed. The clicked card and the header (new-item count) are
                            // then repainted.
                            if (ContentHelper.openContent(categoryStream, item)) {
                                // Opening can change the ContentCategoryIndex, so the new-items
                                // index is recomputed and the header (position 0) is repainted
                                // along with the card.
                                newItemsPosition = indexOfFirstDownloaded();
                                notifyItemChanged(position);
                                notifyItemChanged(0);
                            }
                        }
                    }
                });
                // These fields are inherited from DownloadViewHolder and are filled only for grid
                // cards.
                downloadOverlay = (RelativeLayout) itemView.findViewById(R.id.download_overlay);
                downloadButton = (ImageView) itemView.findViewById(R.id.category_stream_download_button);
                lockButton = (ImageView) itemView.findViewById(R.id.category_stream_lock_button);
                downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
                downloadSize = (TextView) itemView.findViewById(R.id.download_size);
                indeterminateProgress = (ProgressBar) itemView.findViewById(R.id.indeterminate_progress);
                offlineTick = (ImageView) itemView.findViewById(R.id.offline_tick);
                downloadOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            // Passes the card's own controls so ContentHelper can update them
                            // while the download runs.
                            ContentHelper.startDownload(items.get(position),
                                    categoryStream,
                                    downloadButton,
                                    lockButton,
                                    downloadProgress,
                                    cancelButton);
                        }
                    }
                });
                deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            // The stream is cast to BaseGameActivity here, so this click needs
                            // categoryStream to be one.
                            ContentHelper.confirmRemoveOffline(items.get(position),
                                    (BaseGameActivity) categoryStream);
                        }
                    }
                });

                typeIcon = (ImageView) itemView.findViewById(R.id.datatype_icon);
                cancelButton = (ImageView) itemView.findViewById(R.id.cancel_download_btn);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            ContentHelper.cancelDownload(items.get(position),categoryStream);
                        }
                    }
                });
            }
        }
    }

    /**
     * Scans the list from index 0, header included, and returns the first match. For example, with
     * rows [header, A, B, C] and the index holding B and C, the result is 2; a null list, a null
     * tracker or no match gives -1.
     */
    private int indexOfFirstDownloaded() {
        int index = -1;

        ContentCategoryIndex tracker = AppManager.getInstance().getContentCategoryIndex();
        if (CatalogUtils.isNotNull(items, tracker)) {
            int current = -1;
            for (ContentItem2 item : items) {
                current++;
                if (tracker.containsDataId(item.getDataId())) {
                    index = current;
                    break;
                }
            }
        }

        return index;
    }
}
