/*
 * Shows sub stream items as grid cells and opens the one that is tapped. Creating a holder
 * inflates the sub_stream_item layout into a RepositoryItem, whose constructor binds its views and
 * click handler through Butter Knife. Binding stores the list item at the given position in the
 * holder and fills in the icon, content description and title. A tap on the image reads that
 * stored item, logs an event named after its id, starts SubStreamActivity from the host
 * HomeActivity and then calls onNetworkRestored on it. The list is kept as given, so its size and
 * order set the cells.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.kid.activities.SubStreamActivity;

import java.util.List;

/* package */
class SubStreamChooserAdapter extends RecyclerView.Adapter {

    private final List<SubStreamItem> subStreams;
    private final HomeActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RepositoryItem holders.
        bindItem((RepositoryItem) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    SubStreamChooserAdapter(List<SubStreamItem> subStreams, HomeActivity activity) {
        this.subStreams = subStreams;
        this.activity = activity;
    }

    // Required Methods
    public RepositoryItem inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_stream_item, parent, false);
        return new RepositoryItem(view);
    }

    public void bindItem(RepositoryItem holder, int position) {
        holder.bind(subStreams.get(position));
    }

    @Override
    public int getItemCount() {
        return subStreams.size();
    }

    class RepositoryItem extends RecyclerView.ViewHolder {

        @BindView(R.id.repo_grid_item_image)
        ImageView itemImage;

        @BindView(R.id.repo_grid_item_title)
        TextView itemTitle;
        /**
         * bind sets this each time the holder is reused, so a tap opens the item the cell
         * currently shows.
         */
        private SubStreamItem subStream;

        RepositoryItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SubStreamItem item) {
            subStream = item;
            itemImage.setBackgroundResource(item.getIconRes());
            // The id also serves as the content description that accessibility services read.
            itemImage.setContentDescription(item.getId());
            itemTitle.setText(item.getTitle());
        }

        @OnClick(R.id.repo_grid_item_image)
        void gotoSubStream() {
            final String subStreamId = subStream.getId();
            // For example, an id of "music" gives the event name "Open_SubStream_music".
            AppManager.getInstance().logEvent("Open_SubStream_" + subStreamId, null);
            final Intent intent = SubStreamActivity.newIntent(activity, subStreamId, subStream.getTitle());
            activity.startActivity(intent);
            activity.onNetworkRestored();
        }
    }
}
