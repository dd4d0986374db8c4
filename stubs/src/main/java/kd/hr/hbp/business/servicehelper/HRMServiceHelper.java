// Plain stand-in for the host platform: calls to services of other HR applications, answered from the store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import host.ESignService;
import host.Json;
import host.SlaService;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {
    /** "app.service.method" -> implementation; later services are added here. */
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrcs.IHRCSKeywordMappingService.deleteKeyMapping", HRMServiceHelper::deleteKeyMapping);
        SERVICES.put("hrpi.IHRPIPersonService.listPersonAttachs", args -> attachs("person", args));
        SERVICES.put("hrpi.IHRPIEmployeeService.listEmployeeAttachs", args -> attachs("employee", args));
        SERVICES.put("hrcs.IHRCSSignService.authStatus", ESignService::authStatus);
        SERVICES.put("hrcs.IHRCSSignService.signStatus", ESignService::signStatus);
        SERVICES.put("hrcs.IHRCSSignService.getHandSignUrl", ESignService::getHandSignUrl);
        SERVICES.put("hrcs.IHRCSSignService.batchSign", ESignService::batchSign);
        SERVICES.put("hom.IHireStartStatusService.syncSignStatus", HRMServiceHelper::syncSignStatus);
        SERVICES.put("hssc.IHSSCSLAService.getSLATimeInfo", SlaService::getSLATimeInfo);
    }

    /** args = {template id}: deletes the keyword mappings ("hrcs_keywordmapping") of that contract template. */
    private static Object deleteKeyMapping(Object[] args) {
        for (DynamicObject mapping : Store.get().query("hrcs_keywordmapping", new QFilter("template", "=", args[0]))) {
            Store.get().delete("hrcs_keywordmapping", mapping.getPkValue());
        }
        return null;
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        Function<Object[], Object> service = SERVICES.get(appId + "." + serviceName + "." + methodName);
        if (service == null) {
            throw new UnsupportedOperationException("HRMServiceHelper.invokeHRMPService " + appId + "/" + serviceName
                    + "/" + methodName);
        }
        return service.apply(args);
    }

    /** args = {person id, sign handle status}: the hire person records ("hom_hireperson") of the person take it as signstatus. */
    private static Object syncSignStatus(Object[] args) {
        for (DynamicObject hire : Store.get().query("hom_hireperson", new QFilter("person", "=", args[0]))) {
            hire.set("signstatus", args[1]);
            Store.get().save("hom_hireperson", hire);
        }
        return null;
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
