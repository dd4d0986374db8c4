// Plain stand-in for the host platform: an operation started from a page (source of the operation events).
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {
    private final String operateKey;
    private final LocaleString operateName;
    private final String entityId;

    public FormOperate(String operateKey, LocaleString operateName, String entityId) {
        this.operateKey = operateKey;
        this.operateName = operateName;
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public String getEntityId() {
        return entityId;
    }
}
