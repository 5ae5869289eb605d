/*
 * Holds a quest as content: ContentItem metadata kept in a NuggetData, a quest id, and a map of
 * step objects keyed by step key. The record-based addToStepHash turns one request record into the
 * matching Step class and stores it. It also adds every step key that step points to into a
 * caller-supplied set. Cost steps also get a generated not-enough notification, which is stored as
 * an extra step and recorded in a second set. getStepKeyFromNo forms the keys used for these
 * steps.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Quest implements ContentItem {

    private   String                 questId;
    /**
     * Every ContentItem getter and setter in this class forwards straight to this object.
     */
    private   NuggetData             metadata;
    /**
     * Values are Step objects. Steps added through addToStepHash must have a type that StepType
     * recognises, while setStepHash adds entries without that check.
     */
    private   HashMap<String,Object> stepHash;

    public Quest() {
        super();
        metadata = new NuggetData("", DataType2.QUEST);
        stepHash = new HashMap<String,Object>();
    }


    public Quest(RequestParams recipeParams) {
        super();
        metadata = new NuggetData(recipeParams, DataType2.QUEST);
        stepHash = new HashMap<String,Object>();
        // The quest id is the record's id field; metadata is filled from the same record.
        setQuestId(recipeParams.getStr("id"));
    }

    public static void addToStepHash(Quest q, String stepKey, Step newStep) {
        // A null quest, or a step type that StepType.fromString does not recognise, is ignored
        // silently rather than raising an error.
        if (q == null) { return; }
        if (StepType.fromString(newStep.getStepType()) == null) {
            return;
        }

        // A step already stored under the same key is replaced.
        q.stepHash.put(stepKey, newStep);
    }

    public static void addToStepHash(String stepKey, RequestParams record, Set<String> nextStepHash, Set<String> notEnoughStepHash, Quest q) {
        StepType type = StepType.fromString(record.getStr("step_type"));
        // An unrecognised step_type string makes the whole record a no-op: nothing is stored and
        // no next-step key is added.
        if (type == null) {
            return;
        }
        switch(type) {
            case START: {
                StartStep start = new StartStep(record);
                nextStepHash.add(start.getNextStep());
                Quest.addToStepHash(q, stepKey, start);
                break;
            }
            case CHARACTER_DIALOGUE: {
                NextStep next = new NextStep(record);
                nextStepHash.add(next.getNextStep());
                Quest.addToStepHash(q, stepKey, next);
                break;
            }
            case DELAY: {
                DelayStep delay = new DelayStep(record);
                nextStepHash.add(delay.getNextStep());
                Quest.addToStepHash(q, stepKey, delay);
                break;
            }
            case NOTIFICATION: {
                // Plain notifications use the small view size; the CARD case below builds the same
                // class with the large one.
                NotificationStep notification = new NotificationStep(record, "small");
                nextStepHash.add(notification.getNextStep());
                Quest.addToStepHash(q, stepKey, notification);
                break;
            }
            case MULTIPLE_CHOICE: {
                MultipleChoiceStep choices = new MultipleChoiceStep(record);
                // Every choice the record actually produced contributes its next-step key. Blank
                // choice slots were never added, so they add nothing.
                for (Map.Entry<String, Choice> entry : choices.getChoiceHashMap().entrySet()) {
                    nextStepHash.add(entry.getValue().getNextStep());
                }

                //Add them as the stepObj
                Quest.addToStepHash(q, stepKey, choices);
                break;
            }
            case COST_STARS: {
                StarStep starStep = new StarStep(record);
                //we make a notification for "if not enough stars"
                NotificationStep notEnough = NotificationStep.getNewNotEnoughNotification(record.getInt("step_no"), starStep.getNotEnoughNextStep(), q.getQuestId());
                // The cost step is redirected to the notification, so order matters here. The
                // next-step set below receives the notification key, and the original target is
                // reached only through the notification.
                starStep.setNotEnoughNextStep(notEnough.getStepNo());
                nextStepHash.add(starStep.getNotEnoughNextStep());
                nextStepHash.add(starStep.getRefusedNextStep());
                nextStepHash.add(starStep.getSuccessNextStep());
                Quest.addToStepHash(q, stepKey, starStep);
                // Both the cost step and its notification are stored, the notification under its
                // own generated key.
                Quest.addToStepHash(q, notEnough.getStepNo(), notEnough);
                //then we change to the hash the new stepNo
                notEnoughStepHash.add(notEnough.getStepNo());
                break;
            }
            case COST_INVENTORY: {
                InventoryStep inventoryStep = new InventoryStep(record);
                //we make a notification for "if not enough inventory"
                NotificationStep notEnough = NotificationStep.getNewNotEnoughNotification(record.getInt("step_no"), inventoryStep.getNotEnoughNextStep(), q.getQuestId());
                inventoryStep.setNotEnoughNextStep(notEnough.getStepNo());
                nextStepHash.add(inventoryStep.getNotEnoughNextStep());
                nextStepHash.add(inventoryStep.getRefusedNextStep());
                nextStepHash.add(inventoryStep.getSuccessNextStep());
                Quest.addToStepHash(q, stepKey, inventoryStep);
                Quest.addToStepHash(q, notEnough.getStepNo(), notEnough);
                //then we change to the hash the new stepNo
                notEnoughStepHash.add(notEnough.getStepNo());
                break;
            }
            case REWARD_STARS: {
                RewardStarsStep rewardStarsStep = new RewardStarsStep(record);
                nextStepHash.add(rewardStarsStep.getNextStep());
                Quest.addToStepHash(q, stepKey, rewardStarsStep);
                break;
            }
            case REWARD_INVENTORY: {
                RewardInventoryStep rewardInvStep = new RewardInventoryStep(record);
                nextStepHash.add(rewardInvStep.getNextStep());
                Quest.addToStepHash(q, stepKey, rewardInvStep);
                break;
            }
            case CARD: {
                // Cards are stored as NotificationStep objects with the large view size.
                NotificationStep notification = new NotificationStep(record, "large");
                nextStepHash.add(notification.getNextStep());
                Quest.addToStepHash(q, stepKey, notification);
                break;
            }
            case END: {
                // An end step has no successor, so nothing is added to the next-step set.
                EndStep endStep = new EndStep(record);
                Quest.addToStepHash(q, stepKey, endStep);
                break;
            }
            default: {
                // Reached only for a StepType constant with no case above. The message names the
                // step key and the raw step_type.
                throw new IllegalArgumentException("Problem with step type for: " + stepKey
                    + ": value is: " + record.getStr("step_type"));
            }
        }

}
    public static String getStepKeyFromNo(String questId, int stepNo) {
        // An empty quest id stops key forming with an IllegalArgumentException.
        if (StringUtils.isEmpty(questId)) {
            throw new IllegalArgumentException("StepKey cannot be formed due to bad data" + questId );
        }
        // The key is the quest id, a hyphen and the step number, passed through
        // StringUtils.getCleanFbaseKey; for quest q1 and step 5 the raw string is q1-5.
        return StringUtils.getCleanFbaseKey(questId + "-" + stepNo);
    }


    public HashMap<String, Object> getStepHash() {
        // Builds a new map with the same entries, so callers can add or remove keys without
        // touching this quest. The step objects themselves are shared.
        HashMap<String,Object> returnStepHash = new HashMap<>();
        for (String key : stepHash.keySet()) {
            returnStepHash.put(key, stepHash.get(key));
        }
        return returnStepHash;
    }
    public void setStepHash(HashMap<String, Object> stepHash) {
        // Merges into the existing map rather than replacing it: matching keys are overwritten and
        // the other stored steps stay.
        this.stepHash.putAll(stepHash);
    }

    public String getQuestId() {
        return questId;
    }
    public void setQuestId(String questId) {
        this.questId = questId;
    }

    /**
     * The ContentItem accessors from here to the end only forward to metadata and add no checks of
     * their own.
     */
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
    public void setModifiedTime(Long modified) {
        metadata.setModifiedTime(modified);
    }

    @Override
    public String getDataId() {
        return metadata.getDataId();
    }
    @Override
    public void setDataId(String recipeId) {
        metadata.setDataId(recipeId);
    }

    @Override
    public String getDescription() {
        return metadata.getDescription();
    }
    @Override
    public void setDescription(String description) {
        metadata.setDescription(description);
    }

    @Override
    public String getUrl() {
        return metadata.getUrl();
    }
    @Override
    public void setUrl(String url) {
        metadata.setUrl(url);
    }

    @Override
    public String getFeaturedImage() {
        return metadata.getFeaturedImage();
    }
    @Override
    public void setFeaturedImage(String featuredImage) {
        metadata.setFeaturedImage(featuredImage);
    }

    @Override
    public String getDefaultImage() {
        return metadata.getDefaultImage();
    }
    @Override
    public void setDefaultImage(String defaultImage) {
        metadata.setDefaultImage(defaultImage);
    }

    @Override
    public String getLang() {
        return metadata.getLang();
    }
    @Override
    public void setLang(String lang) {
        metadata.setLang(lang);
    }

    @Override
    public Integer getAgeLimitMin() {
        return metadata.getAgeLimitMin();
    }
    @Override
    public void setAgeLimitMin(Integer ageLimitMin) {
        metadata.setAgeLimitMin(ageLimitMin);
    }

    @Override
    public Integer getAgeLimitMax() {
        return metadata.getAgeLimitMax();
    }
    @Override
    public void setAgeLimitMax(Integer ageLimitMax) {
        metadata.setAgeLimitMax(ageLimitMax);
    }

    @Override
    public Integer getAgeBestMin() {
        return metadata.getAgeBestMin();
    }
    @Override
    public void setAgeBestMin(Integer ageBestMin) {
        metadata.setAgeBestMin(ageBestMin);
    }

    @Override
    public Integer getAgeBestMax() {
        return metadata.getAgeBestMax();
    }
    @Override
    public void setAgeBestMax(Integer ageBestMax) {
        metadata.setAgeBestMax(ageBestMax);
    }

    @Override
    public HashMap<String, Integer> getGenderBiasPercent() {
        return metadata.getGenderBiasPercent();
    }
    @Override
    public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent) {
        metadata.setGenderBiasPercent(genderBiasPercent);
    }

    @Override
    public HashMap<String, Boolean> getTagIndex() {
        return metadata.getTagIndex();
    }
    @Override
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        metadata.setTagIndex(tagIndex);
    }

    @Override
    public HashMap<String, Boolean> getCategories() {
        return metadata.getCategories();
    }
    @Override
    public void setCategories(HashMap<String, Boolean> categories) {
        metadata.setCategories(categories);
    }

    @Override
    public Integer getDateToPublish() {
        return metadata.getDateToPublish();
    }
    @Override
    public void setDateToPublish(Integer dateToPublish) {
        metadata.setDateToPublish(dateToPublish);
    }

    @Override
    public Integer getValueScore() {
        return metadata.getValueScore();
    }
    @Override
    public void setValueScore(Integer valueScore) {
        metadata.setValueScore(valueScore);
    }

    @Override
    public String getEmotion() {
        return metadata.getEmotion();
    }
    @Override
    public void setEmotion(String emotion) {
        metadata.setEmotion(emotion);
    }

    @Override
    public Boolean getIsFun() {
        return metadata.getIsFun();
    }

    @Override
    public void setIsFun(Boolean isFun) {
        metadata.setIsFun(isFun);
    }
}
