/*
 * Maps an age and a boy flag to an AgeGroup name in three bands: under 5, 5 to 7, and everything
 * else, so age 12 gets the 8_10 group.
 */
package com.fenralor.nugget.kid.content2;

import com.fenralor.nugget.model.AgeGroup;

public class AvatarKeys {

    public static String avatarKey(int age, boolean isBoy) {
        if (!isBoy) {
            return age < 5 ? AgeGroup.GIRL_0_4.name() :
                    (age < 8 ? AgeGroup.GIRL_5_7.name() : AgeGroup.GIRL_8_10.name());
        } else {
            return age < 5 ? AgeGroup.BOY_0_4.name() :
                    (age < 8 ? AgeGroup.BOY_5_7.name() : AgeGroup.BOY_8_10.name());
        }
    }
}
