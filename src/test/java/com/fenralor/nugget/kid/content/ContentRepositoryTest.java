/*
 * Loads the bundled catalogue into the local database by running LoadJsonDataToDbService
 * synchronously, then checks ContentRepository's queries against those rows. The list query takes
 * a category, a module or a data type with the other two null, and the expected lists pin both
 * which rows match and their order. The test also checks lookup by id and the latest and discover
 * lists. Recording an offline play must add the item to history and remove it from discover. ids
 * maps items to their data ids so that lists compare in order.
 */
package com.fenralor.nugget.kid.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentRepository's queries on the rows the catalogue load stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRepositoryTest {

    @Test
    public void queriesByCategoryModuleDataTypeLatestAndHistory() {
        Application app = RuntimeEnvironment.getApplication();
        // handleIntent runs the load on the test thread, so the rows exist before the repository
        // is built.
        Robolectric.buildIntentService(LoadJsonDataToDbService.class,
                LoadJsonDataToDbService.createIntent(app, true, false, false)).create().handleIntent();
        ContentRepository repository = new ContentRepository(app);

        // by category, in sequence order
        assertEquals(List.of("games_alphabettracing", "games_alphabetshop"),
                ids(repository.queryContentList(Category.ENGLISH_GAME, null, null)));
        assertEquals(List.of("jigsaw_lion", "jigsaw_rocket"),
                ids(repository.queryContentList(Category.JIGSAW, null, null)));
        // by module: games before coloring books (data type descending); the CB game is not stored
        assertEquals(List.of("games_matchfruitsvegetables", "coloring_book_apple"),
                ids(repository.queryContentList(null, Module.FOOD, null)));
        // by data type: category, then sequence
        assertEquals(List.of("games_alphabettracing", "games_alphabetshop", "games_matchfruitsvegetables"),
                ids(repository.queryContentList(null, null, DataType.GAMES)));

        // a row comes back whole
        ContentItem2 book = repository.getContentById("ibook_the_four_seasons");
        assertEquals("educational_books", book.getCategory());
        assertEquals("ibook", book.getDataType());
        assertEquals("seasons", book.getModuleName());
        // An id that is not stored gives null and not an exception.
        assertNull(repository.getContentById("games_learnenglish"));

        // latest: the first two by sequence number, none from the CB categories
        List<ContentItem2> latest = repository.getLatestContent(2, false);
        assertEquals(2, latest.size());
        for (ContentItem2 item : latest) {
            assertEquals(1, item.getSequenceNumber());
            assertFalse(item.getCategory().startsWith("cb_"));
        }
        assertEquals(2, repository.discoverContent(2, false).size());

        // history: played items come back, and discover leaves them out
        HistoryRecorder.recordOfflineHistory(app, "jigsaw_lion");
        assertEquals(List.of("jigsaw_lion"), ids(repository.getOfflineHistory(2)));
        List<String> discoverable = ids(repository.discoverContent(20, false));
        // Asking discover for 20 gives 10, fewer than the limit, so 10 rows remain discoverable
        // once the played item is left out.
        assertEquals(10, discoverable.size());
        assertFalse(discoverable.contains("jigsaw_lion"));
    }

    /**
     * The input order is kept, so the asserts compare order as well as content.
     */
    private static List<String> ids(List<ContentItem2> items) {
        List<String> ids = new ArrayList<>();
        for (ContentItem2 item : items) {
            ids.add(item.getDataId());
        }
        return ids;
    }
}
