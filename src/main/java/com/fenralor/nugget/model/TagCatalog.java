/*
 * Keeps one shared catalog of content tags. The catalog holds a fun set, a learn set, their union,
 * and the union plus the games tag, all built once in the constructor. Lookups take a content
 * item's tag index or tag list, lower-case and trim each tag, and return the first tag found in
 * the relevant set.
 */
package com.fenralor.nugget.model;

import java.util.ArrayList;
import java.util.HashMap;

public class TagCatalog {
    public static final String FULL_EPISODES_TAG = "fullepisodes";
    public static final String STORIES_TAG = "stories";
    public static final String RHYMES_TAG = "rhymes";
    public static final String SONGS_TAG = "songs";
    public static final String ACTION_TAG = "action";
    public static final String FUNNY_TAG = "funny";
    public static final String DISNEY_TAG = "disney";
    public static final String ROLE_PLAY_TAG = "drama";
    public static final String SCIENCE_TAG = "science";
    public static final String TRAVEL_TAG = "travel";
    public static final String SPORTS_TAG = "sports";
    public static final String NUMBERS_TAG = "numbers";
    public static final String HISTORY_TAG = "history";
    public static final String CULTURES_TAG = "cultures";
    public static final String GAMES_TAG = "type_games";
    public static final String FUN_FACTS_TAG = "funfacts";
    public static final String ART_TAG = "art";
    public static final String TED_TAG = "ted";
    public static final String DANCE_TAG = "dance";
    public static final String ALPHABETS_TAG = "alphabets";
    public static final String ANIMALS_TAG = "animals";
    /**
     * The two unclassified constants are not put into any of the catalog's sets.
     */
    public static final String UNCLASSIFIED_FUN = "unclassified_fun";
    public static final String UNCLASSIFIED_LEARN = "unclassified_learn";
    private static TagCatalog instance;
    private TagIndex funTags;
    private TagIndex learnTags;
    private TagIndex allTags;
    private TagIndex allTagsWithGames;

    /**
     * Order matters here: the union copies the fun and learn sets, and the games set copies the
     * union. Each set must be built before the one that reads it.
     */
    private TagCatalog() {
        initFunTags();
        initLearnTags();
        initAllTags();
        initAllTagsWithGames();
    }

    public static TagCatalog getInstance() {
        if (instance == null) {
            instance = new TagCatalog();
        }
        return instance;
    }

    private void initFunTags() {
        this.funTags = new TagIndex();
        funTags.put(ACTION_TAG, true);
        funTags.put(DISNEY_TAG, true);
        funTags.put(FULL_EPISODES_TAG, true);
        funTags.put(FUNNY_TAG, true);
        funTags.put(RHYMES_TAG, true);
        funTags.put(ROLE_PLAY_TAG, true);
        funTags.put(SONGS_TAG, true);
        funTags.put(STORIES_TAG, true);
    }

    private void initLearnTags() {
        this.learnTags = new TagIndex();
        learnTags.put(ALPHABETS_TAG, true);
        learnTags.put(ANIMALS_TAG, true);
        learnTags.put(ART_TAG, true);
        learnTags.put(CULTURES_TAG, true);
        learnTags.put(DANCE_TAG, true);
        learnTags.put(FUN_FACTS_TAG, true);
        learnTags.put(HISTORY_TAG, true);
        learnTags.put(NUMBERS_TAG, true);
        learnTags.put(SCIENCE_TAG, true);
        learnTags.put(SPORTS_TAG, true);
        learnTags.put(TED_TAG, true);
        learnTags.put(TRAVEL_TAG, true);
    }

    /**
     * Holds 20 tags, made up of the 8 fun tags and the 12 learn tags, which share no names.
     */
    private void initAllTags() {
        this.allTags = new TagIndex();
        allTags.putAll(funTags);
        allTags.putAll(learnTags);
    }

    private void initAllTagsWithGames() {
        this.allTagsWithGames = new TagIndex();
        allTagsWithGames.putAll(allTags);
        // Adds "type_games", for 21 tags in all.
        allTagsWithGames.put(GAMES_TAG, true);
    }

    public String getFunTag(HashMap<String, Boolean> tagIndex) {
        return findTag("fun", tagIndex);
    }

    public String getLearnTag(HashMap<String, Boolean> tagIndex) {
        return findTag("learn", tagIndex);
    }

    /**
     * Any tagType other than "fun" searches the learn set. Tags are checked in the order
     * TagIndex.getArrayList returns them, and the first match is returned lower-cased and trimmed;
     * null means no tag matched. For example, " Funny " matches as "funny" for fun but gives null
     * for learn.
     */
    private String findTag(String tagType, HashMap<String, Boolean> tagIndex) {
        ArrayList<String> tags = TagIndex.getArrayList(tagIndex);
        TagIndex tagCat = "fun".equals(tagType) ? funTags : learnTags;

        String tagToCheck = null;
        for (String tag : tags) {
            tagToCheck = tag.toLowerCase().trim();
            if (TagIndex.inIndex(tagCat, tagToCheck)) {
                return tagToCheck;
            }
        }
        return null;
    }

    /**
     * Runs the same search against the union of fun and learn tags, in list order; the games tag
     * does not count as classified.
     */
    public String tagClassified(ArrayList<String> tags) {
        String tagToCheck = null;
        for (String tag : tags) {
            tagToCheck = tag.toLowerCase().trim();
            if (TagIndex.inIndex(this.allTags, tagToCheck)) {
                return tagToCheck;
            }
        }
        return null;
    }

    public TagIndex getCombinedCategories() {
        return getCombinedCategories(false);
    }

    /**
     * Returns the catalog's own index, not a copy, so changes made through it show in every later
     * call.
     */
    public TagIndex getCombinedCategories(boolean withGames) {
        return withGames ? allTagsWithGames : allTags;
    }
}
