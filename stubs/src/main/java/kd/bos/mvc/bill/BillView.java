// Plain stand-in for the host platform: the view of a bill, form or mobile page (recording in host.HostView).
package kd.bos.mvc.bill;

import com.alibaba.fastjson.JSONObject;

import host.HostView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

public class BillView extends HostView {
    public BillView(FormShowParameter parameter, String entityId, DynamicObject data, JSONObject form) {
        super(parameter, entityId, data, form);
    }
}
