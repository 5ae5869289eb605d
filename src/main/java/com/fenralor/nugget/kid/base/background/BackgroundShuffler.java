/*
 * Builds 15-entry random background sequences for a layer, using either the bundled drawable ids
 * or the downloaded file paths from a BackgroundManager. Indices are drawn at random, and a draw
 * that matches the previous position is redrawn, so neighbouring entries differ when the layer has
 * more than one image.
 */
package com.fenralor.nugget.kid.base.background;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackgroundShuffler {
    private final BackgroundManager manager;

    public BackgroundShuffler(BackgroundManager manager) {
        this.manager = manager;
    }

    /**
     * A size of 1 returns 0 without drawing; a size of 0 makes nextInt throw.
     */
    private static int randomIndex(int size) {
        if (size == 1) {
            return 0;
        }
        return new Random().nextInt(size);
    }

    /**
     * Draws again until the result differs from exclude; with a size of 1 this would never end, so
     * callers handle that case first.
     */
    private static int randomIndexExcluding(int size, int exclude) {
        int index = randomIndex(size);
        if (index == exclude) {
            index = randomIndexExcluding(size, exclude);
        }
        return index;
    }

    private int[] shuffledIndices(int size) {
        // The sequence always has 15 entries, however many images the layer has.
        int[] indices = new int[15];
        for (int i = 0; i < 15; i++) {
            int index = randomIndex(size);
            // Positions 1 to 13 avoid repeating the index before them; for example, with 3 images
            // and a previous index of 2, a draw of 2 is redrawn until it is 0 or 1. The first and
            // last positions are not checked.
            if (i != 0 && i != 14 && indices[i - 1] == index) {
                if (size == 1) {
                    index = 0;
                } else {
                    index = randomIndexExcluding(size, index);
                }
            }
            indices[i] = index;
        }
        return indices;
    }

    public int[] shuffledDrawables(BackgroundManager.BackgroundLayer layer) {
        int[] drawables = manager.getDrawableIds(layer);
        int[] shuffled;
        // A layer without bundled drawables gives an empty array instead of null.
        if (drawables == null) {
            shuffled = new int[0];
        } else {
            int[] randomIndices = shuffledIndices(drawables.length);
            shuffled = new int[randomIndices.length];
            for (int i = 0; i < randomIndices.length; i++) {
                shuffled[i] = drawables[randomIndices[i]];
            }
        }
        return shuffled;
    }

    public List<String> shuffledFiles(BackgroundManager.BackgroundLayer layer) {
        List<String> files = manager.getLayerFiles(layer);
        List<String> shuffled = new ArrayList<>();
        // Before a successful load getLayerFiles returns null, and the result is then an empty
        // list.
        if (files != null) {
            for (int index : shuffledIndices(files.size())) {
                shuffled.add(files.get(index));
            }
        }
        return shuffled;
    }
}
