package kd.hr.hlcm.business.domian.service.hbpm;

/**
 * 组织、岗位、职位历史版本服务实现
 */
public class HbpmServiceImpl implements IHbpmService {

    static final HbpmServiceImpl INSTANCE = new HbpmServiceImpl();

    @Override
    public Object getAdminOrgHis(Long adminOrgId) {
        throw new UnsupportedOperationException("HbpmServiceImpl.getAdminOrgHis");
    }

    @Override
    public Object getPosHis(Long positionId) {
        throw new UnsupportedOperationException("HbpmServiceImpl.getPosHis");
    }

    @Override
    public Object getStdPosHis(Long stdPositionId) {
        throw new UnsupportedOperationException("HbpmServiceImpl.getStdPosHis");
    }

    @Override
    public Object getJobHis(Long jobId) {
        throw new UnsupportedOperationException("HbpmServiceImpl.getJobHis");
    }
}
