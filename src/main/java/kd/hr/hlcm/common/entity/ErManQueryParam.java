package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * Key of one imported row: the employee number plus the organisation, position, standard position
 * and job numbers that pick the personnel file. The source row index rides along, but equality
 * ignores it, so a key built with row 0 finds the entry stored under the real row.
 */
public class ErManQueryParam {

    private final String empNumber;
    private final String orgNumber;
    private final String positionNumber;
    private final String stdPositionNumber;
    private final String jobNumber;
    private final int num;

    public ErManQueryParam(String empNumber, String orgNumber, String positionNumber, String stdPositionNumber,
        String jobNumber, int num) {
        this.empNumber = empNumber;
        this.orgNumber = orgNumber;
        this.positionNumber = positionNumber;
        this.stdPositionNumber = stdPositionNumber;
        this.jobNumber = jobNumber;
        this.num = num;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public String getPositionNumber() {
        return positionNumber;
    }

    public String getStdPositionNumber() {
        return stdPositionNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    /** Source row index of the import. */
    public int getNum() {
        return num;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ErManQueryParam)) {
            return false;
        }
        ErManQueryParam that = (ErManQueryParam) other;
        return Objects.equals(empNumber, that.empNumber) && Objects.equals(orgNumber, that.orgNumber)
            && Objects.equals(positionNumber, that.positionNumber)
            && Objects.equals(stdPositionNumber, that.stdPositionNumber) && Objects.equals(jobNumber, that.jobNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(empNumber, orgNumber, positionNumber, stdPositionNumber, jobNumber);
    }

    @Override
    public String toString() {
        return "ErManQueryParam{empNumber=" + empNumber + ", orgNumber=" + orgNumber + ", positionNumber="
            + positionNumber + ", stdPositionNumber=" + stdPositionNumber + ", jobNumber=" + jobNumber + ", num=" + num
            + "}";
    }
}
