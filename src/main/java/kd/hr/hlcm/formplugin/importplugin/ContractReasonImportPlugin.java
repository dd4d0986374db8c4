/*
 * Stops overwrite imports of contract reasons from changing an existing record's group, creating
 * organization or control strategy. For import type override or overridenew, it collects the row
 * numbers, loads the matching contract reasons in one query, and compares each row's three values
 * with the stored ones. A differing value cancels that row with a message. Rows whose number is
 * not found pass unchanged, and so do all rows of any other import type.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

public class ContractReasonImportPlugin extends AbstractFormPlugin {

	@Override
	public void initImportData(InitImportDataEventArgs evt) {
		Map<String, Object> option = evt.getOption();
		String optionCode = (String) option.get("importtype");
		// 覆盖不允许更新组织、原因类型、控制策略。
		if (HRStringUtils.equals(optionCode, "override") || HRStringUtils.equals(optionCode, "overridenew")) {
			List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
			// Duplicate numbers in the sheet collapse here, so each reason is queried only once.
			Set<String> nums = new HashSet<>(sourceDataList.size());
			for (Map<String, Object> map : sourceDataList) {
				String num = (String) map.get("number");
				nums.add(num);
			}
			// 捞出要导入的原因
			QFilter filter = new QFilter("number", "in", nums);
			DynamicObject[] dys = CommonRepository.query("hlcm_contractreason", "", new QFilter[] { filter });
			// 根据编号取出对象
			Map<String, DynamicObject> numToDy = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (oldValue,newValue)->newValue));
			for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
				Map<String, Object> map = sourceDataList.get(sourceDataIndex);
				String num = (String) map.get("number");
				// A missing organization or group object leaves the compared value empty, which
				// contrast treats as no change.
				String importCreateorg = "";
				JSONObject importOrgObj = (JSONObject) map.get("createorg");
				if (importOrgObj != null) {
					importCreateorg = importOrgObj.getString("number");
				}
				JSONObject importGroupObj = (JSONObject) map.get("group");
				String importGroup = "";
				if (importGroupObj != null) {
					importGroup = importGroupObj.getString("name");
				}
				String importCtrlstrategy = (String) map.get("ctrlstrategy");
				// Rows with no stored match skip the comparison entirely.
				DynamicObject dy = numToDy.get(num);
				if (dy != null) {
					String createorg =dy.getDynamicObject("createorg") != null
							? dy.getDynamicObject("createorg").getString("number") : "";
					String group = dy.getDynamicObject("group") != null ? dy.getDynamicObject("group").getString("name")
							: "";
					String ctrlstrategy = dy.getString("ctrlstrategy");
					// Checks run group, then organization, then strategy, and the first mismatch
					// moves to the next row, so a row gets at most one cancel message.
					if (contrast(evt, sourceDataIndex, importGroup, group)) {
						continue;
					}
					if (contrast(evt, sourceDataIndex, importCreateorg, createorg)) {
						continue;
					}
					if (contrast(evt, sourceDataIndex, importCtrlstrategy, ctrlstrategy)) {
						continue;
					}
				}
			}
		}
	}

	private boolean contrast(InitImportDataEventArgs evt, int sourceDataIndex, String importData,
			String dataBaseData) {
		// An empty imported value never counts as a change; a non-empty one must equal the stored
		// value, e.g. importing org A over stored org B cancels the row at its index.
		if (!HRStringUtils.isEmpty(importData) && !HRStringUtils.equals(importData, dataBaseData)) {
			evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("不允许更新创建组织、原因类型、控制策略的数据。", "ContractReasonImportPlugin_0",
					"hr-hlcm-formplugin", new Object[0]));
			return true;
		}
		return false;
	}
}
