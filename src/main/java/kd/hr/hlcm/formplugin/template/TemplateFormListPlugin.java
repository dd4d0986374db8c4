/*
 * Drives the contract template list. It widens the list query so that one fixed preset template is
 * listed when the control strategy filter is "5", and it blocks toolbar actions on preset
 * templates. It also opens the common-variable list for the tbltpval operation, removes keyword
 * mappings for templates that were deleted, and opens a template in view mode from its number
 * link. The preset check runs per row through ContractTplService.checkTplIsPreData and only for
 * Long primary keys.
 */
package kd.hr.hlcm.formplugin.template;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.business.service.ContractTplService;

/**
 * 合同模板的列表插件逻辑。
 */
public class TemplateFormListPlugin extends HRDataBaseList {

	/**
	 * Toolbar item keys that are refused when any selected row is a preset template; they are
	 * lowercase to match the lowercased item key.
	 */
	private static final Set<String> PRE_DATA_ITEM_KEYS;
	/**
	 * Form id of the common-variable list opened for tbltpval.
	 */
	private static final String PAGE_COMMON_VARIABLE = "hrcs_commonvariable";

	static {
		PRE_DATA_ITEM_KEYS = new HashSet<>(16);
		// 需要校验预置数据的按钮
		PRE_DATA_ITEM_KEYS.add("bar_individuation");
		PRE_DATA_ITEM_KEYS.add("bdctrlchange");
		PRE_DATA_ITEM_KEYS.add("orgpermchange");
		PRE_DATA_ITEM_KEYS.add("tblassign");
		PRE_DATA_ITEM_KEYS.add("btn_bd_unassign");
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		List<QFilter> filters = e.getQFilters();
		// Fixed id of the row that buildPreDataFilter adds to the query.
		QFilter billFilter = new QFilter("id","=",1555680070209637376L);
		// With no filters the query is left as is, and the fixed row is not added.
		if(!CollectionUtils.isEmpty(filters)){
			//设置预置数据查询
			buildPreDataFilter(filters, billFilter);
		}
	}

