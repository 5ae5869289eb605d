/*
 * Per-user values derived from a UserProfile2: the user id, an age computed from the birth year,
 * and a gender bias and weighted tags held as BiasMap objects. The DataRecord methods read and
 * write title, type and modified time on the owned DataItem2 metadata. The profile constructor
 * seeds that metadata with the user id as title and the USER_DERIVED_PROFILE type.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class DerivedUserData implements DataRecord {
    private String userId;
    private Integer derivedAge;

    private DataItem2 metadata;
    private BiasMap derivedGenderBias;
    private BiasMap derivedWeightedTags;

    public DerivedUserData() {
        metadata = new DataItem2();
        derivedGenderBias = new BiasMap();
        derivedWeightedTags = new BiasMap();
    }

    /**
     * A null profile leaves every field null, including metadata, unlike the empty constructor,
     * which creates empty containers.
     */
    public DerivedUserData(UserProfile2 dbProf) {

        if (dbProf != null) {
            this.setUserId(dbProf.getUserId());
            // The age from CatalogUtils.getAgeFromBirthYear is kept only if setDerivedAge accepts
            // it.
            this.setDerivedAge(CatalogUtils.getAgeFromBirthYear(dbProf.getBirthYear()));
            // generate metadata from the user profile
            this.metadata = new DataItem2(this.getUserId(), DataType2.USER_DERIVED_PROFILE, CatalogUtils.getCurrentTimestampMs());

            this.derivedGenderBias = BiasMap.getNewGenderBiasIsBoy(dbProf.getIsBoy());
            this.derivedWeightedTags = BiasMap.getNewWeightedTags(dbProf.getCartoons(), dbProf.getInterests());
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (StringUtils.isNotEmpty(userId)) {
            this.userId = userId;
        }
    }

    public Integer getDerivedAge() {
        return derivedAge;
    }

    /**
     * Ages outside 0 to 100 are ignored and the earlier value stays; for example, 120 leaves
     * derivedAge unchanged.
     */
    public void setDerivedAge(Integer derivedAge) {
        // 0 to 100 year range
        if ((derivedAge >= 0) && (derivedAge <= 100)) {
            this.derivedAge = derivedAge;
        }
    }

    public HashMap<String, Integer> getDerivedGenderBias() {
        return derivedGenderBias;
    }

    /**
     * Rebuilds the passed map as a BiasMap through getNewBiasMapFromHash, while the getter exposes
     * the field as a HashMap; setDerivedWeightedTags does the same.
     */
    public void setDerivedGenderBias(HashMap<String, Integer> derivedGenderBias) {
        this.derivedGenderBias = BiasMap.getNewBiasMapFromHash(derivedGenderBias);
    }

    public HashMap<String, Integer> getDerivedWeightedTags() {
        return derivedWeightedTags;
    }

    public void setDerivedWeightedTags(HashMap<String, Integer> derivedWeightedTags) {
        this.derivedWeightedTags = BiasMap.getNewBiasMapFromHash(derivedWeightedTags);
    }

    @Override
    public String getTitle() {
        return metadata.getTitle();
    }

    @Override
    public void setTitle(String title) {
        metadata.setTitle(title);
    }

    @Override
    public String getDataType() {
        return metadata.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        metadata.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return metadata.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        metadata.setModifiedTime(modifiedTime);
    }
}
