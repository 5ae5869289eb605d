/*
 * Builds one record of each content kind from key/value rows and checks how each constructor turns
 * raw cells into stored fields. The row helper fills a RequestParams from alternating keys and
 * values, and every constructor reads from it. Quest steps need several calls: addToStepHash runs
 * once per step row against the same quest and two shared sets. One set gathers every step id that
 * is pointed at, the other every not-enough notification step.
 */
package com.fenralor.nugget.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Content ingest: spreadsheet-style rows become the Firebase records the streams and
 * quests read (ids that are Firebase keys, data types, urls, images, ages, dates, tags, steps).
 */
@RunWith(RobolectricTestRunner.class)
public class IngestBuildersTest {

    @Test
    public void rowsBecomeRecords() {
        // For a video, the id is the v parameter of the link and the url keeps only that
        // parameter. The title is trimmed, the thumbnail url is built from the id, and the
        // day/month/year date becomes a year-month-day integer. A maximum age of 25 is expected
        // back as 18.
        Video video = new Video(row("title", " Counting to ten ", "desc", "Numbers song",
                "link", "https://www.youtube.com/watch?v=abc123&t=5", "fun_learn", "Learn",
                "tags", "Numbers, Counting", "age_limit_min", "2", "age_limit_max", "25",
                "date_to_publish", "03/05/2017", "duration", "120", "channel", "Kids Channel",
                "channel_id", "UC.kids"));
        assertEquals("abc123", video.getDataId());
        assertEquals("learn_videos", video.getDataType());
        assertEquals("Counting to ten", video.getTitle());
        assertEquals("https://www.youtube.com/watch?v=abc123", video.getUrl());
        assertEquals("https://i.ytimg.com/vi/abc123/hqdefault.jpg", video.getDefaultImage());
        assertEquals(Integer.valueOf(2), video.getAgeLimitMin());
        assertEquals(Integer.valueOf(18), video.getAgeLimitMax());
        assertEquals(Integer.valueOf(20170305), video.getDateToPublish());
        // A Learn row gets value score 1 and is not fun; the Game row below, marked Fun, is fun.
        assertEquals(Integer.valueOf(1), video.getValueScore());
        assertFalse(video.getIsFun());
        // Tags are split on commas, trimmed and lower-cased into index keys, so "Numbers,
        // Counting" gives numbers and counting.
        assertEquals(new HashSet<>(Arrays.asList("numbers", "counting")), video.getTagIndex().keySet());
        assertEquals(Integer.valueOf(120), video.getDuration());
        // The dot in the channel id becomes an underscore, since Firebase database keys may not
        // contain dots.
        assertEquals("UC_kids", video.getChannelId());

        Game game = new Game(row("title", "Puzzle", "link", "http://games.example/puzzle",
                "embed_code", "<iframe/>", "is_web_only", "TRUE", "fun_learn", "Fun"));
        assertEquals("games", game.getDataType());
        // A link without a trailing slash gets one. The id is that link with its scheme dropped
        // and dots and slashes turned into underscores, so games.example/puzzle/ gives
        // games_example_puzzle_.
        assertEquals("http://games.example/puzzle/", game.getUrl());
        assertEquals("games_example_puzzle_", game.getDataId());
        assertEquals("<iframe/>", game.getEmbedCode());
        assertTrue(game.getWebOnly());
        // A row with no portrait cell leaves portrait null rather than false.
        assertNull(game.getPortrait());
        assertTrue(game.getIsFun());

        NewsItem news = new NewsItem(row("title", "Moon. Landing", "fea_image", "moon_pic"));
        assertEquals("news", news.getDataType());
        // News ids come from the title, lower-cased with the dot made an underscore. The space is
        // kept, so "Moon. Landing" gives "moon_ landing".
        assertEquals("moon_ landing", news.getDataId());
        assertEquals("moon_pic", news.getDefaultImage());

        Series series = new Series(row("title", "Rhymes", "link", "https://www.youtube.com/playlist?list=PL42&x=1",
                "channel", "Kids Channel", "tags", "Famous"));
        assertEquals("series", series.getDataType());
        // The series id is the list parameter, and the url drops every other parameter. The
        // channel id is the lower-cased channel name, and a Famous tag sets isFamous.
        assertEquals("PL42", series.getDataId());
        assertEquals("kids channel", series.getChannelId());
        assertEquals("https://www.youtube.com/playlist?list=PL42", series.getUrl());
        assertTrue(series.isFamous());

        Quest quest = new Quest(row("id", "q1", "title", "Star hunt"));
        Set<String> next = new HashSet<>();
        Set<String> notEnough = new HashSet<>();
        // Each step is keyed by quest id, a dash and the step number. A Start step points at the
        // next number, so q1-1 leads to q1-2.
        Quest.addToStepHash("q1-1", row("id", "q1", "step_no", "1", "step_type", "Start"), next, notEnough, quest);
        // A star-cost step with next_step 9 succeeds to the following step, q1-3. Its not-enough
        // branch goes to a notification step numbered step plus 1000, q1-1002, which then leads to
        // q1-9.
        Quest.addToStepHash("q1-2", row("id", "q1", "step_no", "2", "step_type", "Cost-Stars",
                "no_of_stars", "5", "next_step", "9"), next, notEnough, quest);
        // The Dance step type adds no entry to the step hash, yet q1-3 is still in the next set
        // because the star step points at it.
        Quest.addToStepHash("q1-3", row("id", "q1", "step_no", "3", "step_type", "Dance"), next, notEnough, quest);
        assertEquals("q1", quest.getQuestId());
        assertEquals(new HashSet<>(Arrays.asList("q1-1", "q1-2", "q1-1002")), quest.getStepHash().keySet());
        assertEquals("q1-2", ((StartStep) quest.getStepHash().get("q1-1")).getNextStep());
        StarStep cost = (StarStep) quest.getStepHash().get("q1-2");
        assertEquals(5, cost.getNumOfStar());
        assertEquals("q1-3", cost.getSuccessNextStep());
        assertEquals("q1-1002", cost.getNotEnoughNextStep());
        assertEquals("q1-9", ((NotificationStep) quest.getStepHash().get("q1-1002")).getNextStep());
        assertEquals(new HashSet<>(Arrays.asList("q1-1002")), notEnough);
        // The next set holds every target named by any step, whether or not that step exists, so
        // q1-9 is in it though no step 9 row was given.
        assertEquals(new HashSet<>(Arrays.asList("q1-2", "q1-3", "q1-9", "q1-1002")), next);

        InventoryItem star = new InventoryItem(row("pic", "https://res.example/inv/star.png",
                "name", "Star", "rarity", "3"));
        // The inventory id is the picture url with the scheme dropped and dots and slashes as
        // underscores. The full url is kept unchanged as the other id, and rarity is parsed to an
        // int.
        assertEquals("res_example_inv_star_png", star.getInventoryId());
        assertEquals("https://res.example/inv/star.png", star.getCloudinaryId());
        assertEquals("Star", star.getTitle());
        assertEquals(3, star.getRarityScore());

        AssetSetCollection assets = new AssetSetCollection(Arrays.asList(
                row("published", "true", "image_id", "sky", "part_id", "p1", "image_url", "sky1.png"),
                row("image_id", "sky", "part_id", "p2", "image_url", "sky2.png"),
                row("image_id", "sea", "part_id", "p1", "image_url", "sea1.png")), "set1");
        // Rows are grouped by image_id and then by part_id, so sky gets two parts and sea one.
        // Published comes from the one row that carries it, and the set id comes from the second
        // argument.
        assertTrue(assets.getPublished());
        assertEquals("set1", assets.getSetId());
        assertEquals(2, assets.getAssetSet().get("sky").getImageParts().size());
        assertEquals("sea1.png", assets.getAssetSet().get("sea").getImageParts().get("p1").getImageUrl());
    }

    /**
     * Takes keys and values in alternating order; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static RequestParams row(String... keyValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}
