package kd.hr.hlcm.business.domian.service.hspm;

import java.util.Map;

/**
 * 人事档案服务
 */
public interface IHSPMFileService {

    static IHSPMFileService getInstance() {
        return HSPMFileServiceImpl.INSTANCE;
    }

    /**
     * Card data of a personnel file (employee_id, depemp_id, cmpemp_id, person_id); empty when unknown.
     */
    Map<String, Object> getCardFieldByErManFileId(Long erManFileId);
}
