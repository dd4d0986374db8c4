/*
 * Runs the handle bill form for one signing application. When data is bound it builds the title
 * from the protocol and business type labels, fills the probation text, sets captions and panel
 * visibility by type and status, and for contract protocols writes each entry row's attachment
 * file name. An embedded bill list is filtered to rows whose signapply is this bill's key. Its
 * custom data provider works out the completion ratio, remaining days, the early-warning count and
 * status colours each time a page of rows is fetched. The operation column shows or hides its
 * items from the template and file name, the check-result form opens in a container, and download
 * and preview are passed to ContractTplService after their operations run.
 */
package kd.hr.hlcm.formplugin.handlebill;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.sharecenter.IShareService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.ActivityUtils;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.DateUtil;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.billapply.empprotocolapply.ContractProtocolBaseFormPlugin;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class HandleBillPlugin extends ContractProtocolBaseFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(HandleBillPlugin.class);

    /**
     * Names of the list-row properties that the data provider adds at run time (remaindays,
     * activitystage, activitystatus), and of the bill fields it writes back to the model
     * (completionschedule, earlywarnactivitynum).
     */
    private static final String FIELD_REMAINDAYS = "remaindays";
    private static final String FIELD_ACTIVITY_STAGE = "activitystage";
    private static final String FIELD_ACTIVITY_STATUS = "activitystatus";
    private static final String FIELD_COMPLETION_SCHEDULE = "completionschedule";
    private static final String FIELD_EARLY_WARN_ACTIVITY_NUM = "earlywarnactivitynum";
    private static final String LABEL_NEW_CONTRACT_INFO_TAG = "newcontractinfotag";
    /**
     * 标签-页签-修改/新增合同信息
     */
    private static final String LABEL_TAB_PAGE_AP1 = "tabpageap1";

    @Override
    public void initialize() {
        // If the form has no entryentity grid, the method returns before super.initialize(), so
        // the parent's initialization is skipped along with the listener below.
        if (!hasEntryGrid()) return;
        super.initialize();
        EntryGrid entryGrid = this.getControl("entryentity");
        // The listener runs for each packaged cell, but it only acts on the operation column whose
        // key is operationcolumnap.
        entryGrid.addPackageDataListener(pkEvent -> {
            //处理附件下载/预览按钮的显隐
            DynamicObject rowData = pkEvent.getRowData();
            Object contractTemplate = rowData.get("contracttemplate");
            boolean isOperationColumn = pkEvent.getSource() instanceof OperationColumn
                    && "operationcolumnap".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey());//操作列
            // When a template is chosen, every item is shown only if attachmentfield1 holds a
            // non-empty name. For contract protocols beforeBindData fills that field from
            // getFileName, so a template with no attachment and no pre-sign URL leaves the items
            // hidden.
            if (isOperationColumn && !HRObjectUtils.isEmpty(contractTemplate)) {
                String fileName = rowData.getString("attachmentfield1");
                LOGGER.info("Entry attachmentfield1 is:{}", fileName);
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(HRStringUtils.isNotEmpty(fileName));
                }
            }
            // This is the other half of the check above, so the two branches never both run. With
            // no template, every item is hidden whatever the file name is.
            if (isOperationColumn && HRObjectUtils.isEmpty(contractTemplate)) {
                //未选中合同模板则不显示预览和下载按钮
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    operationColItem.setVisible(false);
                }
            }
        });
    }

    private boolean hasEntryGrid() {
        EntryGrid entryGrid = this.getControl("entryentity");
        return Objects.nonNull(entryGrid);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Clicks on the lblcheckagain label are handled in click(), which opens the same check
        // form as the tab below.
        this.addClickListeners("lblcheckagain");
        Tab tabControl = this.getControl("tabap");
        tabControl.addTabSelectListener(tabSelectEvent -> {
            // Only selecting the tabpageap1 tab loads the check form into its pane. Other tab keys
            // are ignored.
            if (HRStringUtils.equals(tabSelectEvent.getTabKey(), LABEL_TAB_PAGE_AP1)) {
                showInContainerForm();
            }
        });
        BillList listControl = this.getControl("billlistap");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // renderBillList is also called from beforeBindData and from the refreshtable operation,
        // so the list filter and provider are set up again at each of those points.
        renderBillList(listControl, dataEntity);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String sourceKey = ((Control) evt.getSource()).getKey();
        if (HRStringUtils.equals("lblcheckagain", sourceKey)) {
            // 查看校验结果
            showInContainerForm();
        }
    }

    private void showInContainerForm() {
        // Opens hlcm_handlecheck inside the checkinfopane container rather than as a new window.
        // It passes this bill's primary key as signapplyid so the embedded form can load this
        // bill's results.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hlcm_handlecheck");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("checkinfopane");
        showParameter.setCustomParam("signapplyid", this.getModel().getDataEntity().getPkValue());
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject event) {
        // Releases the "modify" data lock held on this bill, keyed by the primary key string and
        // the entity name. It needs a non-null primary key, because toString is called on it.
        DataMutex dataMutex = MutexFactory.createDataMutex();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        dataMutex.release(dataEntity.getPkValue().toString(), dataEntity.getDataEntityType().getName(), "modify");
    }


    /**
     * Only renew and change bills are affected. CardInfoHelper fills their panel, and the
     * newcontractinfotag label text is set to match the type. Other business types leave the panel
     * and label as they are.
     */
    private void setDifBusinessTypePanelInfo() {
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType) ||
                HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            CardInfoHelper.getInstance().setHandleBillRenewOrChangePanelInfo(model, view, businessType);
            Label label = view.getControl(LABEL_NEW_CONTRACT_INFO_TAG);
            if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
                label.setText(ResManager.loadKDString("待续签合同信息", "HandleBillPlugin_9", "hr-hlcm-formplugin", new Object[0]));
            }
            if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
                label.setText(ResManager.loadKDString("待改签合同信息", "HandleBillPlugin_10", "hr-hlcm-formplugin", new Object[0]));
            }

        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        BillList listControl = this.getControl("billlistap");
        renderBillList(listControl, dataEntity);
        // The steps run in order: list filter, title, probation text, header card, captions,
        // renew/change panel, visibility, attachments, and then file names for contract entries.
        String billname = ResManager.loadKDString("办理单", "HandleBillPlugin_8", "hr-hlcm-formplugin", new Object[0]);
        // The caption is the protocol label followed by the business type label. So with protocol
        // label P, business label B and employee name N, the title is "PB办理单-N".
        String title = this.getCaption().concat(billname).concat("-").concat(dataEntity.getString("empname"));
        // intValue drops any fraction of the period. Period 3 with unit label U gives "3U". Period
        // 0 gives "-U", because the unit label is still appended.
        int probationPeriod = dataEntity.getBigDecimal("probationperiod").intValue();
        String probationUnit = ComboUtils.getComboOptionLocaleName(dataEntity, "probationunit");
        this.getModel().setValue("probationperiodunit", String.format(Locale.ROOT, "%s%s",
                probationPeriod == 0 ? "-" : String.valueOf(probationPeriod), probationUnit));
        this.getView().setFormTitle(new LocaleString(title));
        HeadCardUtil.showBillHeadView(this.getView(), dataEntity, "2");
        this.modifyLabel();
        this.setDifBusinessTypePanelInfo();
        this.setVisible();


        AttachmentUtils.bindAttachment(this.getView());
        // Runs only for contract protocol bills. File names are written by row index, so row i of
        // entryentity gets getFileName of entry i, and null when no name is found.
        if (ProtocolTypeEnum.CON.getCombKey().equals(dataEntity.getString("protocoltype"))) {
            DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                String fileName = getFileName(entryEntity);
                this.getModel().setValue("attachmentfield1", fileName, index);
            }
        }
    }

    /**
     * Resolves a display file name in this order: no template gives null; an empty presigndocurl
     * uses the template attachment's name; otherwise the URL's real path is used.
     */
    private String getFileName(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        String url = entryEntity.getString("presigndocurl");
        String fileName;
        if (HRStringUtils.isEmpty(url)) {
            DynamicObject attachment = getAttachment(entryEntity);
            if (Objects.isNull(attachment)) {
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            LOGGER.info("signDocUrl:{}", url);
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            // 47 is the code of '/', so this keeps the text after the last slash. A real path
            // ".../docs/a.pdf" gives "a.pdf". A path with no slash gives lastIndexOf -1, so the
            // whole string is returned.
            fileName = url.substring(url.lastIndexOf(47) + 1);
        }
        return fileName;
    }

    /**
     * In VIEW status it reads attachments of the template history record (texthis), so a viewed
     * bill shows the template version it used. In any other status it reads the current template's
     * attachments.
     */
    private DynamicObject getAttachment(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
        QFilter[] filters = isView ? new QFilter[]{
                new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
                new QFilter("finterid", "=", String.valueOf(Optional.ofNullable(contractTemplateHis)
                        .map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))
        } : new QFilter[]{
                new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"),
                filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        // When several attachments match, the first element returned by the query is used.
        return attachments[0];
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // refreshtable sets up the list filter and provider again, reloads the list and binds the
        // attachments again, all before the parent's beforeDoOperation runs.
        if (HRStringUtils.equals("refreshtable", operateKey)) {
            BillList listControl = this.getControl("billlistap");
            renderBillList(listControl, this.getModel().getDataEntity());
            listControl.refreshData();
            AttachmentUtils.bindAttachment(this.getView());
        }
        super.beforeDoOperation(args);
    }

    private void renderBillList(BillList listControl, DynamicObject dataEntity) {
        // Only list rows whose signapply equals this bill's primary key are shown.
        QFilter signApplyFilter = new QFilter("signapply", "=", dataEntity.getPkValue());
        listControl.getQueryFilterParameter().getQFilters().add(signApplyFilter);
        // Replaces the default data provider, so every page fetch, getData(start, limit), goes
        // through the computations below.
        listControl.addCreateListDataProviderListener(
                beforeCreateListDataProviderArgs ->
                        beforeCreateListDataProviderArgs.setListDataProvider(new ListDataProvider() {
                            @Override
                            public DynamicObjectCollection getData(int start, int limit) {
                                DynamicObjectCollection rows = super.getData(start, limit);
                                // Counts only the rows on the fetched page whose task status is
                                // COMPLETED. 2 completed out of 5 rows gives "2/5". An empty page
                                // gives "0/0", which is written before the early return.
                                long completionSchedule =
                                        rows.stream().filter(row ->
                                                HRStringUtils.equals(row.getString("activityins.taskstatus"),
                                                        ActivityTaskStatusEnum.COMPLETED.getCombKey())).count();
                                HandleBillPlugin.this.getModel().setValue(FIELD_COMPLETION_SCHEDULE,
                                        String.format(Locale.ROOT, "%d/%d", completionSchedule, rows.size()));
                                // On an empty page the method returns before the early-warning
                                // count is set, so earlywarnactivitynum keeps its previous value.
                                if (rows.isEmpty()) return rows;
                                TextProp remainDaysProp = new TextProp();
                                remainDaysProp.setName(FIELD_REMAINDAYS);
                                ComboProp activityStageProp = new ComboProp();
                                activityStageProp.setName(FIELD_ACTIVITY_STAGE);
                                TextProp activityStatusProp = new TextProp();
                                activityStatusProp.setName(FIELD_ACTIVITY_STATUS);
                                // The three properties are added to the first row's entity type so
                                // that the later set calls with these names resolve on the rows.
                                DataEntityPropertyCollection properties =
                                        rows.get(0).getDataEntityType().getProperties();
                                properties.add(remainDaysProp);
                                properties.add(activityStageProp);
                                properties.add(activityStatusProp);
                                // An AtomicInteger is used because the lambda below cannot
                                // reassign a local int counter.
                                AtomicInteger earlyWarnActivityNum = new AtomicInteger(0);
                                // SLA information is fetched once for the whole page and looked up
                                // by each row's id. Rows with no entry fall back to their stored
                                // deadline.
                                Map<Long, SLATimeInfoDTO> slaMap = IShareService.getInstance().getSlaInfo(rows);
                                rows.forEach(row -> {
                                    // fseq is treated as 1-based, so fseq 1 styles grid row 0.
                                    int index = row.getInt("fseq") - 1;
                                    Date deadLine = row.getDate("deadline");
                                    String taskStatus = row.getString("activityins.taskstatus");
                                    SLATimeInfoDTO slaTimeInfoDTO = slaMap.get(row.getLong("id"));
                                    // With SLA data, the create time and deadline are overwritten
                                    // from SLA, and the SLA remaining days are shown. If the
                                    // deadline is null or the task is terminated or completed, "-"
                                    // is shown instead.
                                    if (slaTimeInfoDTO != null) {
                                        row.set("activityins.createtime", slaTimeInfoDTO.getCreateTime());
                                        deadLine = slaTimeInfoDTO.getLatestdFinishTime();
                                        row.set("deadline", deadLine);
                                        row.set("remaindays", !Objects.isNull(deadLine) && !Arrays.asList(
                                                ActivityTaskStatusEnum.TERMINATED.getCombKey(),
                                                ActivityTaskStatusEnum.COMPLETED.getCombKey())
                                                .contains(taskStatus) ? slaTimeInfoDTO.getRemainingDays() : "-");
                                    } else {
                                        // Without SLA data, remaining days are computed by
                                        // DateUtil.getDateDiff from now to the stored deadline.
                                        // The same null, terminated and completed cases give "-".
                                        if (!Objects.isNull(deadLine) &&
                                                !Arrays.asList(ActivityTaskStatusEnum.TERMINATED.getCombKey(),
                                                        ActivityTaskStatusEnum.COMPLETED.getCombKey()).contains(taskStatus)) {
                                            row.set("remaindays", DateUtil.getDateDiff(new Date(), deadLine));
                                        } else {
                                            row.set("remaindays", "-");
                                        }
                                    }
                                    Date threeDayAfter = HRDateTimeUtils.addDay(new Date(), 3L);
                                    // A row is flagged when it has remaining days and its deadline
                                    // is not later than now plus 3 days, which also covers overdue
                                    // rows. A deadline 2 days away is counted and coloured red;
                                    // one 5 days away is not.
                                    if (!"-".equals(row.getString("remaindays")) && deadLine != null && !deadLine.after(threeDayAfter)) {
                                        earlyWarnActivityNum.incrementAndGet();
                                        setGridFieldStyle(listControl, index, FIELD_REMAINDAYS, "#F00");
                                    }
                                    // The stage is "1" when the activity has any task status and
                                    // "0" when it has none.
                                    String activityStage = "0";
                                    if (HRStringUtils.isNotEmpty(taskStatus)) {
                                        activityStage = "1";
                                    }
                                    row.set(FIELD_ACTIVITY_STAGE, activityStage);
                                    // ActivityUtils gives a pair: the left value is the status
                                    // text stored in the row, and the right value is the colour
                                    // used for that cell.
                                    ImmutablePair<String, String> activityStatus = ActivityUtils.getActivityStatus(row);
                                    row.set(FIELD_ACTIVITY_STATUS, activityStatus.getLeft());
                                    setGridFieldStyle(listControl, index, FIELD_ACTIVITY_STATUS, activityStatus.getRight());
                                });
                                // Writes the warning count for the fetched page only, not for all
                                // matching rows.
                                HandleBillPlugin.this.getModel().setValue(FIELD_EARLY_WARN_ACTIVITY_NUM, earlyWarnActivityNum.get());
                                return rows;
                            }
                        }));
    }

    /**
     * Retitles the reason and date fields for cancel and stop bills. Any other business type keeps
     * the captions defined on the form.
     */
    private void modifyLabel() {
        BasedataEdit contractReason = this.getControl("cancelreasontype");
        FieldEdit cancelDate = this.getControl("canceldate");
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        switch (BusinessTypeEnum.matcher(businessType)) {
            case CANCEL:
                contractReason.setCaption(ResManager.getLocaleString("解除原因", "HandleBillPlugin_6", "hr-hlcm-formplugin"));
                cancelDate.setCaption(ResManager.getLocaleString("解除日期", "HandleBillPlugin_7", "hr-hlcm-formplugin"));
                break;
            case STOP:
                contractReason.setCaption(ResManager.getLocaleString("终止原因", "HandleBillPlugin_4", "hr-hlcm-formplugin"));
                cancelDate.setCaption(ResManager.getLocaleString("终止日期", "HandleBillPlugin_5", "hr-hlcm-formplugin"));
                break;
            default:
                break;
        }
    }

    private void setVisible() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        String protocolType = dataEntity.getString("protocoltype");
        // 业务类型 新签/续签/改签 的办理单不需要“原合同信息”
        HashSet<String> businessTypeSet = Sets.newHashSet(BusinessTypeEnum.NEW.getCombKey(),
                BusinessTypeEnum.RENEW.getCombKey(), BusinessTypeEnum.CHANGE.getCombKey());
        // New, renew and change bills hide the old-contract panel. All other types instead hide
        // the to-sign panel, the new-contract panel, the tabpageap1 tab page and flexpanelap2.
        if (businessTypeSet.contains(businessType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"oldcontractpanelap"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tosignpanelap1"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"contractinfonewpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{LABEL_TAB_PAGE_AP1, "flexpanelap2"});
        }
        // Extra fields are hidden only for the protocol/business pairs listed. Any other pair
        // falls through to the log line and hides nothing more here.
        if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) &&
                HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            // 合同 + 新签
            this.getView().setVisible(Boolean.FALSE, new String[]{"contractinfonewpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"renewcount"});
        } else if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) &&
                HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            // 合同 + 续签
            this.getView().setVisible(Boolean.FALSE, new String[]{"tosignpanelap1"});
            this.getView().setVisible(Boolean.FALSE, new String[]{
                    "probationstartdate",
                    "probationenddate",
                    "probationperiodunit",
            });
        } else if (HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType) &&
                HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            // 实习 + 新签
            this.getView().setVisible(Boolean.FALSE, new String[]{"contractinfonewpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{
                    "probationstartdate",
                    "probationenddate",
                    "probationperiodunit",
                    "renewcount",
            });
        } else if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType) &&
                HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            // 合同 + 改签
            this.getView().setVisible(Boolean.FALSE, new String[]{"tosignpanelap1"});
            this.getView().setVisible(Boolean.FALSE, new String[]{
                    "probationstartdate",
                    "probationenddate",
                    "probationperiodunit",
                    "renewcount",
            });
            this.getView().setVisible(Boolean.FALSE, new String[]{"newfield09"});
        } else if (HRStringUtils.equals(ProtocolTypeEnum.YG.getCombKey(), protocolType) &&
                HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            // 约工 + 新签
            this.getView().setVisible(Boolean.FALSE, new String[]{"contractinfonewpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{
                    "probationstartdate",
                    "probationenddate",
                    "probationperiodunit",
                    "renewcount",
            });
        } else {
            LOGGER.info("protocolType|{},businessType|{}", protocolType, businessType);
        }
        // 办理状态：仅处理中显示终止按钮
        String handleStatus = dataEntity.getString("handlestatus");
        String signStatus = dataEntity.getString("signstatus");
        String billStatus = dataEntity.getString("billstatus");
        // flexpanelap is shown only when the handle status is PROCESSEND.
        this.getView().setVisible(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey()),
                new String[]{"flexpanelap"});
        this.getView().setVisible(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSIN.getCombKey()),
                new String[]{"bar_terminate"});
        // 是否显示 归档按钮需要 满足如下条件：
        // 1. 签署状态为：签署完成
        // 2. 单据状态为：已审核
        // 3. 办理状态为：非已归档
        boolean archivePreconditionSignStatus = HRStringUtils.equals(signStatus, SignStatusEnum.COMPLETE_SIGN.getCombKey());
        // The bill status is checked against both the approved code and the pass code, and either
        // one counts as satisfying the second archive condition.
        boolean archivePreconditionBillStatus = Sets.newHashSet(BillStatusEnum.STATUS_APPROVED.getCode(),
                BillStatusEnum.STATUS_PASS.getCode()).contains(billStatus);
        boolean archivePreconditionHandleStatus = !HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey());
        this.getView().setVisible(archivePreconditionSignStatus && archivePreconditionBillStatus &&
                archivePreconditionHandleStatus, new String[]{"bar_file"});
        // flexpanelap8 is shown only when the bill's isexistsworkflow flag is true.
        this.getView().setVisible(dataEntity.getBoolean("isexistsworkflow"), new String[]{"flexpanelap8"});


        // 仅合同类型的办理单，显示合同套打相关的信息
        if (!HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
            this.getView().setVisible(false, new String[]{"contractsigntemppanelap", "issignother", "contractremark"});
        }

    }

    /**
     * Joins the localized protocol type label and business type label, protocol first.
     * beforeBindData puts this in front of the bill name in the title.
     */
    private String getCaption() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String businessType = ComboUtils.getComboOptionLocaleName(dataEntity, "businesstype");
        String protocolType = ComboUtils.getComboOptionLocaleName(dataEntity, "protocoltype");
        return protocolType + businessType;
    }

    /**
     * Styles one cell, given as row index and field key, with a foreground colour. Each call hands
     * setCellStyle a list holding just that one style.
     */
    private void setGridFieldStyle(BillList billList, int index, String fieldKey, String color) {
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(index);
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setForeColor(color);
        cellStyleList.add(cellStyle);
        billList.setCellStyle(cellStyleList);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The parent's afterDoOperation runs first. Only contractdownload and contractpreview are
        // handled here, and both are passed to ContractTplService with this view and model.
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "contractdownload")) {
            ContractTplService.contractdownload(this.getView(), this.getModel());
        } else if (HRStringUtils.equals(operateKey, "contractpreview")) {
            ContractTplService.contractpreview(this.getView(), this.getModel());
        }
    }
}
