// Plain stand-in for the host platform: the properties of an entity type, one per name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    /** Appends the property unless one of that name exists; the ordinal is its index. */
    @Override
    public boolean add(IDataEntityProperty property) {
        if (containsKey(property.getName())) {
            return false;
        }
        if (property instanceof DataEntityProperty plain) {
            plain.ordinal = size();
        }
        return super.add(property);
    }

    public boolean containsKey(String propertyName) {
        return stream().anyMatch(p -> Objects.equals(p.getName(), propertyName));
    }
}
