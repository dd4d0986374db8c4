// Plain stand-in for the host platform: the rows of an entry (or a list of records).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    final IDataEntityType rowType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(IDataEntityType rowType) {
        this.rowType = rowType;
    }

    /** Appends and returns a new row of the row type (all rows share one type). */
    public DynamicObject addNew() {
        IDataEntityType type = rowType != null ? rowType
                : isEmpty() ? new DataEntityType("entry") : get(0).getDataEntityType();
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(rowType);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
