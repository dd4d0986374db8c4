package kd.hr.hlcm.common.entity;

/**
 * The person behind an accepted import row: personnel file, person id, employee number, and
 * whether the current user may manage this person.
 */
public class PersonInfo {

    private Long erManFileId;
    private Long personId;
    private String empNumber;
    private boolean permission;

    public PersonInfo() {
    }

    public PersonInfo(Long erManFileId, Long personId, String empNumber, boolean permission) {
        this.erManFileId = erManFileId;
        this.personId = personId;
        this.empNumber = empNumber;
        this.permission = permission;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public void setErManFileId(Long erManFileId) {
        this.erManFileId = erManFileId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public boolean getPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
