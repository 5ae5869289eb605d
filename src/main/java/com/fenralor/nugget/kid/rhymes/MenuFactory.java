/*
 * Builds the MenuItem lists for the main menu and for category submenus, with a new list on every
 * call. mainMenuItems adds two game rows chosen by Prefs.isCbGamesActive, then an optional Latest
 * stream, fixed category rows, a coloring book row except on KitKat or earlier, IBook, an optional
 * Discover stream and optional single-game rows. menuItemsFor returns the module list for
 * Category.MODULES and the youtubeMenuItems list for every other category.
 */
package com.fenralor.nugget.kid.rhymes;

import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.Module;

import java.util.ArrayList;
import java.util.List;

public class MenuFactory {
    /**
     * Fourteen fixed rows, each with an empty last argument.
     */
    private static List<MenuItem> youtubeMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("menu_stories", Category.YOUTUBE_STORY, "Story", ""));
        items.add(new MenuItem("menu_english", Category.YOUTUBE_VOCABULARY, "Vocabulary", ""));
        items.add(new MenuItem("menu_numbers_youtube", Category.YOUTUBE_NUMBERS, "Numbers", ""));
        items.add(new MenuItem("menu_shapes_and_color", Category.YOUTUBE_SHAPES_COLORS, "Shapes & Colors", ""));
        items.add(new MenuItem("menu_rhymes_youtube", Category.YOUTUBE_RHYME, "Rhyme", ""));
        items.add(new MenuItem("menu_foodi", Category.YOUTUBE_FOOD, "Food", ""));
        items.add(new MenuItem("menu_vehicles", Category.YOUTUBE_VEHICLES, "Vehicles", ""));
        items.add(new MenuItem("menu_animals", Category.YOUTUBE_ANIMALS, "Animals", ""));
        items.add(new MenuItem("menu_drawing", Category.YOUTUBE_DRAWING, "Drawings", ""));
        items.add(new MenuItem("menu_active", Category.YOUTUBE_ACTIVE, "Active", ""));
        items.add(new MenuItem("menu_science", Category.YOUTUBE_SCIENCE, "Science", ""));
        items.add(new MenuItem("menu_manners", Category.YOUTUBE_MANNERS, "Manners", ""));
        items.add(new MenuItem("menu_space", Category.YOUTUBE_SPACE, "Space", ""));
        items.add(new MenuItem("menu_edu_shows", Category.YOUTUBE_EDU, "Educational Shows", ""));
        return items;
    }

    /**
     * Fifteen fixed rows, keyed by Module values rather than Category values.
     */
    private static List<MenuItem> moduleMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("menu_shapes", Module.SHAPES, "Shapes", ""));
        items.add(new MenuItem("menu_alphabets", Module.ALPHABET, "Alphabets", ""));
        items.add(new MenuItem("menu_numbers", Module.NUMBERS, "Numbers & Counting", ""));
        items.add(new MenuItem("menu_music", Module.MUSIC, "Music", ""));
        items.add(new MenuItem("menu_colors", Module.COLORS, "Colors", ""));
        items.add(new MenuItem("menu_addition", Module.ADDITION, "Addition", ""));
        items.add(new MenuItem("menu_animals_new", Module.ANIMALS, "Animals", ""));
        items.add(new MenuItem("menu_vowels", Module.VOWELS, "Vowels", ""));
        items.add(new MenuItem("menu_helpers", Module.HELPERS, "Helpers", ""));
        items.add(new MenuItem("menu_dinosaurs", Module.DINOSAURS, "Dinosaurs", ""));
        items.add(new MenuItem("menu_vehicles_new", Module.VEHICLES, "Vehicles", ""));
        items.add(new MenuItem("menu_seasons", Module.SEASONS, "Seasons", ""));
        items.add(new MenuItem("menu_countries", Module.COUNTRIES, "Countries", ""));
        items.add(new MenuItem("menu_skipcounting", Module.SKIP_COUNTING, "Skip Counting", ""));
        items.add(new MenuItem("menu_time", Module.TIME, "Time", ""));
        return items;
    }

    static List<MenuItem> mainMenuItems(List<ContentItem2> latestItems,
                                        List<ContentItem2> discoverItems,
                                        ContentItem2 englishGame,
                                        ContentItem2 mathGame) {
        List<MenuItem> menuItems = new ArrayList<>();

        // Both branches add two rows; in the first branch the two share a title and differ only in
        // key and category.
        if (Prefs.isCbGamesActive()) {
            menuItems.add(new MenuItem("menu_cb_lang_games", Category.CB_LANG_GAME, "Chhota Bheem Games", ""));
            menuItems.add(new MenuItem("menu_cb_math_games", Category.CB_MATH_GAME, "Chhota Bheem Games", ""));
        } else {
            menuItems.add(new MenuItem("menu_language_games", Category.ENGLISH_GAME, "English Game", ""));
            menuItems.add(new MenuItem("menu_math_game", Category.MATH_GAME, "Math Game", ""));
        }

        // Stream rows take "menu_stream" and the item list instead of a Category, and a null or
        // empty list adds no row.
        if (latestItems != null && !latestItems.isEmpty()) {
            menuItems.add(new MenuItem("header_latest", "menu_stream", "Latest", latestItems));
        }

        menuItems.add(new MenuItem("menu_rhymes", Category.OFFLINE_RHYME, "Offline Rhyme", ""));
        menuItems.add(new MenuItem("menu_learning_videos", Category.LEARNING_VIDEOS, "Learning Videos", ""));
        menuItems.add(new MenuItem("menu_educational_books", Category.EDUCATIONAL_BOOKS, "Educational Books", ""));
        menuItems.add(new MenuItem("menu_jigsaw", Category.JIGSAW, "Jigsaw", ""));

        // The coloring book row is left out on KitKat or earlier, so later rows move up by one
        // there.
        if (!ContentHelper.isKitKatOrEarlier()) {
            menuItems.add(new MenuItem("menu_coloring_book", Category.COLORING_BOOK, "Coloring Book", ""));
        }

        menuItems.add(new MenuItem("menu_ebook", Category.IBOOK, "IBook", ""));

        // Same rule as Latest: a Discover row is added only for a non-empty list.
        if (discoverItems != null && !discoverItems.isEmpty()) {
            menuItems.add(new MenuItem("header_discover", "menu_stream", "Discover", discoverItems));
        }
        if (englishGame != null) {
            // The game is wrapped in a one-element list because this MenuItem constructor takes a
            // list. MENU_GAME_TYPE gives it a different view type from the stream rows.
            List<ContentItem2> englishGameList = new ArrayList<>();
            englishGameList.add(englishGame);
            menuItems.add(new MenuItem("menu_learn_english", "menu_game", "LearningEnglish", englishGameList, MenuItem.MENU_GAME_TYPE));
        }
        // Built the same way as the English game row, with its own key and title.
        if (mathGame != null) {
            List<ContentItem2> mathGameList = new ArrayList<>();
            mathGameList.add(mathGame);
            menuItems.add(new MenuItem("menu_learn_math", "menu_game", "LearningMath", mathGameList, MenuItem.MENU_GAME_TYPE));
        }
        return menuItems;
    }

    static List<MenuItem> menuItemsFor(Category category) {
        // Any category other than MODULES, including null, gets the youtubeMenuItems list, since
        // MODULES.equals(null) is false.
        return Category.MODULES.equals(category) ? moduleMenuItems() : youtubeMenuItems();
    }
}
