// Plain stand-in for the host platform: the metadata type of an entity; toString() is the entity name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public class MainEntityType extends DataEntityType {
    public MainEntityType(String name) {
        super(name);
    }
}
