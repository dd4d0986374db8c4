package kd.hr.hlcm.business.domian.service.hspm;

import java.util.Map;

/**
 * 人事档案服务实现
 */
public class HSPMFileServiceImpl implements IHSPMFileService {

    static final HSPMFileServiceImpl INSTANCE = new HSPMFileServiceImpl();

    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileId) {
        throw new UnsupportedOperationException("HSPMFileServiceImpl.getCardFieldByErManFileId");
    }
}
