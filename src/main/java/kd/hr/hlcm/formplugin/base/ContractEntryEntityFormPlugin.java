/*
 * Form plugin for contract bills whose "entryentity" grid holds contract lines, each tied to a
 * contract template. It keeps each row's attachment file name, contract type category, contract
 * type, history template and remark in step with the chosen template. It also fills defaults on
 * added rows depending on which bill it runs in, and shows the operation column's items only for
 * rows that have both a template and a file name. Every handler except afterAddRow first checks
 * that the grid exists and does nothing otherwise. In VIEW status, the history template fields are
 * shown, and attachments are looked up by history template instead of by current template.
 */
package kd.hr.hlcm.formplugin.base;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.ContractDurationCalculateEntryHelper;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;

/**
 * @Description 合同明细单据插件基类
 */
public class ContractEntryEntityFormPlugin extends HRDataBaseEdit {

	private static final Log LOGGER = LogFactory.getLog(ContractEntryEntityFormPlugin.class);

	/**
	 * Key of the operation column whose items the package-data listener shows or hides.
	 */
	private static final String OPERATION_COLUMN_AP = "operationcolumnap";

	/**
	 * Fields of the current template, shown in any status other than VIEW.
	 */
	private static final String[] SIGN_TEMPLATE_CUR = { "contracttemplate", "contempnumber", "contemptype",
			"signwaytemp", "econfig" };

	/**
	 * History counterparts of SIGN_TEMPLATE_CUR, shown only in VIEW, so that each view shows one
	 * of the two sets.
	 */
	private static final String[] SIGN_TEMPLATE_HIS = { "texthis", "contempnumberhis", "contemptypehis",
			"signwaytemphis", "econfighis" };

