package kd.hr.hlcm.common.enums;

/**
 * Form that opens a paper sign record (sign way "2"), by its business status: the record form of
 * the paper tab the record is in. Paper contract files are stored under {@code COMP}'s form id.
 */
public enum PaperSignFormIdEnum {
    BEGIN(BusinessStatusEnum.BEGIN, SignTabEnum.P_BEGIN),
    COMP(BusinessStatusEnum.CSIGN, SignTabEnum.P_COMP),
    CHECK(BusinessStatusEnum.CHECK, SignTabEnum.P_CHECK),
    STOP(BusinessStatusEnum.STOP, SignTabEnum.P_STOP),
    ARCHIVE(BusinessStatusEnum.ARCHIVE, SignTabEnum.P_ARCHIVE);

    private final BusinessStatusEnum status;
    private final SignTabEnum tab;

    PaperSignFormIdEnum(BusinessStatusEnum status, SignTabEnum tab) {
        this.status = status;
        this.tab = tab;
    }

    public String getFormId() {
        return tab.getSourceListFormId();
    }

    /**
     * Business status to form id; a status paper records do not pass through opens the plain sign
     * record form.
     */
    public static String getFormIdByStatus(String businessStatus) {
        for (PaperSignFormIdEnum form : values()) {
            if (form.status.getCombKey().equals(businessStatus)) {
                return form.getFormId();
            }
        }
        return SignTabEnum.P_ALL.getSourceListFormId();
    }
}
