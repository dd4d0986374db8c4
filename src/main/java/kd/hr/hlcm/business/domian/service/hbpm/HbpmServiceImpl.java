package kd.hr.hlcm.business.domian.service.hbpm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 组织、岗位、职位历史版本服务实现
 */
public class HbpmServiceImpl implements IHbpmService {

    static final HbpmServiceImpl INSTANCE = new HbpmServiceImpl();

    @Override
    public Object getAdminOrgHis(Long adminOrgId) {
        return currentVersion("haos_adminorg", adminOrgId);
    }

    @Override
    public Object getPosHis(Long positionId) {
        return currentVersion("hbpm_position", positionId);
    }

    @Override
    public Object getStdPosHis(Long stdPositionId) {
        return currentVersion("hbpm_stdposition", stdPositionId);
    }

    @Override
    public Object getJobHis(Long jobId) {
        return currentVersion("hbjm_job", jobId);
    }

    /** The id (vid) of the history version the record is now on; null when the record or its version is unknown. */
    private static Long currentVersion(String entity, Long id) {
        DynamicObject record = CommonRepository.queryDynamicObjectByPk(entity, "id,vid", id);
        long vid = record == null ? 0L : record.getLong("vid");
        return vid == 0L ? null : vid;
    }
}