	@Override
	public void initialize() {
		// Without the grid the super initialize is skipped too, not only the listener.
		if (!hasEntryGrid()) {
			return;
		}
		super.initialize();
		EntryGrid entryGrid = this.getControl("entryentity");
		// Runs as each grid cell is packaged for display, but only cells of the operation column
		// are altered.
		entryGrid.addPackageDataListener(pkEvent -> {
			DynamicObject rowData = pkEvent.getRowData();
			Object contractTemplate = rowData.get("contracttemplate");
			boolean isOperationColumn = pkEvent.getSource() instanceof OperationColumn
					&& OPERATION_COLUMN_AP.equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey());
			// For a row with a template, the items are visible only when attachmentfield1 holds a
			// name, which beforeBindData and propertyChanged keep filled. A row without a template
			// has every item hidden.
			if (isOperationColumn && !HRObjectUtils.isEmpty(contractTemplate)) {
				String fileName = rowData.getString("attachmentfield1");
				LOGGER.info("Entry attachmentfield1 is:{}", fileName);
				List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
				for (OperationColItem operationColItem : operationColItems) {
					operationColItem.setVisible(HRStringUtils.isNotEmpty(fileName));
				}
			}
			if (isOperationColumn && HRObjectUtils.isEmpty(contractTemplate)) {
				List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
				for (OperationColItem operationColItem : operationColItems) {
					operationColItem.setVisible(Boolean.FALSE);
				}
			}
		});
	}

	@Override
	public void beforeBindData(EventObject e) {
		if (!hasEntryGrid()) {
			return;
		}
		super.beforeBindData(e);
		// 如果是查看界面
		OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
		// VIEW shows the history template fields. Any other status, such as add or edit, shows the
		// current ones.
		if (operationStatus == OperationStatus.VIEW) {
			this.getView().setVisible(Boolean.FALSE, SIGN_TEMPLATE_CUR);
			this.getView().setVisible(Boolean.TRUE, SIGN_TEMPLATE_HIS);
		} else {
			this.getView().setVisible(Boolean.TRUE, SIGN_TEMPLATE_CUR);
			this.getView().setVisible(Boolean.FALSE, SIGN_TEMPLATE_HIS);
		}
		// 处理附件文件名为空的情况 并将附件类型 类别信息保存到实体中字段方便列筛选
		IDataModel dataModel = this.getModel();
		DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
		// Recomputes the file name and category for every existing row on each bind, so stored
		// values follow the row's template and attachment at that moment.
		for (int index = 0; index < entryEntities.size(); index++) {
			DynamicObject entryEntity = entryEntities.get(index);
			String fileName = getFileName(entryEntity);
			this.getModel().setValue("attachmentfield1", fileName, index);
			// 合同类别
			String contractTypeCateName = getContractTypeCatName(entryEntity);
			this.getModel().setValue("contracttypecat", contractTypeCateName, index);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		if (!hasEntryGrid()) {
			return;
		}
		super.propertyChanged(args);
		// 存储变更的属性 名称
		String propertyName = args.getProperty().getName();
		// 处理具体的变更的属性
		ChangeData[] changeDataArr = args.getChangeSet();
		// Only the first change in the set is read. The duration helper runs for every property
		// change before the switch and receives the property name.
		DynamicObject dataEntity = changeDataArr[0].getDataEntity();

		new ContractDurationCalculateEntryHelper(getModel()).calcContractDurationRelatedFields(dataEntity,propertyName);
		switch (propertyName) {
		case "contracttemplate":
			// 获取变更的行索引
			int rowIndex = changeDataArr[0].getRowIndex();
			DynamicObject entryEntity = changeDataArr[0].getDataEntity();
			DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
			IDataModel dataModel = getModel();
			// Clearing the template empties every derived field of the row, including the history
			// template, and skips the rest of the case.
			if (HRObjectUtils.isEmpty(contractTemplate)) {
				dataModel.setValue("attachmentfield1", null, rowIndex);
				dataModel.setValue("remark", null, rowIndex);
				// 合同类别
				dataModel.setValue("contracttypecat", null, rowIndex);
				// 合同类型
				dataModel.setValue("entrycontracttype", null, rowIndex);
				dataModel.setValue("texthis", null, rowIndex);
				break;
			}
			// Remark is reset on any template change, not only when the template is cleared.
			dataModel.setValue("remark", null, rowIndex);
			String fileName = null;
			// 如果选择的模板不为空 通过模板获取 附件名称信息
			if (!HRObjectUtils.isEmpty(contractTemplate)) {
				// The history template field is set to the template's vid. In VIEW status
				// getAttachment reads that field to pick the history attachment.
				long vid = contractTemplate.getLong("vid");
				dataModel.setValue("texthis", vid, rowIndex);
				fileName = getFileName(entryEntity);
			}
			dataModel.setValue("attachmentfield1", fileName, rowIndex);
			// 合同类别
			String contractTypeCateName = getContractTypeCatName(entryEntity);
			getModel().setValue("contracttypecat", contractTypeCateName, rowIndex);

			// Safe to dereference, as the empty-template case returned earlier.
			dataModel.setValue("entrycontracttype", contractTemplate.getDynamicObject("contracttype"), rowIndex);
			String entityIdStr = this.getView().getEntityId();
			// Only new, renew and change bills default an empty entry start date to the header
			// startdate. An existing start date is kept.
			if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
					|| "hlcm_contractapplychange".equals(entityIdStr)) {
				// 处理当起始日期为空的时候，处理设置默认值
				Date entryStartdate = entryEntity.getDate("entrystartdate");
				if (HRObjectUtils.isEmpty(entryStartdate)) {
					getModel().setValue("entrystartdate", getModel().getValue("startdate"), rowIndex);
				}
			}
			break;
		case "entrystartdate":
			// Start and end date changes both go to the same helper with the changed row.
			ContractSignUtils.setEntryStartDateAndEndDateInfo(getView(), dataEntity);
			break;
		case "entryenddate":
			ContractSignUtils.setEntryStartDateAndEndDateInfo(getView(), dataEntity);
			break;
		case "entryperiodtype":
			ContractSignUtils.updateEntryEndDateControlMustByPeriodType(this.getView(), dataEntity, args.getChangeSet()[0].getRowIndex(), true);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		// Rows added to any other entry are ignored.
		if (!HRStringUtils.equals(e.getEntryProp().getName(), "entryentity")) {
			return;
		}
		String entityIdStr = this.getView().getEntityId();
		IDataModel dataModel = this.getModel();
		for (RowDataEntity row : e.getRowDataEntities()) {
			int rowIndex = row.getRowIndex();
			// On a cancel bill each new row starts the day after the header cancel date, or keeps
			// its own start date when no cancel date is set.
			if ("hlcm_contractapplycancel".equals(getView().getEntityId())) {
				Date cancelDate = dataModel.getDataEntity().getDate("canceldate");
				if (cancelDate != null) {
					Date entrystartdate = HRDateTimeUtils.addDay(cancelDate, 1);
					dataModel.setValue("entrystartdate", entrystartdate, rowIndex);
				}
				// 新增行的期限类型
				DynamicObject entryperiodtype = row.getDataEntity().getDynamicObject("entryperiodtype");
				// For the non-fixed period type, the period unit is set to 0 and the end date,
				// period unit and period cells of that row are disabled.
				if (entryperiodtype != null &&
						entryperiodtype.getLong("id") == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
					// 期限类型为非固定期限时 期限单位置为0 结束日期、期限单位、期限设置不可编辑
					dataModel.setValue("entryperiodunit", 0,rowIndex);
					this.getView().setEnable(false, rowIndex,"entryenddate");
					this.getView().setEnable(false, rowIndex,"entryperiodunit");
					this.getView().setEnable(false, rowIndex,"entryperiod");
				}
				ContractSignUtils.setOtherProtocolNumberForEntity(getView(),rowIndex);
			} else if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
					|| "hlcm_contractapplychange".equals(entityIdStr)) {
				// New, renew and change bills copy the header startdate into each added row. Other
				// bill types get only the operator and time below.
				dataModel.setValue("entrystartdate", getModel().getValue("startdate"), rowIndex);
				ContractSignUtils.setOtherProtocolNumberForEntity(getView(),rowIndex);
			}
			// 新增操作人默认当前人
			dataModel.setValue("opperson", RequestContext.get().getCurrUserId(), rowIndex);
			// 新增操作时间当前时间
			dataModel.setValue("opdate", new Date(), rowIndex);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		if (!hasEntryGrid()) {
			return;
		}
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Any other operation key only logs a warning.
		if (HRStringUtils.equals(operateKey, "contractdownload")) {
			ContractTplService.contractdownload(this.getView(), this.getModel());
		} else if (HRStringUtils.equals(operateKey, "contractpreview")) {
			ContractTplService.contractpreview(this.getView(), this.getModel());
		} else {
			LOGGER.warn("operateKey|{}", operateKey);
		}
	}

	private String getFileName(DynamicObject entryEntity) {
		DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
		if (HRObjectUtils.isEmpty(contractTemplate)) {
			LOGGER.info("contractTemplate is empty");
			return null;
		}
		// 从文件服务获取加了签名印章的文件路径，优先级高于模板构成
		String signDocUrl = entryEntity.getString("presigndocurl");
		String attachmentName;
		if (HRStringUtils.isEmpty(signDocUrl)) {
			DynamicObject attachment = getAttachment(entryEntity);
			// No attachment record for the template means there is no file name, and null is
			// returned.
			if (Objects.isNull(attachment)){
				return null;
			}
			attachmentName = attachment.getString("fattachmentname");
		} else {
			LOGGER.info("signDocUrl:{}", signDocUrl);
			signDocUrl = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(signDocUrl);
			attachmentName = signDocUrl.substring(signDocUrl.lastIndexOf('/') + 1);
		}
		return attachmentName;
	}

	/**
	 * @Description 获取合同类别名称
	 *
	 */
	private String getContractTypeCatName(DynamicObject entryEntity) {
		DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
		if (HRObjectUtils.isEmpty(contractTemplate)) {
			LOGGER.info("contractTemplate is empty");
			return null;
		}
		// A contract type id of 0 means the template has no contract type, so no category is
		// looked up.
		long contractTypeId = contractTemplate.getLong("contracttype.id");
		if (contractTypeId == 0) {
			return null;
		}
		// 查询合同分组名称
		DynamicObject contractTypeDy = HLCMCommonRepository.queryDynamicObjectByPk("hbss_contracttypes", "group.name",
				contractTypeId);
		return contractTypeDy.getString("group.name");
	}

	/**
	 * 查询合同模板的附件
	 *
	 * @param entryEntity
	 * @return dynamicObject
	 */
	private DynamicObject getAttachment(DynamicObject entryEntity) {
		DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
		DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
		// 查看状态取历史模板文件 非查看状态取当前模板文件
		boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
		// In VIEW status the filter is on the history template bill type with the texthis key, or
		// "0" when texthis is empty. Otherwise the current template's key is used.
		QFilter[] filters = isView ? new QFilter[]{
				new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
				new QFilter("finterid", "=", String.valueOf(Optional.ofNullable(contractTemplateHis)
						.map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))} :
				new QFilter[]{
						new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
						new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};
		DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid",
				"fattachmentname"), filters);
		if (attachments == null || attachments.length == 0) {
			LOGGER.info("attachments is empty");
			return null;
		}
		// When several attachments match, only the first is used.
		return attachments[0];
	}

	private boolean hasEntryGrid() {
		// getControl yields null when the form has no such grid, and every guarded handler relies
		// on that to stay inactive.
		EntryGrid entryGrid = this.getControl("entryentity");
		return Objects.nonNull(entryGrid);
	}
}
