/*
 * Looks up the avatar asset name for an AgeGroup name, the same strings AvatarKeys.avatarKey
 * returns. Any other key, null included, gives null.
 */
package com.fenralor.nugget.kid.content2;

import com.fenralor.nugget.model.AgeGroup;

import java.util.HashMap;
import java.util.Map;

public class AvatarNames {
    /**
     * Filled once, when the class loads, by an anonymous HashMap subclass initializer.
     */
    private static final Map<String, String> avatarNames = new HashMap<String, String>() {{
        put(AgeGroup.BOY_0_4.name(),   "angularboy0-4yr");
        put(AgeGroup.BOY_5_7.name(),   "angularboy5-7yr");
        put(AgeGroup.BOY_8_10.name(),  "angularboy8-10yr");
        put(AgeGroup.GIRL_0_4.name(),  "angulargirl0-4yr");
        put(AgeGroup.GIRL_5_7.name(),  "angulargirl5-7yr");
        put(AgeGroup.GIRL_8_10.name(), "angulargirl8-10yr");
    }};

    public static String avatarAsset(String avatarGroup) {
        return avatarNames.get(avatarGroup);
    }
}
