package kd.hr.hlcm.business.domian.service.hrcs;

/**
 * 合同模板关键字映射服务实现
 */
public class HRCSKeywordMappingServiceImpl implements IHRCSKeywordMappingService {

    static final HRCSKeywordMappingServiceImpl INSTANCE = new HRCSKeywordMappingServiceImpl();

    @Override
    public void deleteKeyMapping(Long templateId) {
        throw new UnsupportedOperationException("HRCSKeywordMappingServiceImpl.deleteKeyMapping");
    }
}
