package kd.hr.hlcm.business.domian.service.hbpm;

/**
 * 组织、岗位、职位历史版本服务。Each method gives the history version value written into a *his field.
 */
public interface IHbpmService {

    static IHbpmService getInstance() {
        return HbpmServiceImpl.INSTANCE;
    }

    Object getAdminOrgHis(Long adminOrgId);

    Object getPosHis(Long positionId);

    Object getStdPosHis(Long stdPositionId);

    Object getJobHis(Long jobId);
}
