/*
 * Records, for one tag, which items carry it, split into five kinds: fun videos, learn videos,
 * games, gifs and news. Each kind is held as a TagIndex. The metadata is a DataItem2 of type
 * TAG_CONTENT stamped with the creation time. getMentionCount totals the items across the five
 * indexes.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class TagContent implements DataRecord {
    private DataItem2 meta;
    private TagIndex funVideos;
    private TagIndex learnVideos;
    private TagIndex games;
    private TagIndex gifs;
    private TagIndex news;

    /**
     * Starts every index empty, so a new record has a mention count of zero.
     */
    public TagContent() {
        this.meta = new DataItem2("", DataType2.TAG_CONTENT, CatalogUtils.getCurrentTimestampMs());
        this.funVideos = new TagIndex();
        this.learnVideos = new TagIndex();
        this.games = new TagIndex();
        this.gifs = new TagIndex();
        this.news = new TagIndex();
    }

    /**
     * Adds up the sizes of the five indexes, skipping any that is null, so 3 fun videos, 2 games
     * and a null news index give 5. tagContent must be non-null.
     */
    public static Long getMentionCount(TagContent tagContent) {
        Long mentionCount = 0L;
        if (tagContent.getFunVideos() != null) {
            mentionCount = mentionCount + tagContent.getFunVideos().size();
        }
        if (tagContent.getLearnVideos() != null) {
            mentionCount = mentionCount + tagContent.getLearnVideos().size();
        }
        if (tagContent.getGames() != null) {
            mentionCount = mentionCount + tagContent.getGames().size();
        }
        if (tagContent.getGifs() != null) {
            mentionCount = mentionCount + tagContent.getGifs().size();
        }
        if (tagContent.getNews() != null) {
            mentionCount = mentionCount + tagContent.getNews().size();
        }
        return mentionCount;
    }

    /**
     * The getters expose each stored index as a plain HashMap, which is how getMentionCount reads
     * its size.
     */
    public HashMap<String, Boolean> getFunVideos() {
        return funVideos;
    }

    /**
     * Stores the TagIndex that TagIndex.getNewIndexFromHash builds from the given map; the other
     * setters below do the same.
     */
    public void setFunVideos(HashMap<String, Boolean> funVideos) {
        this.funVideos = TagIndex.getNewIndexFromHash(funVideos);
    }

    public HashMap<String, Boolean> getLearnVideos() {
        return learnVideos;
    }

    public void setLearnVideos(HashMap<String, Boolean> learnVideos) {
        this.learnVideos = TagIndex.getNewIndexFromHash(learnVideos);
    }

    public HashMap<String, Boolean> getGames() {
        return games;
    }

    public void setGames(HashMap<String, Boolean> games) {
        this.games = TagIndex.getNewIndexFromHash(games);
    }

    public HashMap<String, Boolean> getGifs() {
        return gifs;
    }

    public void setGifs(HashMap<String, Boolean> gifs) {
        this.gifs = TagIndex.getNewIndexFromHash(gifs);
    }

    public HashMap<String, Boolean> getNews() {
        return news;
    }

    public void setNews(HashMap<String, Boolean> news) {
        this.news = TagIndex.getNewIndexFromHash(news);
    }

    @Override
    public String getTitle() {
        return meta.getTitle();
    }

    @Override
    public void setTitle(String title) {
        meta.setTitle(title);
    }

    @Override
    public String getDataType() {
        return meta.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        meta.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return meta.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        meta.setModifiedTime(modifiedTime);
    }
}
