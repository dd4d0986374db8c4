package kd.hr.hlcm.business.domian.service.hrcs;

/**
 * 合同模板关键字映射服务
 */
public interface IHRCSKeywordMappingService {

    static IHRCSKeywordMappingService getInstance() {
        return HRCSKeywordMappingServiceImpl.INSTANCE;
    }

    /**
     * Removes the keyword mappings of a deleted template.
     */
    void deleteKeyMapping(Long templateId);
}
