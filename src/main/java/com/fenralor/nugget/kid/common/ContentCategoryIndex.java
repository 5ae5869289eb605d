/*
 * Keeps a two-way index between pushed content data ids and their categories, built from the items
 * that ContentRepository returns for the data ids stored in Prefs. Two maps must stay in step:
 * data id to category, and category to the set of its data ids. loadItems rebuilds both from
 * scratch, addDataId and removeDataId update both, and the query methods read them to answer
 * membership and per-category counts.
 */
package com.fenralor.nugget.kid.common;

import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.StringUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentCategoryIndex {

  private static ContentCategoryIndex instance = null;

  private Map<String, Category> dataIdCategories;
  /**
   * Each inner map is used as a set; its Boolean values are always true.
   */
  private Map<Category, Map<String, Boolean>> categoryDataIds;

  private ContentCategoryIndex() {
    dataIdCategories = new HashMap<>();
    categoryDataIds = new EnumMap<>(Category.class);
  }

  public static ContentCategoryIndex getInstance() {
    if (null == instance) {
      instance = new ContentCategoryIndex();
    }
    return instance;
  }

  /**
   * Unknown or empty ids are ignored. The id is taken out of its own category's set, so a category
   * whose set ends up empty reports false from hasItems.
   */
  public void removeDataId(String dataId) {
    if (StringUtils.isNotEmpty(dataId) && dataIdCategories.containsKey(dataId)) {
      Category category = dataIdCategories.get(dataId);
      dataIdCategories.remove(dataId);
      if (null != category && categoryDataIds.containsKey(category)) {
        if (categoryDataIds.get(category).containsKey(dataId)) {
          categoryDataIds.get(category).remove(dataId);
        }
      }
    }
  }

  /**
   * Clears and repopulates both maps. Items with an empty id or an unrecognised category are
   * skipped by addDataId. A null repository leaves the current index untouched.
   */
  public void loadItems(ContentRepository contentRepository) {
    if (contentRepository != null) {
      List<ContentItem2> contents = contentRepository.getContentByIds(Prefs.getAutopushDataIds());

      if (dataIdCategories != null) {
        dataIdCategories.clear();
      } else {
        dataIdCategories = new HashMap<>();
      }
      if (categoryDataIds != null) {
        categoryDataIds.clear();
      } else {
        categoryDataIds = new EnumMap<>(Category.class);
      }

      for (ContentItem2 contentItem : contents) {
        addDataId(contentItem.getDataId(), Category.fromString(contentItem.getCategory()));
      }
    }
  }

  public boolean containsDataId(String dataId) {
    return dataIdCategories.containsKey(dataId);
  }

  public boolean hasItems(Category category) {
    return categoryDataIds.containsKey(category) && !categoryDataIds.get(category).isEmpty();
  }

  /**
   * Adding the same id twice to the same category keeps a single entry in its set.
   */
  void addDataId(String dataId, Category category) {
    if (StringUtils.isNotEmpty(dataId) && category != null) {
      dataIdCategories.put(dataId, category);
      if (!categoryDataIds.containsKey(category)) {
        categoryDataIds.put(category, new HashMap<String, Boolean>());
      }
      if (!categoryDataIds.get(category).containsKey(dataId)) {
        categoryDataIds.get(category).put(dataId, true);
      }
    }
  }

  /**
   * Returns the number of ids in the category, at most maxVal. For example, 7 ids with maxVal 5
   * gives 5, and a category with no entry gives 0.
   */
  public int getCappedCount(Category category, int maxVal) {
    int num = 0;
    if (null != categoryDataIds && categoryDataIds.containsKey(category)) {
      num = categoryDataIds.get(category).size();
    }
    return (num > maxVal) ? maxVal : num;
  }
}
