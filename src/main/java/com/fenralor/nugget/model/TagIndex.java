/*
 * A string-to-Boolean map used as a set of tag keys: true marks a key as present, and false keeps
 * the key while marking it absent. Static helpers build indexes from CSV text, lists, another map
 * or an age range, and read them back as a list or a CSV of the keys set to true. The CSV builder
 * returns an empty index for empty input.
 */
package com.fenralor.nugget.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagIndex extends HashMap<String, Boolean> {


  // marks every age between the two bounds as "<age>yrs"
  public static TagIndex getNewAgeIndex(Integer minAge, Integer maxAge) {
    TagIndex index = new TagIndex();
    // Bounds are ordered first, so (7, 5) and (5, 7) both give "5yrs", "6yrs" and "7yrs"; equal
    // bounds give one key.
    Integer curAge = (minAge <= maxAge) ? minAge : maxAge;
    Integer endAge = (minAge > maxAge) ? minAge : maxAge;
    while (curAge <= endAge) {
      String age = curAge.toString();
      TagIndex.setAIndexKey(index, age + "yrs");
      curAge = curAge + 1;
    }
    return index;
  }

  public static ArrayList<String> getArrayList(Map<String, Boolean> index) {
    ArrayList<String> arrayList = new ArrayList<>();
    if (index != null) {
      for (Map.Entry<String, Boolean> entry : index.entrySet()) {
        // Only keys set to true are listed, in HashMap iteration order, which is unspecified.
        if (entry.getValue()) {
          arrayList.add(entry.getKey());
        }
      }
    }
    return arrayList;
  }


  public static String getCsv(HashMap<String, Boolean> index) {
    StringBuilder sb = new StringBuilder();
    if (index != null) {
      for (Map.Entry<String, Boolean> indexEntry : index.entrySet()) {
        if (indexEntry.getValue()) {
          // The comma goes before every key but the first. For example, {a=true, b=false, c=true}
          // gives "a,c" or "c,a" with no trailing comma, and a null or empty index gives "".
          if (sb.length() != 0) {
            sb.append(",");
          }
          sb.append(indexEntry.getKey());
        }
      }
    }

    return sb.toString();
  }

  public static Boolean inIndex(HashMap<String, Boolean> index, String key) {
    Boolean isValue = false;
    if (index != null) {
      isValue = index.get(key);
    }
    // A missing key, a null value and false all read as not in the index.
    return isValue != null && isValue == true;
  }

  public static void setAIndexKey(HashMap<String, Boolean> index, String key) {
    if (index != null && StringUtils.isNotEmpty(key)) {
      index.put(key, true);
    }
  }

  public static void unsetAIndexKey(HashMap<String, Boolean> index, String key) {
    if (index != null && StringUtils.isNotEmpty(key)) {
      // Stores false instead of removing, so the key stays in the map but the readers above skip
      // it.
      index.put(key, false);
    }
  }

  /**
   * Builds a tag index from a comma-separated string.
   *
   * @param csvUnknownStr comma-separated tag names
   * @return the tag index
   */
  public static TagIndex getNewTagIndexFromCsv(String csvUnknownStr) {
    return getNewTagIndexFromCsv(csvUnknownStr, Integer.MAX_VALUE);
  }


  public static TagIndex getNewTagIndexFromCsv(String csvUnknownStr, int maxItems) {
    TagIndex index = new TagIndex();
    int i = 0;
    if (StringUtils.isNotEmpty(csvUnknownStr)) {
      String[] tokens = csvUnknownStr.split(",");
      for (String tagName : tokens) {
        // stop once maxItems tokens are used
        if (i >= maxItems) {
          break;
        }
        String tagKey = StringUtils.getTagKey(tagName);
        TagIndex.setAIndexKey(index, tagKey);
        i++;
      }
    }
    return index;
  }

  public static TagIndex getNewIndexFromHash(HashMap<String, Boolean> h) {
    TagIndex index = new TagIndex();
    // Null or empty input gives an empty index, never null; the copy is a separate map, so later
    // puts into either do not reach the other.
    if (h != null && h.size() > 0) {
      index.putAll(h);
    }
    return index;
  }

  // keys up to maxItems items of the list; null when nothing was added.
  private static TagIndex buildIndexFromList(List<String> vals, Integer maxItems, Boolean forceKeys) {
    TagIndex tagIndex = new TagIndex();
    Integer tagsAdded = 0;
    if (vals != null) {
      for (String tagName : vals) {
        String tagKey = (forceKeys)
          ? StringUtils.getTagKey(tagName)
          : StringUtils.getCleanFbaseKey(tagName);
        TagIndex.setAIndexKey(tagIndex, tagKey);
        // The limit is checked after the put, so maxItems 0 and 1 both key only the first item,
        // and null means no limit. Items count even when their key is empty.
        if (maxItems != null) {
          tagsAdded = tagsAdded + 1;
          if (tagsAdded >= maxItems) {
            break;
          }
        }
      }

      if (tagIndex.size() > 0) {
        return tagIndex;
      }
    }

    return null;
  }


  /**
   *  builds an index of tag keys from the list
   */
  public static TagIndex getNewTagIndexFromList(List<String> vals, Integer maxItems) {
   return buildIndexFromList(vals, maxItems, true);
  }

  // keys each item with the clean fbase key instead of the tag key.
  public static TagIndex getNewIndexFromList(List<String> vals) {
    return buildIndexFromList(vals, Integer.MAX_VALUE, false);
  }

}
