// Plain stand-in for the host platform: a plain property; its ordinal is its index in the type.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityProperty implements IDataEntityProperty {
    private String name;
    int ordinal = -1;

    public DataEntityProperty() {
    }

    public DataEntityProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }
}
