// Plain stand-in for the host platform: calls to services of other HR applications, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import host.Json;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {
    /** "app.service.method" -> implementation; later services are added here. */
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrpi.IHRPIPersonService.listPersonAttachs", args -> attachs("person", args));
        SERVICES.put("hrpi.IHRPIEmployeeService.listEmployeeAttachs", args -> attachs("employee", args));
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        Function<Object[], Object> service = SERVICES.get(appId + "." + serviceName + "." + methodName);
        if (service == null) {
            throw new UnsupportedOperationException("HRMServiceHelper.invokeHRMPService " + appId + "/" + serviceName
                    + "/" + methodName);
        }
        return service.apply(args);
    }

    /** args = {owner id, attachment entity}: the records of that entity whose owner field is the id, as maps. */
    private static List<Map<String, Object>> attachs(String ownerField, Object[] args) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (args[0] != null) {
            for (DynamicObject record : Store.get().query((String) args[1], new QFilter(ownerField, "=", args[0]))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) Json.toJson(record);
                result.add(map);
            }
        }
        return result;
    }
}
