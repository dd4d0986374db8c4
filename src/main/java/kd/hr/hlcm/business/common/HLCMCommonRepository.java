package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 合同管理通用数据访问
 */
public final class HLCMCommonRepository {

    /**
     * One record of the entity by pk, or null when absent. Null or empty fields select all.
     */
    public static DynamicObject queryDynamicObjectByPk(String entity, String selectFields, Object pk) {
        return CommonRepository.queryDynamicObjectByPk(entity, selectFields, pk);
    }

    /**
     * Records matching all filters; an empty array when none.
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectFields, QFilter[] filters) {
        return CommonRepository.query(entity, selectFields, filters);
    }

    /**
     * Writes a loaded object back, inside the caller's transaction if any.
     */
    public static void updateDynamicObject(String entity, DynamicObject obj) {
        CommonRepository.saveOne(entity, obj);
    }
}
