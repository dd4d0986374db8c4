package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * Contract application opened from the HR workbench: the workbench passes the custom parameter
 * "skip" = true together with the person it was started for.
 */
public final class WorkBenchHelper {

    private static final String SKIP = "skip";

    /** True when the form was opened from the workbench (custom parameter "skip" is true). */
    public static boolean isWorkBenchSkip(IFormView view) {
        Object skip = view.getFormShowParameter().getCustomParam(SKIP);
        return skip != null && Boolean.parseBoolean(skip.toString());
    }

    /**
     * Pre-fills {@code ermanfile} with the personnel file of the parameter "ermanfileid", without change events:
     * the caller fills the person data itself.
     */
    public static void fillErmanFile(IFormView view) {
        Object erManFileId = view.getFormShowParameter().getCustomParam("ermanfileid");
        DynamicObject erManFile = CommonRepository.queryDynamicObjectByPk("hspm_ermanfile", null, erManFileId);
        view.getModel().beginInit();
        view.getModel().setValue("ermanfile", erManFile);
        view.getModel().endInit();
    }

    /** Sets the form title of workbench mode. */
    public static void setFormTitle(IFormView view) {
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(view.getEntityId());
        view.setFormTitle(new LocaleString(ResManager.loadKDString("%s合同申请", "WorkBenchHelper_0",
            "hr-hlcm-formplugin", BusinessTypeEnum.getValueByKey(businessType))));
    }

    /** Locks the fields the workbench fixed. */
    public static void setEnable(IFormView view) {
        view.setEnable(Boolean.FALSE, "ermanfile");
    }
}
