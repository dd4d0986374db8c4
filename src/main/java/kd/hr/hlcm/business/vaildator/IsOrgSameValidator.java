package kd.hr.hlcm.business.vaildator;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验所选人员的组织与单据一致
 */
public class IsOrgSameValidator implements Function<DynamicObject, String> {

    @Override
    public String apply(DynamicObject signObj) {
        throw new UnsupportedOperationException("IsOrgSameValidator.apply");
    }
}
