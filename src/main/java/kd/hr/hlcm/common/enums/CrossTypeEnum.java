package kd.hr.hlcm.common.enums;

/**
 * Personnel action that crosses a sign bill ({@code crossaction}).
 */
public enum CrossTypeEnum {
    /** 离职 */
    QUITE("1"),
    /** 调动 */
    TRANSFER("2"),
    /** 退养 */
    RETIRE("3"),
    /** 存在未来生效的变动 */
    EXIST_FUTURE("4");

    private final String code;

    CrossTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
