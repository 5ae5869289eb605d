/*
 * Supplies the items for one endlessly scrolling background layer, showing either drawable
 * resources or image files. Callers pick a variant through ofResources or ofFiles. Both inflate
 * the given layout for each holder and reach its stream_bg_image_view. Both wrap the huge position
 * range onto their list with a modulo, so the images repeat in order. Each bound view is tagged
 * under background_source_id with the resource id or file path it now shows.
 */
package com.fenralor.nugget.kid.base.background.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenralor.nugget.R;

import java.io.File;
import java.util.List;

public abstract class BackgroundAdapter extends RecyclerView.Adapter {

    private final int layoutId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Private so that only the two nested variants can extend it; outside code goes through the
     * factory methods.
     */
    private BackgroundAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public static BackgroundAdapter ofResources(int layoutId, int[] resourceIds) {
        return new ResourceBackgroundAdapter(layoutId, resourceIds);
    }

    public static BackgroundAdapter ofFiles(int layoutId, int targetWidth, List<String> paths) {
        return new FileBackgroundAdapter(layoutId, targetWidth, paths);
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ImageViewHolder(view);
    }

    // Practically endless list; positions wrap around the available images.
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain stream_bg_image_view, or image stays null and
            // binding throws NullPointerException.
            image = (ImageView) itemView.findViewById(R.id.stream_bg_image_view);
        }
    }

    private static class FileBackgroundAdapter extends BackgroundAdapter {

        private final List<String> paths;
        private final int targetWidth;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindFile(((ImageViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }

        private FileBackgroundAdapter(int layoutId, int targetWidth, List<String> paths) {
            super(layoutId);
            this.targetWidth = targetWidth;
            this.paths = paths;
        }

        public void bindFile(ImageViewHolder viewHolder, int index) {
            // getItemViewType gives position modulo the list size, so with three paths position 7
            // reads index 1. The list must be non-empty, or the modulo throws ArithmeticException.
            final String itemPath = paths.get(getItemViewType(index));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the file's dimensions into options, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(itemPath, options);
            // The minimum width is the natural width scaled by targetWidth over the image height,
            // and it is never enlarged. With targetWidth 1080, a 2000 by 1500 image gives scale
            // 0.72 and width 1440, while any scale above 1 keeps the width at 2000.
            float scale = (float) targetWidth / (float) options.outHeight;
            if (scale > 1.0f) {
                viewHolder.image.setMinimumWidth(options.outWidth);
            } else {
                viewHolder.image.setMinimumWidth((int) ((float)options.outWidth * scale));
            }
            viewHolder.image.setTag(R.id.background_source_id, itemPath);
            // Loads the file into the view without writing a copy to Glide's disk cache.
            Glide
                    .with(viewHolder.image.getContext())
                    .fromFile()
                    .asBitmap()
                    .load(new File(itemPath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.image);
        }

        @Override
        public int getItemViewType(int position) {
            // Also reused as the list index by bindFile; RecyclerView reuses holders only within
            // the same view type, so each image gets its own recycled pool.
            return position % paths.size();
        }
    }

    private static class ResourceBackgroundAdapter extends BackgroundAdapter {

        private final int[] resourceIds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindResource(((ImageViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }

        private ResourceBackgroundAdapter(int layoutId, int[] resourceIds) {
            super(layoutId);
            this.resourceIds = resourceIds;
        }

        public void bindResource(ImageViewHolder viewHolder, int index) {
            // Same wrap-around as the file variant: with four ids, position 10 shows index 2. An
            // empty array makes the modulo throw ArithmeticException.
            int itemResourceId = resourceIds[index % resourceIds.length];
            viewHolder.image.setImageResource(itemResourceId);
            viewHolder.image.setTag(R.id.background_source_id, itemResourceId);
            viewHolder.image.invalidate();
        }
    }
}
