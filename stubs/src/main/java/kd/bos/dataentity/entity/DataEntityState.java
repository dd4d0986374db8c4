// Plain stand-in for the host platform: push/biz-changed flags of one data entity.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityState {
    private final IDataEntityType type;
    private final Set<String> setProperties;
    private final Set<String> bizChanged = new HashSet<>();

    DataEntityState(IDataEntityType type, Set<String> setProperties) {
        this.type = type;
        this.setProperties = setProperties;
    }

    /** Nothing in the stand-in reads the push flag: it is not kept. */
    public void setPushChanged(boolean pushChanged) {
    }

    /** true marks every property that has a value; false clears all flags. */
    public void setBizChanged(boolean bizChanged) {
        this.bizChanged.clear();
        if (bizChanged) {
            this.bizChanged.addAll(setProperties);
        }
    }

    public void setBizChanged(int propertyOrdinal, boolean bizChanged) {
        mark(type.getProperties().get(propertyOrdinal).getName(), bizChanged);
    }

    /** A snapshot, in property order. */
    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return type.getProperties().stream().filter(p -> bizChanged.contains(p.getName())).toList();
    }

    void mark(String property, boolean changed) {
        if (changed) {
            bizChanged.add(property);
        } else {
            bizChanged.remove(property);
        }
    }
}
