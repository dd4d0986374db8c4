// Plain stand-in for the host platform: the data model of a page; setValue and new rows fire the plug-in events.
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import host.HostView;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class BillModel implements IDataModel {
    private final HostView view;
    /** Base-data fields and their entities, as the scenario declares them ("basedata"). */
    private final Map<String, String> basedata;
    private final Map<String, Object> context = new HashMap<>();
    private DynamicObject dataEntity;
    private int init;
    private int focusRow;
    private Boolean dataChanged;

    public BillModel(HostView view, DynamicObject dataEntity, Map<String, String> basedata) {
        this.view = view;
        this.dataEntity = dataEntity;
        this.basedata = basedata;
    }

    public MainEntityType getMainEntityType() {
        return EntityMetadataCache.getDataEntityType(view.getEntityId());
    }

    /** Host side: replaces the data entity (reload, import). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Host side: the last setDataChanged value, null when never called. */
    public Boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** A header value; for an entry field, its value on the focused (last added or set) row. */
    @Override
    public Object getValue(String key) {
        DynamicObjectCollection rows = dataEntity.containsProperty(key) ? null : entryOf(key);
        return rows == null || focusRow >= rows.size() ? dataEntity.get(key) : rows.get(focusRow).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        change(dataEntity, key, value, 0);
    }

    /** Sets an entry field on that row of the entry holding the field (else of "entryentity"). */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObjectCollection rows = entryOf(key);
        focusRow = rowIndex;
        change((rows != null ? rows : getEntryEntity("entryentity")).get(rowIndex), key, value, rowIndex);
    }

    /**
     * A Long for a base-data field (declared, or holding a record) becomes that record from the store, or a
     * reference with just the id; propertyChanged fires when the value changed, except between beginInit/endInit.
     */
    private void change(DynamicObject target, String key, Object value, int rowIndex) {
        Object old = target.get(key);
        String entity = basedata.get(key);
        if (entity == null && old instanceof DynamicObject ref) {
            entity = ref.getDataEntityType().getName();
        }
        Object stored = value instanceof Long id && entity != null ? reference(entity, id) : value;
        target.set(key, stored);
        if (init > 0 || same(old, stored)) {
            return;
        }
        ChangeData change = new ChangeData(rowIndex, target);
        PropertyChangedArgs args = new PropertyChangedArgs(property(target, key), new ChangeData[]{change});
        view.fire(plugin -> plugin.propertyChanged(args));
    }

    /** Host side: the record of the field's entity (declared, else the field key) with that id, or a bare reference. */
    public DynamicObject reference(String keyOrEntity, Object id) {
        String entity = basedata.getOrDefault(keyOrEntity, keyOrEntity);
        DynamicObject record = Store.get().load(entity, id);
        if (record != null) {
            return record;
        }
        DynamicObject ref = new DynamicObject(entity);
        ref.set("id", id);
        return ref;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject x && b instanceof DynamicObject y) {
            return x == y || x.getPkValue() != null && x.getPkValue().equals(y.getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** Host side: the property of that name in the object's type (a plain one when the type has none yet). */
    public static IDataEntityProperty property(DynamicObject object, String key) {
        return object.getDataEntityType().getProperties().stream().filter(p -> key.equals(p.getName())).findFirst()
                .orElseGet(() -> new DataEntityProperty(key));
    }

    /** The entry whose rows have the field, else "entryentity", else null. */
    private DynamicObjectCollection entryOf(String key) {
        for (Object value : dataEntity.getValues().values()) {
            if (value instanceof DynamicObjectCollection rows && !rows.isEmpty() && rows.get(0).containsProperty(key)) {
                return rows;
            }
        }
        return dataEntity.get("entryentity") instanceof DynamicObjectCollection rows ? rows : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return focusRow;
    }

    /** Host side: the user clicks a row. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        focusRow = rowIndex;
    }

    /** Appends rows, then fires afterAddRow once with all of them. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[rowCount];
        RowDataEntity[] added = new RowDataEntity[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject row = rows.addNew();
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
            focusRow = indexes[i];
        }
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(this, property(dataEntity, entryKey), added);
        view.fire(plugin -> plugin.afterAddRow(args));
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rowIndex >= 0 && rowIndex < rows.size()) {
            rows.remove(rowIndex);
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    /** The rows are the live ones already: nothing to copy back. */
    @Override
    public void updateEntryCache(DynamicObjectCollection entryRows) {
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        return view.getService(serviceType);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        context.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return context.get(key);
    }
}
