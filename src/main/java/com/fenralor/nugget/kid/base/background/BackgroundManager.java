/*
 * Holds the background images for each parallax layer: bundled drawables for two layers, plus
 * downloaded image files for all four layers. load resolves every layer's files from the
 * downloaded asset set and installs them only when all four layers are complete, so callers see
 * either a full set or nothing. BackgroundShuffler reads both maps through getDrawableIds and
 * getLayerFiles.
 */
package com.fenralor.nugget.kid.base.background;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.model.AssetSetCollection;
import com.fenralor.nugget.model.ImageGroup;
import com.fenralor.nugget.model.ImagePart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundManager {
    private static final String TAG = BackgroundManager.class.getSimpleName();

    public static final Float wallpaperScale = 0.1875F;
    public static final Float layerScale = 0.75F;
    public static final Float layerScaleAlt = 0.75F;

    /**
     * Empty until a load succeeds; after that it maps each of the four layers to a non-empty list
     * of absolute paths.
     */
    private Map<BackgroundLayer, List<String>> layerFiles = new HashMap<>();

    /**
     * Only LAYER_0 and WALLPAPER have bundled drawables, so getDrawableIds returns null for
     * LAYER_1 and LAYER_2.
     */
    private static final Map<BackgroundLayer, int[]> DRAWABLES_BY_LAYER =
            new HashMap<BackgroundLayer, int[]>() {
                {
                    put(BackgroundLayer.LAYER_0, new int[]{R.drawable.stream_bg_jungle_grass});
                    put(BackgroundLayer.WALLPAPER, new int[]{R.drawable.stream_bg_jungle_sky});
                }
            };

    /**
     * Returns the layer's image paths sorted by sequence number, or an empty list as soon as any
     * file is missing on disk.
     */
    private static List<String> loadLayerFiles(AssetSetCollection assetSetCollection, BackgroundLayer layer) {
        // The layer label from toString is the key into the asset set, and that entry must be an
        // ImageGroup.
        Map<String, ImagePart> imgs =
                ((ImageGroup) assetSetCollection.getAssetSet().get(layer.toString())).getImageParts();
        SparseArray<String> filesBySeq = new SparseArray<>();

        AppManager appManager = AppManager.getInstance();

        for (Map.Entry<String, ImagePart> entry : imgs.entrySet()) {
            ImagePart imgPart = entry.getValue();
            // Images are expected under assets-bg in the app's external Downloads directory, at
            // the relative path given by each part's URL.
            File toImage = new File(appManager.getContext().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS), "assets-bg/" + imgPart.getImageUrl());
            if (!toImage.exists()) {
                Log.w(TAG, "Background not downloaded completely. Will try next time." + "");
                return new ArrayList<>();
            }
            // The sequence number must be numeric, otherwise parseInt throws; a repeated number
            // overwrites the earlier path, so the list gets shorter.
            filesBySeq.put(Integer.parseInt(imgPart.getSeqNum()), toImage.getAbsolutePath());
        }

        List<String> layerFiles = new ArrayList<>();
        // SparseArray keeps its keys sorted, so parts with sequence numbers 2, 0 and 1 come out in
        // the order 0, 1, 2.
        for (int i = 0; i < filesBySeq.size(); i++) {
            layerFiles.add(filesBySeq.valueAt(i));
        }
        return layerFiles;
    }

    public int[] getDrawableIds(BackgroundLayer layer) {
        return DRAWABLES_BY_LAYER.get(layer);
    }

    public List<String> getLayerFiles(BackgroundLayer layer) {
        return layerFiles.get(layer);
    }

    public boolean hasLayers() {
        // True only after a load in which all four layers resolved.
        return !layerFiles.isEmpty();
    }

    /**
     * Layers are checked in order and the method stops at the first incomplete one; the existing
     * map is replaced only when all four are ready, so a partial download leaves earlier results
     * in place.
     */
    public void load(AssetSetCollection assetSetCollection) {
        List<String> layer0Files = loadLayerFiles(assetSetCollection, BackgroundLayer.LAYER_0);
        if (layer0Files.isEmpty()) {
            return;
        }

        List<String> layer1Files = loadLayerFiles(assetSetCollection, BackgroundLayer.LAYER_1);
        if (layer1Files.isEmpty()) {
            return;
        }

        List<String> layer2Files = loadLayerFiles(assetSetCollection, BackgroundLayer.LAYER_2);
        if (layer2Files.isEmpty()) {
            return;
        }

        List<String> wallpaperFiles = loadLayerFiles(assetSetCollection, BackgroundLayer.WALLPAPER);
        if (wallpaperFiles.isEmpty()) {
            return;
        }

        layerFiles = new HashMap<>();
        layerFiles.put(BackgroundLayer.LAYER_0, layer0Files);
        layerFiles.put(BackgroundLayer.LAYER_1, layer1Files);
        layerFiles.put(BackgroundLayer.LAYER_2, layer2Files);
        layerFiles.put(BackgroundLayer.WALLPAPER, wallpaperFiles);
    }

    /**
     * Each constant's label is the key used to find its image group in the asset set.
     */
    public enum BackgroundLayer {
        LAYER_0("layer0"),
        LAYER_1("layer1"),
        LAYER_2("layer2"),
        WALLPAPER("wallpaper");

        private final String label;

        BackgroundLayer(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
