/*
 * A string-keyed map of integer percentages or weights, with static builders and readers. The
 * gender builders fill "blue" and "pink" with values that sum to 100. The tag builders give each
 * tag key an equal share of 100. The readers and setters accept null maps, so callers can pass
 * plain HashMaps or nothing.
 */
package com.fenralor.nugget.model;

import java.util.ArrayList;
import java.util.HashMap;

public class BiasMap extends HashMap<String, Integer>
{
    /**
     * Gives 0 for a null map or a missing key, so callers can do arithmetic on the result without
     * null checks.
     */
    public static Integer biasMapGetPercent(HashMap<String, Integer> biasMap, String index)
    {
        Integer value = 0;
        if(biasMap != null)
        {
            value = biasMap.get(index);
            if(value == null){
                value = 0;
            }
        }
        return value;
    }

    public static BiasMap getNewBiasMapFromHash(HashMap<String, Integer> hMap)
    {
        BiasMap bm = new BiasMap();

        if(hMap != null && hMap.size() > 0)
        {
            bm.putAll(hMap);
        }
        return bm;
    }

    /**
     * Turns a fraction such as "0.3" into 30 blue and 70 pink; "-0.3" also gives 30 because the
     * sign is dropped.
     */
    public static BiasMap biasMapGetNewGenderBias(String value)
    {
        BiasMap retMap = new BiasMap();

        retMap.put("blue", 50);
        retMap.put("pink", 50);

        try
        {
            // A null or non-numeric string throws here, and the empty catch below keeps the 50/50
            // defaults.
            Float valFloat = Float.valueOf(value);
            Integer valInt = (int)(valFloat.floatValue() * 100);
            if(valInt < 0){valInt = valInt * -1;}

            if(valInt > 100)
            {
                //Could be 100 * 50 = 5000, or 100 * 1 = 100
                if(valInt % 100 == 0) {
                    valInt = valInt / 100;
                }
                else {
                    // Other values above 100 are capped, so "1.5" becomes 150, is not a multiple
                    // of 100, and gives 100 blue and 0 pink.
                    valInt = 100;
                }
            }

            Integer complVal = 100 - valInt;
            retMap.put("blue", valInt);
            retMap.put("pink", complVal);

        }
        catch (Exception e){}

        return retMap;
    }

    /**
     * A null flag counts as false, so the result is 0 blue and 100 pink; true gives 100 blue and 0
     * pink.
     */
    public static BiasMap getNewGenderBiasIsBoy(Boolean isBoy)
    {
        BiasMap biasMap;

        if(isBoy != null && isBoy.booleanValue())
        {
            biasMap = biasMapGetNewGenderBias("1");
        }
        else
        {
            biasMap = biasMapGetNewGenderBias("0");
        }

        return biasMap;
    }

    /**
     * Returns null, not an empty map, for a null or empty list.
     */
    public static BiasMap getNewWeightedTags(ArrayList<String> tags)
    {
        BiasMap wtMap = null;
        if(tags != null && tags.size() != 0)
        {
            wtMap = new BiasMap();

            // Uses integer division, so 3 tags get 33 each and the weights can sum to less than
            // 100; past 100 tags the share is 0, which is raised to 1.
            Integer weight = 100 / Integer.valueOf(tags.size());

            if(weight <= 0) {weight = 1;}
            int count = 0;
            for(String iTag : tags)
            {
                String key = StringUtils.getTagKey(iTag);
                wtMap.put(key, weight);

                // Stops after 100 tags. Duplicate tag keys overwrite each other, so the map can
                // hold fewer entries than the tags processed.
                if(++count >= 100) break;
            }
        }
        return wtMap;
    }

    /**
     * Joins whichever tag indexes are non-null and weights them as one list; returns null only
     * when both are null.
     */
    public static BiasMap getNewWeightedTags(HashMap<String, Boolean> ageBestTagIndex, HashMap<String, Boolean> genderTagIndex)
    {
        ArrayList<String> tags;
        if(ageBestTagIndex != null && genderTagIndex != null)
        {
            tags = TagIndex.getArrayList(ageBestTagIndex);
            tags.addAll(TagIndex.getArrayList(genderTagIndex));
        }
        else if(ageBestTagIndex != null)
        {
            tags = TagIndex.getArrayList(ageBestTagIndex);
        }
        else if(genderTagIndex != null)
        {
            tags = TagIndex.getArrayList(genderTagIndex);
        }
        else
        {
            return null;
        }

        return getNewWeightedTags(tags);
    }

    /**
     * Does nothing for a null map or an empty key.
     */
    public static void setAIndexKey(BiasMap biasMap, String key, int val)
    {
        if(biasMap != null && StringUtils.isNotEmpty(key))
        {
            biasMap.put(key, val);
        }
    }
}
