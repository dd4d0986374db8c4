/*
 * Immutable carrier of one personnel-file lookup. The constructor sets all four final fields and
 * the getters return them unchanged. No argument is checked, so any value may be null. The list is
 * stored as the caller passed it, not copied.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * The personnel file found for one import key: its id, assignment type, labour-relation type
 * classes and labour-relation stage.
 */
public class ErManQueryResult {

    private final Long erManFileId;
    private final Long posTypeId;
    /**
     * A list of class ids, while every other field holds a single id.
     */
    private final List<Long> laborRelTypeClsId;
    private final Long labrelStatusPrdId;

    public ErManQueryResult(Long erManFileId, Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        this.erManFileId = erManFileId;
        this.posTypeId = posTypeId;
        this.laborRelTypeClsId = laborRelTypeClsId;
        this.labrelStatusPrdId = labrelStatusPrdId;
    }

    public Long getErManFileId() {
        return erManFileId;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public List<Long> getLaborRelTypeClsId() {
        return laborRelTypeClsId;
    }

    public Long getLabrelStatusPrdId() {
        return labrelStatusPrdId;
    }
}
