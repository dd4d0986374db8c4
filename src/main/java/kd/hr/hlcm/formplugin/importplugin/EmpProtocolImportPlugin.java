/*
 * Supplies the employee protocol rules for the shared signing import. Its eligibility hook returns
 * an empty string when the employee passes and a joined localized message otherwise. The
 * employment stage must be EMPING. On the new and relieve protocol pages, the employee must also
 * have exactly one labor relation class, and it must be internship, labor service, re-employment
 * or outer class. The base data and virtual field hooks do nothing here.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;

/**
 * 导入员工事务性协议
 */
public class EmpProtocolImportPlugin extends SignImportBasePlugin {
	private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);

	@Override
	protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
		StringBuilder stringBuilder = new StringBuilder();
		LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},labrelStatusPrdId{},laborRelTypeClsId:{}",
				posTypeId,labrelStatusPrdId,laborRelTypeClsId);
		// Unlike the contract import, position type is not checked here; a null stage id fails.
		if(!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)){
			stringBuilder.append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；","EmpProtocolImportPlugin_1","hr-hlcm-formplugin",new Object[0]));
		}
		List<Long> allowedLabRelTypeIds = Lists.newArrayList(LabRelTypeEnum.INTERNSHIP.getCombKey(),LabRelTypeEnum.LABORSERVICE.getCombKey(),LabRelTypeEnum.REEMPLOYMENT.getCombKey(),
				LabRelTypeEnum.OUTERCLASS.getCombKey());
		String entityId = getView().getEntityId();
		if("hlcm_empprotocolnew".equals(entityId) || "hlcm_empprotocolrelieve".equals(entityId)){
			// With several class ids, the names of all of them are joined with a full-width comma
			// into one message.
			if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
				String labRelTypeNames = laborRelTypeClsId.stream().map(id -> LabRelTypeEnum.getValueByKey(id)).collect(Collectors.joining("，"));
				stringBuilder.append(ResManager.loadKDString("导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“%s”，不符合数据规范，请修改。",
						"EmpProtocolImportPlugin_3", "hr-hlcm-formplugin", new Object[]{labRelTypeNames}));
			} else if (CollectionUtils.isEmpty(laborRelTypeClsId) || !allowedLabRelTypeIds.contains(laborRelTypeClsId.get(0))) {
				// The placeholder is filled by String.format with Locale.ROOT; an empty list fills
				// it with an empty string.
				stringBuilder.append(String.format(Locale.ROOT,ResManager.loadKDString("该员工的用工关系类型为“%s”，所属用工类型分类不是实习类/劳务类/返聘类/外部类，请修改员工的所属岗位、标准岗位、职位或部门。",
						"EmpProtocolImportPlugin_2","hr-hlcm-formplugin",new Object[0]),
						CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0))));
			}else {
				//校验通过
				LOGGER.warn("laborRelTypeClsId|{}",laborRelTypeClsId);
			}
		}
		return stringBuilder.toString();
	}

	@Override
	protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
		// 空实现
	}

	/**
	 * Returns a new empty map, so no base data is preloaded for protocol rows.
	 */
	@Override
	protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String entityTypeId) {
		// 空实现
		return Maps.newHashMap();
	}
}