	/**
	 * 设置预置数据查询条件
	 * 控制策略为5时，同时查询预置数据
	 */
	private void buildPreDataFilter(List<QFilter> filters,QFilter billFilter){
		for (QFilter filter : filters) {
			// The value must be the string "5" to match; each matching filter becomes ctrlstrategy
			// = 5 OR id = the fixed id, changed in place inside the event's list.
			if ("ctrlstrategy".equals(filter.getProperty())&&"5".equals(filter.getValue())) {
				filter.or(billFilter);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate)args.getSource();
		String operKey = operate.getOperateKey();

		if ("tbltpval".equals(operKey)) {
			ListShowParameter listShowParameter = new ListShowParameter();
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
            Map<String, Object> originalCustParams = this.getView().getFormShowParameter().getCustomParams();
            // This list's own custom params are copied first, so the keys set below override any
            // of the same name.
            params.putAll(originalCustParams);

            params.put("formnumber", "hlcm_contracttemplate");
            HashMap<String, String> mainEntity = new HashMap<>();
            // mappingEntity maps the application entity to its localized display name for the
            // variable list.
            mainEntity.put("hlcm_contractapplybase", ResManager.loadKDString("签署申请单", "TemplateFormPlugin_19", "hr-hlcm-formplugin"));
            params.put("mappingEntity", mainEntity);

            listShowParameter.setCustomParams(params);
            listShowParameter.setBillFormId(PAGE_COMMON_VARIABLE);
            // The page id is this page's id hash plus the form id, so every click from this page
            // gives the same id.
            listShowParameter.setPageId(this.getView().getPageId().hashCode() + PAGE_COMMON_VARIABLE);
            listShowParameter.setCustomParam("ServiceAppId", "hrcs");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

            this.getView().showForm(listShowParameter);
		}
	}

	public void beforeItemClick(BeforeItemClickEvent evt) {
		// A click that an earlier handler already cancelled is left alone.
		if (!evt.isCancel()) {
			// Lowercased so that it matches the lowercase keys in PRE_DATA_ITEM_KEYS.
			String itemKey = evt.getItemKey().toLowerCase();
			ListView listView = (ListView) this.getView();
			// A one-row delete gets its own message; a multi-row delete names the first preset row.
			if ("tbldel".equals(itemKey)) {
				if (checkIsDelPreData(evt, listView)) {
					return;
				}
			}

			// "tbldel" is not in PRE_DATA_ITEM_KEYS, so a non-preset delete ends here.
			if (PRE_DATA_ITEM_KEYS.contains(itemKey)) {
				this.checkSelRows(evt, listView);
			}
		}
	}

	private boolean checkIsDelPreData(BeforeItemClickEvent evt, ListView listView) {
		ListSelectedRowCollection seldRows = listView.getSelectedRows();
		// Zero selected rows also take the multi-row branch, where checkPreData finds nothing and
		// the delete proceeds.
		if (seldRows.size() == 1) {
			Object primaryKeyValue = listView.getSelectedRows().get(0).getPrimaryKeyValue();
			if (primaryKeyValue instanceof Long) {
				Long pkId = (Long)primaryKeyValue;
				if (ContractTplService.checkTplIsPreData(pkId)) {
					this.getView().showTipNotification(
						ResManager.loadKDString("系统预置的合同模板数据，不允许执行该操作。", "TemplateFormPlugin_15", "hr-hlcm-formplugin"));
					evt.setCancel(true);
					return true;
				}
			}
		} else if (this.checkPreData(seldRows)) {
			evt.setCancel(true);
			return true;
		}
		return false;
	}

	private void checkSelRows(BeforeItemClickEvent evt, ListView listView) {
		ListSelectedRowCollection seldRows = listView.getSelectedRows();
		if (seldRows != null && seldRows.size() > 0) {
			if (this.checkPreData(seldRows)) {
				evt.setCancel(true);
			}
		}
	}

	private boolean checkPreData(ListSelectedRowCollection seldRows) {
		// Stops at the first preset row. Example: with T1 (normal) and T2 (preset) selected, the
		// message names T2's number and the click is cancelled.
		for (ListSelectedRow selRow : seldRows) {
			Object primaryKeyValue = selRow.getPrimaryKeyValue();
			if (primaryKeyValue instanceof Long) {
				Long pkId = (Long)primaryKeyValue;
				if (ContractTplService.checkTplIsPreData(pkId)) {
					this.getView()
						.showTipNotification(String.format(
							ResManager.loadKDString("“%s”为系统预置的合同模板数据，不允许执行该操作。", "TemplateFormPlugin_14", "hr-hlcm-formplugin"),
							selRow.getNumber()));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// After a delete, only the rows reported as successful lose their keyword mapping; each id
		// goes through toString and Long.parseLong, so it must be numeric.
		if (HRStringUtils.equals(args.getOperateKey(), "delete")) {
			List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
			successPkIds.forEach(successPkId -> IHRCSKeywordMappingService.getInstance().deleteKeyMapping(Long.parseLong(successPkId.toString())));
		}
	}

	/**
	 * 超链接点击事件
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		// The default link action is cancelled for every field; only the number field opens
		// anything.
		args.setCancel(true);
		if ("number".equals(args.getFieldName())) {
			BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
			Object pkId = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
			BillList billList = (BillList)hyperLinkClickEvent.getSource();
			String formId = billList.getBillFormId();
			BillShowParameter parameter = new BillShowParameter();
			parameter.setPkId(pkId);
			parameter.setStatus(OperationStatus.VIEW);
			parameter.setBillStatus(BillOperationStatus.VIEW);
			parameter.setFormId(formId);
			// The page id is this page's id with the primary key appended, giving one id per
			// template opened from this list.
			parameter.setPageId(this.getView().getPageId() + pkId);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
		}
	}
}
