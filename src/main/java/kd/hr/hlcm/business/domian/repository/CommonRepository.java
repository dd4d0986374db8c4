package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用数据访问：按主键或条件读取实体数据
 */
public final class CommonRepository {

    /**
     * One record by id, or null when absent. Null or empty fields select all.
     */
    public static DynamicObject queryById(String entity, String selectFields, Long id) {
        return queryDynamicObjectByPk(entity, selectFields, id);
    }

    /**
     * One record by pk, or null when the pk is null or no record has it.
     */
    public static DynamicObject queryDynamicObjectByPk(String entity, String selectFields, Object pk) {
        if (pk == null) {
            return null;
        }
        return new HRBaseServiceHelper(entity).queryOne(selectFields, pk);
    }

    /**
     * The first record matching all filters, or null.
     */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(entity, selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Records matching all filters. Never null: no match gives an empty array.
     */
    public static DynamicObject[] query(String entity, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query(selectFields, filters);
        return rows == null ? new DynamicObject[0] : rows;
    }

    /**
     * Saves the object: inserted, or replacing the record with the same id.
     */
    public static void saveOne(String entity, DynamicObject obj) {
        new HRBaseServiceHelper(entity).saveOne(obj);
    }
}
