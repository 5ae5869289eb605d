/*
 * Maps lowercase string labels to category constants, and those constants to banner image names. A
 * lookup first turns a string into a constant by scanning the labels without regard to case. It
 * then reads the banner from a read-only EnumMap that is built once when the class loads. If
 * either step finds nothing, the shared fallback name is returned. Several categories share one
 * banner name, and isYoutube tests the raw string instead of going through the constants.
 */
package com.fenralor.nugget.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public enum Category {

    MODULES("modules"),
    ENGLISH_GAME("english_game"),
    MATH_GAME("math_game"),
    NEWS("news"),
    OFFLINE_RHYME("offline_rhyme"),
    LEARNING_VIDEOS("learning_videos"),
    OFFLINE_GAME("offline_game"),
    IBOOK("ibook"),
    COLORING_BOOK("coloring_book"),
    JIGSAW("jigsaw"),
    YOUTUBE_VIDEOS("youtube_videos"),
    YOUTUBE_VOCABULARY("youtube_vocabulary"),
    YOUTUBE_NUMBERS("youtube_numbers"),
    YOUTUBE_SHAPES_COLORS("youtube_shapes_colors"),
    YOUTUBE_FOOD("youtube_food"),
    YOUTUBE_VEHICLES("youtube_vehicles"),
    YOUTUBE_RHYME("youtube_rhyme"),
    YOUTUBE_STORY("youtube_story"),
    YOUTUBE_EDU("youtube_edu"),
    YOUTUBE_SPACE("youtube_space"),
    YOUTUBE_ANIMALS("youtube_animals"),
    YOUTUBE_MANNERS("youtube_manners"),
    YOUTUBE_ACTIVE("youtube_active"),
    YOUTUBE_DRAWING("youtube_drawing"),
    YOUTUBE_SCIENCE("youtube_science"),
    EDUCATIONAL_BOOKS("educational_books"),
    CB_LANG_GAME("cb_lang_game"),
    CB_MATH_GAME("cb_math_game");

    /**
     * Filled only in the static block and then wrapped as unmodifiable, so any later put throws
     * UnsupportedOperationException. NEWS and YOUTUBE_VIDEOS have no entry and so get the fallback
     * banner.
     */
    private static final Map<Category, String> bannerUrlMap;

    static {
        Map<Category, String> aMap = new EnumMap<>(Category.class);
        aMap.put(MODULES, "cat_head_language_games");
        aMap.put(CB_LANG_GAME, "cat_head_language_games");
        aMap.put(CB_MATH_GAME, "cat_head_math_games");
        aMap.put(OFFLINE_RHYME, "cat_head_rhymes");
        aMap.put(ENGLISH_GAME, "cat_head_language_games");
        aMap.put(MATH_GAME, "cat_head_math_games");
        aMap.put(IBOOK, "cat_head_ebook");
        aMap.put(JIGSAW, "cat_head_jigsaw");
        aMap.put(COLORING_BOOK, "cat_head_drawing");
        aMap.put(LEARNING_VIDEOS, "cat_head_learning_videos");
        aMap.put(EDUCATIONAL_BOOKS, "cat_head_educational_books");
        aMap.put(OFFLINE_GAME, "cat_head_games");
        aMap.put(YOUTUBE_STORY, "cat_head_stories");
        aMap.put(YOUTUBE_VOCABULARY, "cat_head_english");
        aMap.put(YOUTUBE_NUMBERS, "cat_head_numbers");
        aMap.put(YOUTUBE_SHAPES_COLORS, "cat_head_shapes_colors");
        aMap.put(YOUTUBE_RHYME, "cat_head_rhymes");
        aMap.put(YOUTUBE_FOOD, "cat_head_food");
        aMap.put(YOUTUBE_VEHICLES, "cat_head_vehicles");
        aMap.put(YOUTUBE_ANIMALS, "cat_head_animals");
        aMap.put(YOUTUBE_DRAWING, "cat_head_drawing");
        aMap.put(YOUTUBE_ACTIVE, "cat_head_active");
        aMap.put(YOUTUBE_SCIENCE, "cat_head_science");
        aMap.put(YOUTUBE_MANNERS, "cat_head_manners");
        aMap.put(YOUTUBE_SPACE, "cat_head_world_space");
        aMap.put(YOUTUBE_EDU, "cat_head_educational");
        bannerUrlMap = Collections.unmodifiableMap(aMap);
    }

    private final String label;

    Category(String label) {
        this.label = label;
    }

    /**
     * Scans every constant in declaration order and replaces the default with the first label that
     * matches, ignoring case. Null text or no match returns defCategoryType unchanged:
     * "YouTube_Food" gives YOUTUBE_FOOD, while "cartoons" gives the default.
     */
    public static Category fromString(String text, Category defCategoryType) {
        if (text != null) {
            for (Category b : Category.values()) {
                if (text.equalsIgnoreCase(b.label)) {
                    defCategoryType = b;
                    break;
                }
            }
        }
        return defCategoryType;
    }

    public static Category fromString(String text) {
        return fromString(text, null);
    }

    /**
     * Case-insensitive, so "IBOOK" gives "cat_head_ebook". An unknown string, and a known category
     * with no map entry such as "news", both return "cat_head_sschool".
     */
    public static String getBannerUrlFromCategory(String category) {
        Category cat = fromString(category);
        if (cat != null && bannerUrlMap.containsKey(cat)) {
            return bannerUrlMap.get(cat);
        }

        return "cat_head_sschool";
    }

    /**
     * Checks the raw prefix case-sensitively and does not require a real category. "youtube_food"
     * and any other string starting with "youtube" give true, but "YouTube_food" gives false even
     * though fromString accepts it.
     */
    public static boolean isYoutube(String category) {
        return (StringUtils.isNotEmpty(category) && category.startsWith("youtube"));
    }

    /**
     * Returns the lowercase label that fromString matches against.
     */
    public String getCategoryStr() {
        return this.label;
    }
}
