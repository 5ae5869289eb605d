/*
 * Holds one menu entry: an id, a type string that MenuAdapter matches on, display text, an
 * optional module name and an optional list of content items. The public constructors fill unused
 * fields with empty strings or null and delegate to a single private constructor.
 */
package com.fenralor.nugget.kid.rhymes;

import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.Module;

import java.util.List;

public class MenuItem {
    private String id;
    private String type;
    private String thumbnail;
    private String title;
    private String description;
    private String module;
    private List<ContentItem2> items;

    /**
     * Same value as the "menu_game" literal that MenuAdapter checks to find game rows.
     */
    public static String MENU_GAME_TYPE = "menu_game";

    /**
     * Category entries use the category string as their type and an empty module, so MenuAdapter
     * routes them by category.
     */
    MenuItem(String id, Category type, String title, String description) {
        this(id, type.getCategoryStr(), "", title, description, null, null);
    }

    /**
     * Module entries get an empty type plus the module string. buildOpenIntent checks the module
     * string when the type matches none of its earlier cases.
     */
    MenuItem(String id, Module type, String title, String description) {
        this(id, "", type.getModuleStr(), title, description, null, null);
    }

    /**
     * Content-list entries, such as stream or game rows, get an empty module and an empty
     * description.
     */
    MenuItem(String id, String type, String title, List<ContentItem2> items, String thumbnail) {
        this(id, type, "", title, "", items, thumbnail);
    }

    MenuItem(String id, String type, String title, List<ContentItem2> items) {
        this(id, type, "", title, "", items, null);
    }

    private MenuItem(String id, String type, String module, String title, String description, List<ContentItem2> items, String thumbnail) {
        this.id = id;
        this.type = type;
        this.thumbnail = thumbnail;
        this.title = title;
        this.description = description;
        this.module = module;
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getModule() {
        return module;
    }

    public List<ContentItem2> getItems() {
        return items;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
