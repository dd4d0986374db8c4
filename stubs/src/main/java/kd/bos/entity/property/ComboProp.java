// Plain stand-in for the host platform: a combo (drop-down) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.DataEntityProperty;

public class ComboProp extends DataEntityProperty {
}
