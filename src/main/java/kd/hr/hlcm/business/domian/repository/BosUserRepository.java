package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 平台用户（bos_user）数据访问
 */
public final class BosUserRepository {

    /**
     * Id of the platform user whose number is the employee number; 0 when there is none.
     */
    public static Long getBosUserId(String empNumber) {
        if (HRStringUtils.isEmpty(empNumber)) {
            return 0L;
        }
        DynamicObject user = CommonRepository.queryOne("bos_user", "id",
                new QFilter[]{new QFilter("number", "=", empNumber)});
        return user == null ? 0L : user.getLong("id");
    }
}
