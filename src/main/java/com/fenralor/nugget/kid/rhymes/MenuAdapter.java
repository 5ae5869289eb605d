/*
 * Feeds a RecyclerView of category-menu cards from a list of MenuItem entries, using one of three
 * card layouts per row. getItemViewType maps each item's type string to a view type.
 * createMenuViewHolder inflates and sizes the matching layout from the current baseHeight, and
 * MenuViewHolder looks up only that layout's views and attaches click handlers. Binding fills
 * either the stream mini cards or the game card's download state, and otherwise a drawable image
 * plus a new-items badge. Partial rebinds that carry a percent payload refresh only the download
 * progress. Sizes are applied when a view is inflated, so resize affects only holders created
 * after it runs.
 */
package com.fenralor.nugget.kid.rhymes;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.DownloadQueueManager;
import com.fenralor.nugget.kid.activities.ImageFullScreenActivity;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.Module;
import com.fenralor.nugget.model.StringUtils;

import java.util.List;

/**
 * Keeps the backing list and the CategoryMenu activity, which serves as the Context for inflation,
 * toasts, animations and starting activities.
 */
class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final static String TAG = MenuAdapter.class.getSimpleName();

    private List<MenuItem> items;
    private CategoryMenu menu;

    /**
     * When false, every row uses view type 1001 and bindItem does nothing, so every row shows a
     * plain image card.
     */
    private boolean showTypes;
    /**
     * Session number read once from Prefs in the constructor. A value of 1 turns on the first-row
     * animation, and values above 1 allow the new-items badge.
     */
    private int tier;

    /**
     * Default sizes used before resize is called: 614 gives cardWidth (int) 366.558 = 366 and
     * smallCardWidth (int) 292.264 = 292.
     */
    private int baseHeight = 614;
    private int cardWidth = (int) (baseHeight * 0.597);
    private int smallCardWidth = (int) (baseHeight * 0.476);


    MenuAdapter(List<MenuItem> items, CategoryMenu menu, boolean showTypes) {
        this.items = items;
        this.menu = menu;
        this.showTypes = showTypes;
        tier = Prefs.getSessionNumber();
    }

    /**
     * Recomputes all three sizes from the container height. For example, 1000 gives baseHeight
     * 720, cardWidth (int) 429.84 = 429 and smallCardWidth (int) 342.72 = 342. Holders inflated
     * earlier keep their old sizes.
     */
    public void resize(int containerHeight) {
        baseHeight = (int) (containerHeight * 0.72);
        cardWidth = (int) (baseHeight * 0.597);
        smallCardWidth = (int) (baseHeight * 0.476);
        ContentHelper.logInfo(TAG, "New wXh " + cardWidth + "X" + baseHeight);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    /**
     * Chooses a layout by the view type from getItemViewType. Types 1001 and 1003 get full-width
     * cards. Any other type, which here is the stream type 1002, gets the narrower card, whose
     * header and mini-card heights setCardHeights scales.
     */
    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1001) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu_card_item, parent, false);
            ContentHelper.setViewSize(view, cardWidth, baseHeight);
        } else if (viewType == 1003) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu_slim_school_data, parent, false);
            ContentHelper.setViewSize(view, cardWidth, baseHeight);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu_card_item_small, parent, false);
            ContentHelper.setViewSize(view, smallCardWidth, baseHeight);
            setCardHeights(
                    (ImageView) view.findViewById(R.id.small_menucard_header),
                    (CardView) view.findViewById(R.id.menu_mini_card_1),
                    (CardView) view.findViewById(R.id.menu_mini_card_2));
        }
        return new MenuViewHolder(view, viewType);
    }

    /**
     * Sets heights as fractions of baseHeight. At 720 the header gets (int) 64.8 = 64 and each
     * mini card gets (int) 273.6 = 273.
     */
    private void setCardHeights(ImageView header, CardView mc1, CardView mc2) {
        header.getLayoutParams().height = (int) (baseHeight * 0.09);
        mc1.getLayoutParams().height = (int) (baseHeight * 0.38);
        mc2.getLayoutParams().height = (int) (baseHeight * 0.38);
    }

    /**
     * Types are read only when showTypes is on: "menu_stream" maps to 1002 and "menu_game" to
     * 1003. Every other type, and every item when showTypes is off, maps to 1001. These numbers
     * must match the branches in createMenuViewHolder and MenuViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (showTypes) {
            MenuItem item = items.get(position);
            if ("menu_stream".equals(item.getType())) {
                return 1002;
            } else if ("menu_game".equals(item.getType())) {
                return 1003;
            }
        }
        return 1001;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        bindMenuViewHolder(holder, position);
    }

    /**
     * bindItem fully handles stream rows. For game rows it binds the download state but returns
     * false, so game rows, like plain rows, also get their drawable and badge here. This works
     * because 1001 and 1003 holders both assign cardImage and newItemsBadge.
     */
    public void bindMenuViewHolder(MenuViewHolder holder, int position) {
        MenuItem item = items.get(position);
        if (!bindItem(holder, item)) {
            String itemId = item.getId();
            int resourceId = ContentHelper.getDrawableResId(menu, itemId);
            holder.cardImage.setImageResource(resourceId);
            showBadge(holder, Category.fromString(item.getType()), position);
        }
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position, List<Object> payloads) {
        bindPayload(holder, position, payloads);
    }

    /**
     * An empty payload list means a full rebind. Otherwise only the first payload is read, and it
     * is cast to an int percent. Only the progress views for the row's first data item are
     * updated, and a row with no data items is left unchanged.
     */
    public void bindPayload(MenuViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindMenuViewHolder(holder, position);
        } else {
            int percent = (int) payloads.get(0);
            ContentItem2 dataItem = getDataItemAt(position);
            if (null != dataItem) {
                String dataId = dataItem.getDataId();
                DataType dataType = DataType.fromString(dataItem.getDataType());
                ContentHelper.bindProgressState(holder, dataId, dataType, percent, false);
            }
        }
    }

    /**
     * Returns true only for stream rows, which tells the caller to skip its default image and
     * badge. A game row with no data items binds nothing here.
     */
    private boolean bindItem(MenuViewHolder holder, MenuItem item) {
        boolean handled = false;
        if (showTypes) {
            if ("menu_stream".equals(item.getType())) {
                bindDataItems(holder, item.getItems());
                setImageByName(holder.menuHeader, item.getId());
                handled = true;
            } else if ("menu_game".equals(item.getType())) {
                ContentItem2 firstItem = findFirstDataItem(item);
                if (firstItem != null) {
                    String dataId = firstItem.getDataId();
                    long bytes = firstItem.getDownloadSize();
                    DataType dataType = DataType.fromString(firstItem.getDataType());
                    // The same limited flag goes to both binders, so the button state and the size
                    // label agree.
                    boolean isDownloadLimited = ContentHelper.isDownloadLimited(firstItem);
                    ContentHelper.bindDownloadState(holder, firstItem, isDownloadLimited);
                    ContentHelper.bindSizeLabel(holder, dataId, dataType, bytes, true, isDownloadLimited);
                }
            }
        }
        return handled;
    }

    /**
     * The badge shows only when the category index reports items for this category and the session
     * number is above 1. It is set to GONE otherwise, because a recycled holder may still be
     * showing it. In session 1, the row at position 0 also starts a repeating scale animation.
     */
    private void showBadge(MenuViewHolder holder, Category category, int position) {
        if (AppManager.getInstance().getContentCategoryIndex().hasItems(category) && tier > 1) {
            holder.newItemsBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newItemsBadge.setVisibility(View.GONE);
        }
        if (position == 0 && tier == 1) {
            Animation animation = AnimationHelper.createRepeatingScale(menu, -1);
            holder.itemView.startAnimation(animation);
        }
    }

    /**
     * Resolves a drawable by resource name at runtime through the application context.
     * getIdentifier returns 0 when no drawable has that name.
     */
    private void setImageByName(ImageView imageView, String imageName) {
        int resID = AppManager.getInstance().getContext().getResources().getIdentifier(imageName,
                "drawable", AppManager.getInstance().getContext().getPackageName());
        imageView.setImageResource(resID);
    }

    /**
     * Fills one or two mini cards. With one item the second card is hidden, and with two it is
     * shown again, because a recycled holder may carry the other state. A list of any other size
     * leaves the cards as they were last bound.
     */
    private void bindDataItems(MenuViewHolder holder, List<ContentItem2> dataItems) {
        if (dataItems.size() == 1) {
            ContentItem2 item = dataItems.get(0);
            ContentHelper.showImage(menu, holder.miniCardImage1, item);
            ContentHelper.setDataTypeIcon(menu, item.getDataType(), holder.miniCardType1, false);
            if (holder.miniCard2.getVisibility() == View.VISIBLE) {
                holder.miniCard2.setVisibility(View.GONE);
            }
        } else if (dataItems.size() == 2) {
            if (holder.miniCard2.getVisibility() == View.GONE) {
                holder.miniCard2.setVisibility(View.VISIBLE);
            }
            ContentItem2 item0 = dataItems.get(0);
            ContentItem2 item1 = dataItems.get(1);
            ContentHelper.showImage(menu, holder.miniCardImage1, item0);
            ContentHelper.setDataTypeIcon(menu, item0.getDataType(), holder.miniCardType1, false);
            ContentHelper.showImage(menu, holder.miniCardImage2, item1);
            ContentHelper.setDataTypeIcon(menu, item1.getDataType(), holder.miniCardType2, false);
        }
    }


    /**
     * Download-related fields inherited from DownloadViewHolder are assigned only for view type
     * 1003. Fields that a holder's layout does not use stay null, so each field may be used only
     * with its own type.
     */
    class MenuViewHolder extends DownloadViewHolder {
        ImageView newItemsBadge;
        ImageView cardImage;

        ImageView menuHeader;
        View miniCard2;
        ImageView miniCardImage1;
        ImageView miniCardImage2;
        ImageView miniCardType1;
        ImageView miniCardType2;

        MenuViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1001) {
                cardImage = (ImageView) itemView.findViewById(R.id.slim_card_image);
                newItemsBadge = (ImageView) itemView.findViewById(R.id.new_items_available);
                FrameLayout contentCardView = (FrameLayout) itemView.findViewById(R.id.stream_card_view);
                contentCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can fall outside the list, for example -1 while the
                        // holder is being removed. The bounds check runs before items is read.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < getItemCount()) {
                            MenuItem item = items.get(position);
                            Intent intent = buildOpenIntent(item);
                            menu.startActivity(intent);
                        }
                    }
                });
            } else if (viewType == 1003) {
                // for downloadable
                cardImage = (ImageView) itemView.findViewById(R.id.slim_card_image);
                // The 1003 listeners look up their item through getDataItemAt, which returns null
                // for an out-of-range position instead of throwing.
                cardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem2 dataItem = getDataItemAt(getAdapterPosition());
                        ContentHelper.openContent(menu, dataItem);
                    }
                });
                newItemsBadge = (ImageView) itemView.findViewById(R.id.new_items_available);
                downloadButton = (ImageView) itemView.findViewById(R.id.category_stream_download_button);
                lockButton = (ImageView) itemView.findViewById(R.id.category_stream_lock_button);
                downloadOverlay = (RelativeLayout) itemView.findViewById(R.id.download_overlay);
                downloadOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem2 dataItem = getDataItemAt(getAdapterPosition());
                        ContentHelper.startDownload(dataItem, menu, downloadButton, lockButton, downloadProgress, cancelButton);
                    }
                });
                downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem2 dataItem = getDataItemAt(getAdapterPosition());
                        ContentHelper.confirmRemoveOffline(dataItem, menu);
                    }
                });
                cancelButton = (ImageView) itemView.findViewById(R.id.cancel_download_btn);
                // A download that is still queued is removed from the queue, and its stored status
                // is reset to NO_DOWNLOAD at once. Any other download is handed to queue.cancel,
                // and its status is not changed here.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentItem2 dataItem = getDataItemAt(getAdapterPosition());
                        if (dataItem != null) {
                            String dataId = dataItem.getDataId();
                            DataType dataType = DataType.fromString(dataItem.getDataType());
                            DownloadQueueManager queue = AppManager.getInstance().getDownloadQueue();
                            if (Prefs.isQueued(dataId, dataType)) {
                                ContentHelper.logInfo(TAG, "Removed download from queue");
                                Toast.makeText(menu, "Download cancelled", Toast.LENGTH_SHORT).show();
                                queue.removeItem(dataId);
                                Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
                            } else {
                                Toast.makeText(menu, "Download cancelling", Toast.LENGTH_SHORT).show();
                                queue.cancel(dataId);
                            }
                        }
                    }
                });
                indeterminateProgress = (ProgressBar) itemView.findViewById(R.id.indeterminate_progress);
                downloadSize = (TextView) itemView.findViewById(R.id.download_size);
            } else {
                //mini card UI
                menuHeader = (ImageView) itemView.findViewById(R.id.small_menucard_header);
                miniCard2 = itemView.findViewById(R.id.menu_mini_card_2);
                miniCardImage1 = (ImageView) itemView.findViewById(R.id.menu_mini_card_1).findViewById(R.id.category_stream_minicard_image);
                miniCardImage2 = (ImageView) itemView.findViewById(R.id.menu_mini_card_2).findViewById(R.id.category_stream_minicard_image);
                miniCardType1 = (ImageView) itemView.findViewById(R.id.menu_mini_card_1).findViewById(R.id.stream_minicard_datatype_icon);
                miniCardType2 = (ImageView) itemView.findViewById(R.id.menu_mini_card_2).findViewById(R.id.stream_minicard_datatype_icon);
                // Both mini-card images use the same listener class, and the flag selects which
                // data item a tap opens.
                miniCardImage1.setOnClickListener(new CardClickListener(false));
                miniCardImage2.setOnClickListener(new CardClickListener(true));
            }
        }

        /**
         * The checks run in order. A news item opens the full-screen image view. Video and module
         * categories open a nested CategoryMenu. An item with a non-empty module opens that
         * module's stream. Anything else opens the stream for its category.
         */
        private Intent buildOpenIntent(MenuItem item) {
            Intent intent;
            if (item.getType().equals(DataType2.NEWS.getDataTypeStr())) {
                intent = ImageFullScreenActivity.newIntent(menu, item.getId(), item.getDescription(), item.getTitle());
            } else if (Category.YOUTUBE_VIDEOS.getCategoryStr().equals(item.getType())
                    || Category.MODULES.getCategoryStr().equals(item.getType())) {
                intent = CategoryMenu.createCategoryIntent(menu, item.getType());
            } else if (StringUtils.isNotEmpty(item.getModule())) {
                intent = CategoryStream.createIntentForModule(menu, Module.fromString(item.getModule()));
            } else {
                intent = CategoryStream.createIntentForCategory(menu, Category.fromString(item.getType()));
            }
            return intent;
        }

        private class CardClickListener implements View.OnClickListener {
            private boolean useSecondItem;

            CardClickListener(boolean useSecondItem) {
                this.useSecondItem = useSecondItem;
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    MenuItem item = items.get(position);
                    List<ContentItem2> dataItems = item.getItems();
                    if (dataItems != null && !dataItems.isEmpty()) {
                        // A tap on the second card falls back to the first item when the list has
                        // only one entry.
                        if (useSecondItem && dataItems.size() > 1) {
                            openDataItem(dataItems.get(1));
                        } else {
                            openDataItem(dataItems.get(0));
                        }
                    }
                }
            }

            /**
             * Content that is playable, or that is blocked on an old device, goes straight to
             * openContent. Otherwise the category stream opens, scrolled to this item's data id.
             */
            private void openDataItem(ContentItem2 dataItem) {
                String dataId = dataItem.getDataId();
                DataType dataType = DataType.fromString(dataItem.getDataType());
                boolean dataLimited = ContentHelper.isDownloadLimited(dataItem);
                if (ContentHelper.isPlayable(dataId, dataType, dataLimited) ||
                        ContentHelper.isBlockedOnOldDevice(dataId, dataType)) {
                    ContentHelper.openContent(menu, dataItem);
                } else {
                    Category dataCategory = Category.fromString(dataItem.getCategory());
                    Intent intent = CategoryStream.createIntentForCategoryScrolledTo(menu, dataCategory, dataItem.getDataId());
                    menu.startActivity(intent);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null) ? items.size() : 0;
    }

    /**
     * Returns null for a null list or an out-of-range position, including -1 from
     * getAdapterPosition.
     */
    private ContentItem2 getDataItemAt(int position) {
        ContentItem2 item = null;
        if (items != null && position >= 0 && position < items.size()) {
            MenuItem menuItem = items.get(position);
            item = findFirstDataItem(menuItem);
        }
        return item;
    }

    /**
     * Returns null when the menu item is null or has no data items. Only index 0 is ever read.
     */
    private ContentItem2 findFirstDataItem(MenuItem menuItem) {
        ContentItem2 firstItem = null;
        if (menuItem != null) {
            List<ContentItem2> dataItems = menuItem.getItems();
            if (dataItems != null && !dataItems.isEmpty()) {
                firstItem = dataItems.get(0);
            }
        }
        return firstItem;
    }

}
