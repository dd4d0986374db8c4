// Plain stand-in for the host platform: the data model of a page (its data entity with entries).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String propertyName);

    void setValue(String propertyName, Object value);

    void setValue(String propertyName, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    /** The focused row of the entry (last added, set or clicked). */
    int getEntryCurrentRowIndex(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void deleteEntryRow(String entryKey, int rowIndex);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    void updateEntryCache(DynamicObjectCollection entryRows);

    void beginInit();

    void endInit();

    void setDataChanged(boolean dataChanged);

    <T> T getService(Class<T> serviceType);

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);
}
