/*
 * Forwards the removal of a template's keyword mappings to the hrcs app's
 * IHRCSKeywordMappingService through a remote HR service call, passing only the template id.
 */
package kd.hr.hlcm.business.domian.service.hrcs;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 合同模板关键字映射服务实现
 */
public class HRCSKeywordMappingServiceImpl implements IHRCSKeywordMappingService {

    static final HRCSKeywordMappingServiceImpl INSTANCE = new HRCSKeywordMappingServiceImpl();

    @Override
    public void deleteKeyMapping(Long templateId) {
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSKeywordMappingService", "deleteKeyMapping", templateId);
    }
}
