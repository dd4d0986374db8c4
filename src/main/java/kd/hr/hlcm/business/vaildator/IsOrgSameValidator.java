package kd.hr.hlcm.business.vaildator;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 校验所选人员的组织与单据一致
 */
public class IsOrgSameValidator implements Function<DynamicObject, String> {

    /** The HR organisation of the personnel file must be the organisation of the bill, when both are known. */
    @Override
    public String apply(DynamicObject signObj) {
        long billOrgId = signObj.getLong("org.id");
        long fileOrgId = signObj.getLong("ermanfile.org.id");
        if (billOrgId == 0 || fileOrgId == 0 || billOrgId == fileOrgId) {
            return null;
        }
        return ResManager.loadKDString("所选人员的人事管理组织与单据的组织不一致，请重新选择。", "IsOrgSameValidator_0",
                "hr-hlcm-business");
    }
}
