package kd.hr.hlcm.common.enums;

/**
 * Form that opens an electronic sign record, by its business status: the record form of the
 * electronic tab the record is in.
 */
public enum ElectricSignFormIdEnum {
    BEGIN(BusinessStatusEnum.BEGIN, SignTabEnum.E_BEGIN),
    CONFIRM(BusinessStatusEnum.CONFIRM, SignTabEnum.E_CONFIRM),
    ESIGN(BusinessStatusEnum.PSIGN, SignTabEnum.E_ESIGN),
    CSIGN(BusinessStatusEnum.CSIGN, SignTabEnum.E_CSIGN),
    CHECK(BusinessStatusEnum.CHECK, SignTabEnum.E_CHECK),
    STOP(BusinessStatusEnum.STOP, SignTabEnum.E_STOP),
    ARCHIVE(BusinessStatusEnum.ARCHIVE, SignTabEnum.E_ARCHIVE);

    private final BusinessStatusEnum status;
    private final SignTabEnum tab;

    ElectricSignFormIdEnum(BusinessStatusEnum status, SignTabEnum tab) {
        this.status = status;
        this.tab = tab;
    }

    public String getFormId() {
        return tab.getSourceListFormId();
    }

    /** Business status to form id; an unknown status opens the plain sign record form. */
    public static String getFormIdByStatus(String businessStatus) {
        for (ElectricSignFormIdEnum form : values()) {
            if (form.status.getCombKey().equals(businessStatus)) {
                return form.getFormId();
            }
        }
        return SignTabEnum.P_ALL.getSourceListFormId();
    }
}
