// Plain stand-in for the host platform: HR data access to one entity's records in the store.
package kd.hr.hbp.business.servicehelper;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityNumber;

    public HRBaseServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** A copy of the record with that pk, or null; all fields are loaded whatever selectFields names. */
    public DynamicObject queryOne(String selectFields, Object pkValue) {
        return Store.get().load(entityNumber, pkValue);
    }

    /** Copies of the matching records (never null). */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.get().query(entityNumber, filters);
    }

    /** Saves (insert or replace by id) and returns the pk. */
    public Object saveOne(DynamicObject dataEntity) {
        return Store.get().save(entityNumber, dataEntity).getPkValue();
    }
}
