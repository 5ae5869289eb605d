/*
 * Parses capitalised, hyphenated step labels into constants, ignoring case and falling back to a
 * default on null or no match. getQuestTypeStr returns the label back.
 */
package com.fenralor.nugget.model;

public enum StepType {

    START("Start"),
    CHARACTER_DIALOGUE("Character-Dialogue"),
    DELAY("Delay"),
    NOTIFICATION("Notification"),
    MULTIPLE_CHOICE("Multiple-Choice"),
    COST_STARS("Cost-Stars"),
    COST_INVENTORY("Cost-Inventory"),
    REWARD_STARS("Reward-Stars"),
    REWARD_INVENTORY("Reward-Inventory"),
    CARD("Card"),
    END("End");

    private final String label;

    private StepType(String label) {
        this.label = label;
    }

    /**
     * "multiple-choice" gives MULTIPLE_CHOICE, but "Multiple Choice" with a space matches nothing
     * and returns defStepType.
     */
    public static StepType fromString(String text, StepType defStepType) {
        if (text != null) {
            for (StepType b : StepType.values()) {
                if (text.equalsIgnoreCase(b.label)) {
                    defStepType = b;
                    break;
                }
            }
        }
        return defStepType;
    }

    public static StepType fromString(String text) {
        return fromString(text, null);
    }

    public String getQuestTypeStr() {
        return this.label;
    }
}
