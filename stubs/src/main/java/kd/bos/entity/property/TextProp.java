// Plain stand-in for the host platform: a text property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.clr.DataEntityProperty;

public class TextProp extends DataEntityProperty {
}
