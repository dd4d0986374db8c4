package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * The personnel file found for one import key: its id, assignment type, labour-relation type
 * classes and labour-relation stage.
 */
public class ErManQueryResult {

    private Long erManFileId;
    private Long posTypeId;
    private List<Long> laborRelTypeClsId;
    private Long labrelStatusPrdId;

    public ErManQueryResult() {
    }

    public ErManQueryResult(Long erManFileId, Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        this.erManFileId = erManFileId;
        this.posTypeId = posTypeId;
        this.laborRelTypeClsId = laborRelTypeClsId;
        this.labrelStatusPrdId = labrelStatusPrdId;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public void setErManFileId(Long erManFileId) {
        this.erManFileId = erManFileId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }

    public List<Long> getLaborRelTypeClsId() {
        return laborRelTypeClsId;
    }

    public void setLaborRelTypeClsId(List<Long> laborRelTypeClsId) {
        this.laborRelTypeClsId = laborRelTypeClsId;
    }

    public Long getLabrelStatusPrdId() {
        return labrelStatusPrdId;
    }

    public void setLabrelStatusPrdId(Long labrelStatusPrdId) {
        this.labrelStatusPrdId = labrelStatusPrdId;
    }
}
