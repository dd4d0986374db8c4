package kd.hr.hlcm.common.entity;

/**
 * The person behind an accepted import row: personnel file, person id, employee number, and
 * whether the current user may manage this person.
 */
public class PersonInfo {

    private final Long erManFileId;
    private final Long personId;
    private final String empNumber;
    private final boolean permission;

    public PersonInfo(Long erManFileId, Long personId, String empNumber, boolean permission) {
        this.erManFileId = erManFileId;
        this.personId = personId;
        this.empNumber = empNumber;
        this.permission = permission;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public Long getPersonId() {
        return personId;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public boolean getPermission() {
        return permission;
    }
}
