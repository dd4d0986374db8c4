/*
 * The assignment-type ids are 1 and 3; no constant exists for 2.
 */
package kd.hr.hlcm.common.enums;

/**
 * Assignment types (basedata ids).
 */
public enum PostypeEnum {
    /** 主任职 */
    FULL(1L),
    /** 外派任职 */
    EXPATRIATE(3L);

    private final Long combKey;

    PostypeEnum(Long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
