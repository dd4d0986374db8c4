// Plain stand-in for the host platform: the answer of the e-signature service.
package kd.hr.hbp.common.model.econtract;

public class SignRespParam {
    private String handSignUrl;

    public String getHandSignUrl() {
        return handSignUrl;
    }

    public void setHandSignUrl(String handSignUrl) {
        this.handSignUrl = handSignUrl;
    }
}
