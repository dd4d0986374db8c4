package kd.hr.hlcm.business.vaildator;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 合同申请选人校验器工厂
 */
public final class ContractSignValidatorFactory {

    /** Cross type -> entity of the other application's bills, in the order the checks run. */
    private static final Map<CrossTypeEnum, String> CROSS_ENTITIES = new LinkedHashMap<>();

    /** Cross type -> page cache marker of a confirmed check (as ContractSignServiceHelper names them). */
    private static final Map<CrossTypeEnum, String> CROSS_MARKERS = new LinkedHashMap<>();

    static {
        CROSS_ENTITIES.put(CrossTypeEnum.QUITE, "hdm_quitapply");
        CROSS_ENTITIES.put(CrossTypeEnum.TRANSFER, "hdm_transferapply");
        CROSS_ENTITIES.put(CrossTypeEnum.RETIRE, "hdm_retireapply");
        CROSS_ENTITIES.put(CrossTypeEnum.EXIST_FUTURE, "hrpi_empposorgrel");
        CROSS_MARKERS.put(CrossTypeEnum.QUITE, "crossquiteactionId");
        CROSS_MARKERS.put(CrossTypeEnum.TRANSFER, "crosstransferactionId");
        CROSS_MARKERS.put(CrossTypeEnum.RETIRE, "crossretireactionId");
        CROSS_MARKERS.put(CrossTypeEnum.EXIST_FUTURE, "existfutureactionid");
    }

    /**
     * Hard checks when a person is chosen: no second unfinished application, of any form that shares the bill's
     * records, for the personnel file.
     */
    public static ValidatorHolder getManualValidatorHolder(DynamicObject bill) {
        ValidatorHolder holder = new ValidatorHolder(bill);
        holder.addValidator(signObj -> {
            String entity = signObj.getDataEntityType().getName();
            QFilter filter = new QFilter("ermanfile", "=", signObj.getLong("ermanfile.id"))
                    .and("handlestatus", "in", new String[]{HandleStatusEnum.TOSUBMIT.getCombKey(),
                        HandleStatusEnum.PROCESSIN.getCombKey()})
                    .and("id", "!=", signObj.getLong("id"));
            DynamicObject other = CommonRepository.queryOne(entity, "billno", new QFilter[]{filter});
            return other == null ? null : ResManager.loadKDString("该员工已有未完成的申请单%s，不能重复申请。",
                    "ContractSignValidatorFactory_0", "hr-hlcm-business", other.getString("billno"));
        });
        return holder;
    }

    /**
     * Weak-confirm (cross) checks still to run: a check whose marker is in the page cache is left out,
     * and the bill carries the crossaction of the check that is kept.
     */
    public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject bill, IPageCache pageCache) {
        ValidatorHolder holder = new ValidatorHolder(bill);
        for (Map.Entry<CrossTypeEnum, String> cross : CROSS_ENTITIES.entrySet()) {
            if (pageCache.get(CROSS_MARKERS.get(cross.getKey())) == null) {
                bill.set("crossaction", cross.getKey().getCode());
                holder.addValidator(signObj -> crossMessage(signObj, cross.getValue()));
                break;
            }
        }
        return holder;
    }

    /** A message when the employee has a bill of the entity that takes effect after today. */
    private static String crossMessage(DynamicObject signObj, String entity) {
        QFilter filter = new QFilter("employee", "=", signObj.getLong("ermanfile.employee.id"))
                .and("effectdate", ">", new Date());
        DynamicObject cross = CommonRepository.queryOne(entity, "effectdate,billno", new QFilter[]{filter});
        return cross == null ? null : ResManager.loadKDString("该员工存在%1$s生效的待处理业务（单号%2$s），是否继续？",
                "ContractSignValidatorFactory_1", "hr-hlcm-business", cross.getString("effectdate"),
                cross.getString("billno"));
    }
}
