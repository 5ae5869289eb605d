/*
 * Maps lowercase module labels to constants and constants to banner image names, in the same
 * two-step way as Category. Every constant has a banner entry in the read-only EnumMap built when
 * the class loads, so the fallback name is used only when the string matches no label.
 */
package com.fenralor.nugget.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public enum Module {

    ALPHABET("alphabet"),
    NUMBERS("numbers"),
    MUSIC("music"),
    SHAPES("shapes"),
    COLORS("colors"),
    ADDITION("addition"),
    /**
     * The label has no underscore, so "skip_counting" does not parse.
     */
    SKIP_COUNTING("skipcounting"),
    TIME("time"),
    VEHICLES("vehicles"),
    ANIMALS("animals"),
    SEASONS("seasons"),
    HELPERS("helpers"),
    DINOSAURS("dinosaurs"),
    COUNTRIES("countries"),
    FOOD("food"),
    VOWELS("vowels");

    private static final Map<Module, String> bannerUrlMap;

    static {
        Map<Module, String> aMap = new EnumMap<>(Module.class);
        aMap.put(ALPHABET, "cat_head_alphabets");
        aMap.put(NUMBERS, "cat_head_numbers");
        aMap.put(MUSIC, "cat_head_music");
        aMap.put(SHAPES, "cat_head_shapes");
        aMap.put(COLORS, "cat_head_colours");
        aMap.put(ADDITION, "cat_head_addition");
        aMap.put(SKIP_COUNTING, "cat_head_skipcounting");
        aMap.put(TIME, "cat_head_time");
        aMap.put(VEHICLES, "cat_head_vehicles");
        aMap.put(ANIMALS, "cat_head_animals");
        aMap.put(SEASONS, "cat_head_seasons");
        aMap.put(HELPERS, "cat_head_helpers");
        aMap.put(DINOSAURS, "cat_head_dinosaurs");
        aMap.put(COUNTRIES, "cat_head_countries");
        aMap.put(FOOD, "cat_head_food");
        aMap.put(VOWELS, "cat_head_vowels");
        bannerUrlMap = Collections.unmodifiableMap(aMap);
    }

    private final String label;

    Module(String label) {
        this.label = label;
    }

    /**
     * Takes the first constant whose label equals the text, ignoring case, so "Alphabet" gives
     * ALPHABET. Null or no match returns defModuleType.
     */
    public static Module fromString(String text, Module defModuleType) {
        if (text != null) {
            for (Module b : Module.values()) {
                if (text.equalsIgnoreCase(b.label)) {
                    defModuleType = b;
                    break;
                }
            }
        }
        return defModuleType;
    }

    public static Module fromString(String text) {
        return fromString(text, null);
    }

    /**
     * For example, "colors" gives "cat_head_colours", while an unknown module gives
     * "cat_head_sschool".
     */
    public static String getBannerUrlFromModule(String module) {
        Module mod = fromString(module);
        if (mod != null && bannerUrlMap.containsKey(mod)) {
            return bannerUrlMap.get(mod);
        }

        return "cat_head_sschool";
    }

    public String getModuleStr() {
        return this.label;
    }
}
