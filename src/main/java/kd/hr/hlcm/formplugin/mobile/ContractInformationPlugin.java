/*
 * Shows a mobile summary of one contract application: it loads the application named by the page's
 * "id" parameter, fills a count title and the signing company, and rebuilds the "contractcontent"
 * panel with one card per entry row. Each card is built by getItem from a title-and-status row
 * plus optional period, date and file rows; a row whose data is missing is left out. For a
 * signed-document URL the file is copied into the temporary file cache and shown in a read-only
 * attachment panel, and its generated uid is kept in the page cache under the panel key.
 * onGetControl reads that uid back on a permission query to allow preview and download, so it only
 * finds a uid after afterBindData has built the file rows.
 */
package kd.hr.hlcm.formplugin.mobile;

import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.cache.CacheFactory;
import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.form.ClientViewProxy;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.SignUploadUtil;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;

import org.apache.commons.lang3.RandomUtils;

/**
 * @description 合同信息
 */
public class ContractInformationPlugin  extends AbstractMobFormPlugin {
    /**
     * Shared logger for the static attachment helpers and the instance methods.
     */
    private static final Log LOGGER = LogFactory.getLog(SignUploadUtil.class);
    /**
    * 待签署
    */
    private static final String MOBILESIGNSTATUS_PENDING = "0";
    /**
     * 签署中
     */
    private static final String MOBILESIGNSTATUS_SIGNING = "1";
    /**
     * 完成签署
     */
    private static final String MOBILESIGNSTATUS_FINISH = "2";
    /**
     * 已终止
     */
    private static final String MOBILESIGNSTATUS_STOP = "3";
    /**
     * Entry point of the page: every card is created here at bind time, and the panel metadata is
     * replaced in one call at the end.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The id parameter must print as a decimal number, since Long.valueOf below parses its
        // string form; if it is absent, only an error is logged and the labels keep their designed
        // text.
        Object billId = this.getView().getFormShowParameter().getCustomParam("id");
        if (billId == null) {
            LOGGER.error("billId is null");
            return;
        }
        DynamicObject dynamicObject = CommonRepository.queryById("hlcm_contractapplybase", null, Long.valueOf(billId.toString()));
        if (dynamicObject == null) {
            LOGGER.error("no data， billId:{}", billId);
            return;
        }
        // Counts entry rows, staying 0 when the collection is null; the count++ below passes the
        // value before incrementing, so 3 rows give the title "本次共有 3 份...".
        int count = 0;
        DynamicObjectCollection dynamicObjects = dynamicObject.getDynamicObjectCollection("entryentity");
        if (dynamicObjects != null) {
            count += dynamicObjects.size();
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String isToSign = (String)formShowParameter.getCustomParam("isToSign");
        String title;
        // Only the exact string "true" selects the "待签署" wording; an absent or other value selects
        // the "发起签署" wording.
        if (HRStringUtils.equals(isToSign, Boolean.TRUE.toString())) {
            title = ResManager.loadKDString("本次共有 %s 份合同和协议待签署","ContractInformationPlugin_9","hr-hlcm-formplugin",new Object[]{count++});
        } else {
            title = ResManager.loadKDString("本次共有 %s 份合同和协议发起签署","ContractInformationPlugin_8","hr-hlcm-formplugin",new Object[]{count++});
        }
        Label countLabel = this.getControl("contractcount");
        countLabel.setText(title);
        Label companyLabel = this.getControl("actualsigncompany");
        companyLabel.setText(dynamicObject.getString("actualsigncompany.name"));
        if (dynamicObjects != null) {
            try {
                // Column container whose key matches the existing control, so the built metadata
                // can replace it.
                FlexPanelAp containerFlex = new HRFlexPanelAp.Builder("contractcontent").setShrink(1).setGrow(1).setWidth("100%").setWrap(false).setDirection("column").build();
                for (DynamicObject entryRow : dynamicObjects) {
                    // Rows of the contract category are inserted at index 0, so they come before
                    // all other rows; several contract rows end up in reverse order, e.g. A
                    // (other), B (contract), C (contract) gives C, B, A.
                    if (Objects.equals(ContractTypeCatEnum.CON.getPkId(), entryRow.getLong("entrycontracttype.group.id"))) {
                        containerFlex.getItems().add(0, getItem(entryRow));
                    } else {
                        containerFlex.getItems().add(getItem(entryRow));
                    }
                }
                // Clears the bottom divider of the last card only when there are two or more
                // cards; a single card keeps its border.
                if (containerFlex.getItems().size() > 1) {
                    containerFlex.getItems().get(containerFlex.getItems().size() - 1).getStyle().getBorder().setBottom("");
                }
                this.getView().updateControlMetadata("contractcontent", containerFlex.createControl());
            } catch (Exception ex) {
                LOGGER.error("showlistcontent ex:", ex);
                throw new KDBizException(ResManager.loadKDString("程序异常","ContractInformationPlugin_7","hr-hlcm-formplugin"));
            }
        }
    }

    /**
     * The key "con" + row id prefixes every child control key, so each card's controls stay
     * distinct as long as row ids differ.
     */
    private FlexPanelAp getItem(DynamicObject entryRow) {
        String uniqKey = "con" + entryRow.get("id");
        // item flex +id
        FlexPanelAp itemFlex = getItemFlex(uniqKey);
        // 合同文本+状态
        itemFlex.getItems().add(createTitleRow(uniqKey, entryRow));
        // 合同期限
        FlexPanelAp periodRow = createPeriodRow(uniqKey, entryRow);
        if (periodRow != null) {
            itemFlex.getItems().add(periodRow);
        }
        // 起始时间
        FlexPanelAp dateRow = createDateRow(uniqKey, entryRow);
        if (dateRow != null) {
            itemFlex.getItems().add(dateRow);
        }
        // 合同文件
        FlexPanelAp fileRow = createFileRow(uniqKey, entryRow);
        if (fileRow != null) {
            itemFlex.getItems().add(fileRow);
        }
        return itemFlex;
    }

    /** 合同文本+状态 */
    private FlexPanelAp createTitleRow(String uniqKey, DynamicObject entryRow) {
        // Holds the template name (when present) and the status badge in one horizontal row.
        FlexPanelAp titleRowFlex = getBaseRowFlex(uniqKey + "titleRow");
        // 合同文本
        DynamicObject templateDy = entryRow.getDynamicObject("texthis");
        // With a template name, space-between puts the name left and the badge right; without one,
        // flex-end still pushes the badge to the right edge.
        if (templateDy != null) {
            titleRowFlex.setJustifyContent("space-between");
            LabelAp temNameLabel = new HRLabelAp.Builder(uniqKey + "temName")
                    .setForeColor("#212121")
                    .setFontSize(16)
                    .setName(templateDy.getString("name"))
                    .setHeight(new LocaleString("24px"))
                    .build();
            titleRowFlex.getItems().add(temNameLabel);
        } else {
            titleRowFlex.setJustifyContent("flex-end");
        }
        String status = null;
        // 员工签署状态
        String empStatus = entryRow.getString("entryempsignstatus");
        // 公司签署状态
        String compStatus = entryRow.getString("entrycompsignstatus");
        // Collapses the two signing states into one display code: employee "0" or "2" shows as
        // pending; employee "1" shows as finished when the company is also "1", otherwise as
        // signing.
        if (MOBILESIGNSTATUS_PENDING.equals(empStatus) || MOBILESIGNSTATUS_FINISH.equals(empStatus)) {
            status = MOBILESIGNSTATUS_PENDING;
        } else if (MOBILESIGNSTATUS_SIGNING.equals(empStatus)) {
            if (MOBILESIGNSTATUS_SIGNING.equals(compStatus)) {
                status = MOBILESIGNSTATUS_FINISH;
            } else {
                status = MOBILESIGNSTATUS_SIGNING;
            }
        }
        // An employee status of "3" sets the terminated code; any employee value outside "0" to
        // "3" leaves status null, which getStatusLabel shows as "暂无状态".
        if (MOBILESIGNSTATUS_STOP.equals(empStatus)) {
            status = MOBILESIGNSTATUS_STOP;
        }
        titleRowFlex.getItems().add(getStatusLabel(uniqKey, status));
        return titleRowFlex;
    }

    /** 状态样式 */
    private LabelAp getStatusLabel(String uniqKey, String status) {
        HRLabelAp.Builder statusBuilder = new HRLabelAp.Builder(uniqKey + "status")
                .setFontSize(12)
                .setRadius("2px")
                .setPaddingLeft("8px")
                .setPaddingRight("8px");
        // Null, pending and signing share the blue style and differ only in their text.
        if (status == null || MOBILESIGNSTATUS_PENDING.equals(status) || MOBILESIGNSTATUS_SIGNING.equals(status)) {
            statusBuilder.setBorderLeft("#276FF5 solid 0.5px")
                    .setBorderRight("#276FF5 solid 0.5px")
                    .setBorderTop("#276FF5 solid 0.5px")
                    .setBorderBottom("#276FF5 solid 0.5px")
                    .setForeColor("#85B8FF")
                    .setBackColor("#F2F9FF");
            if (MOBILESIGNSTATUS_PENDING.equals(status)) {
                // 待签署
                statusBuilder.setName(ResManager.loadKDString("待签署","ContractInformationPlugin_0","hr-hlcm-formplugin"));
            } else if (MOBILESIGNSTATUS_SIGNING.equals(status)) {
                // 签署中
                statusBuilder.setName(ResManager.loadKDString("签署中","ContractInformationPlugin_1","hr-hlcm-formplugin"));
            }else {
                // 暂无状态
                statusBuilder.setName(ResManager.loadKDString("暂无状态","ContractInformationPlugin_4","hr-hlcm-formplugin"));
            }
        } else {
            // Finished gets the green style and terminated the red one; createTitleRow passes only
            // null or one of the four codes, so every badge gets a name.
            if (MOBILESIGNSTATUS_FINISH.equals(status)) {
                // 签署完成
                statusBuilder.setBorderLeft("#6DD18E solid 0.5px")
                        .setBorderRight("#6DD18E solid 0.5px")
                        .setBorderTop("#6DD18E solid 0.5px")
                        .setBorderBottom("#6DD18E solid 0.5px")
                        .setForeColor("#1BA854")
                        .setBackColor("#F2FFF5");
                statusBuilder.setName(ResManager.loadKDString("完成签署","ContractInformationPlugin_2","hr-hlcm-formplugin"));
            } else if (MOBILESIGNSTATUS_STOP.equals(status)) {
                // 已终止
                statusBuilder.setBorderLeft("#FF8088 solid 0.5px")
                        .setBorderRight("#FF8088 solid 0.5px")
                        .setBorderTop("#FF8088 solid 0.5px")
                        .setBorderBottom("#FF8088 solid 0.5px")
                        .setForeColor("#FB2323")
                        .setBackColor("#FFF2F4");
                statusBuilder.setName(ResManager.loadKDString("已终止","ContractInformationPlugin_3","hr-hlcm-formplugin"));
            }
        }
        LabelAp labelAp = statusBuilder.build();
        labelAp.setLineHeight("20px");
        return labelAp;
    }

    /** 合同期限 */
    private FlexPanelAp createPeriodRow(String uniqKey, DynamicObject entryRow) {
        // The period row exists only when the period type has a name; a null return makes getItem
        // skip it.
        String typeName = entryRow.getString("entryperiodtype.name");
        if (HRStringUtils.isNotEmpty(typeName)) {
            FlexPanelAp periodRowFlex = getBaseRowFlex(uniqKey + "periodRow");
            // A non-fixed period shows only the type name, with no length or unit.
            boolean nonFixed = ContractPeriodTypeEnum.NONFIXED.getPkId() == entryRow.getLong("entryperiodtype.id");
            String unitName = null;
            if (!nonFixed) {
                BigDecimal entryperiod = entryRow.getBigDecimal("entryperiod");
                String entryperiodunit = entryRow.getString("entryperiodunit");
                if (entryperiod != null) {
                    // Rounds the length to one decimal and drops a trailing ".0": 3 becomes "3.0"
                    // then "3", 12.04 becomes "12", 2.5 stays "2.5", 0.25 becomes "0.3".
                    String per = entryperiod.setScale(1, RoundingMode.HALF_UP).toString();
                    if (per.length() > 2 && per.endsWith(".0")) {
                        per = per.substring(0, per.length()-2);
                    }
                    // The unit text comes from PeriodUnitEnum looked up by the stored unit key.
                    unitName = per + PeriodUnitEnum.getValueByKey(entryperiodunit);
                }
            }
            LabelAp periodTypelabel = new HRLabelAp.Builder(uniqKey + "periodtype")
                    .setShrink(1)
                    .setGrow(0)
                    .setFontSize(14)
                    .setName(nonFixed || unitName == null ? typeName : typeName + " : " + unitName)
                    .setHeight(new LocaleString("22px"))
                    .setForeColor("#999999")
                    .build();
            periodRowFlex.getItems().add(periodTypelabel);
            return periodRowFlex;
        }
        return null;
    }

    /** 合同起始时间 */
    private FlexPanelAp createDateRow(String uniqKey, DynamicObject entryRow) {
        // The date row needs a start date; without an end date only the start is shown, and both
        // dates are formatted as yyyy-MM-dd.
        Date startDate = entryRow.getDate("entrystartdate");
        Date endDate = entryRow.getDate("entryenddate");
        if (startDate != null) {
            String str;
            if (endDate == null) {
                str = String.format(ResManager.loadKDString("开始于%s","ContractInformationPlugin_5","hr-hlcm-formplugin"),HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
            } else {
                str = String.format(ResManager.loadKDString("开始于%1$s，结束于%2$s","ContractInformationPlugin_6","hr-hlcm-formplugin"),
                        HRDateTimeUtils.format(startDate, "yyyy-MM-dd"), HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
            }
            FlexPanelAp dateRowFlex = getBaseRowFlex(uniqKey + "dateRow");
            LabelAp periodlabel = new HRLabelAp.Builder(uniqKey + "period")
                    .setShrink(1)
                    .setGrow(0)
                    .setFontSize(14)
                    .setName(str)
                    .setHeight(new LocaleString("22px"))
                    .setForeColor("#212121")
                    .build();
            dateRowFlex.getItems().add(periodlabel);
            return dateRowFlex;
        }
        return null;
    }

    /**
     * Returns null when the row has no signed-document URL; otherwise it wraps a read-only
     * attachment panel in a row with no side padding, so the panel spans the full width.
     */
    private FlexPanelAp createFileRow(String uniqKey, DynamicObject entryRow) {
        List<Map<String, Object>> attachDataList = getAttachDataList(entryRow);
        if (attachDataList != null) {
            FlexPanelAp fileRowFlex = getBaseRowFlex(uniqKey + "file");
            fileRowFlex.getStyle().getPadding().setLeft("0px");
            fileRowFlex.getStyle().getPadding().setRight("0px");
            AttachmentPanelAp attachmentPanelAp = new AttachmentPanelAp();
            attachmentPanelAp.setCollapsible(false);
            attachmentPanelAp.setKey(uniqKey + "attachment");
            attachmentPanelAp.setName(new LocaleString(uniqKey + "attachment"));
            attachmentPanelAp.setWidth(new LocaleString("100%"));
            // Locks the panel in the view, edit, new, submit and audit states, so the card can
            // only display the file.
            attachmentPanelAp.setLock("view,edit,new,submit,audit");
            attachmentPanelAp.setShrink(0);
            attachmentPanelAp.setGrow(0);
            attachmentPanelAp.setShowTitle(false);
            attachmentPanelAp.setShowAttachmentTips(false);

            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            // Pushes the attachment data to the client as the panel's value, since the panel is
            // created at runtime and has no bound field.
            proxy.setFieldProperty(uniqKey + "attachment", "v", attachDataList);
            fileRowFlex.getItems().add(attachmentPanelAp);
            // getAttachDataList always returns exactly one entry, so index 0 is that file's uid;
            // onGetControl later looks it up by the panel key.
            this.getPageCache().put(attachmentPanelAp.getKey(), (String) attachDataList.get(0).get("uid"));
            return fileRowFlex;
        }
        return null;
    }

    /**
     * Builds the client attachment descriptor for a row's signed document: the stored URL is
     * resolved to a real path, and the file name is the part after the last "/".
     */
    private static List<Map<String, Object>> getAttachDataList(DynamicObject entryRow) {
        String entityId = "hlcm_contractfileother";
        String url = entryRow.getString("presigndocurl");
        if (HRStringUtils.isBlank(url)) {
            return null;
        }
        List<Map<String, Object>> attachDataList = new ArrayList<>();
        Map<String, Object> attachMap = new HashMap<>();

        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        url = attachFileServiceExt.getRealPath(url);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);

        // 附件在缓存中的路径
        String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName, new BufferedInputStream(inputStream), 7200);
        attachMap.put("url", saveUrl); // 文件url
        attachMap.put("previewurl", saveUrl); // 文件url
        attachMap.put("uid", getUid().toString());
        attachMap.put("name", fileName);
        if (HRStringUtils.isNotEmpty(fileName)) {
            // The type is the text after the last dot, e.g. "contract.pdf" gives "pdf"; names with
            // no dot, or only a leading dot, get no type.
            int idx = fileName.lastIndexOf(".");
            if (idx > 0) {
                attachMap.put("type", fileName.substring(idx + 1));
            }
        }
        // Reads the file a second time, fully into memory, to learn its byte size; on an
        // IOException the size stays 0 and the error is logged.
        int size = 0;
        try (InputStream sizeStream = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
            size = ByteStreams.toByteArray(sizeStream).length;
        } catch (IOException ex) {
            LOGGER.error("available error", ex);
        }
        attachMap.put("size", size + "");
        attachMap.put("fattachmentpanel", "paperattachment");
        attachMap.put("entityNum", entityId);
        // Ties the attachment to the entry row's id, under the entity number set above.
        attachMap.put("billPkId", String.valueOf(entryRow.getLong("id")));
        attachMap.put("status", "success");
        attachMap.put("client", null);
        attachMap.put("visible", "1111");
        attachDataList.add(attachMap);
        return attachDataList;
    }

    /**
     * Builds a uid of the form "rc-upload-<current millis>-<n>", where n is a random integer from
     * 1 to 9 because the upper bound of nextInt is exclusive.
     */
    private static StringBuffer getUid() {
        StringBuffer uid = new StringBuffer("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");
        uid.append(RandomUtils.nextInt(1, 10));
        return uid;
    }

    /**
     * Card container for one entry row: a vertical stack with 12px padding top and bottom and a
     * thin grey bottom divider, which afterBindData removes from the last card.
     */
    private FlexPanelAp getItemFlex(String uniqKey){
        return new HRFlexPanelAp.Builder(uniqKey)
                .setShrink(0)
                .setGrow(0)
                .setPaddingTop("12px")
                .setPaddingBottom("12px")
                .setBorderBottom("0.5px_solid_#E5E5E5")
                .setDirection("column")
                .build();
    }

    /**
     * Common row layout: full width, horizontal, items vertically centred, no wrapping and 12px
     * side padding; callers override the padding or justification where needed.
     */
    private FlexPanelAp getBaseRowFlex(String key){
        return new HRFlexPanelAp.Builder(key)
                .setShrink(1)
                .setGrow(1)
                .setWidth("100%")
                .setAlignSelf("center")
                .setDirection("row")
                .setAlignItems("center")
                .setWrap(false)
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .build();
    }

    /**
     * 预览附件
     * */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Acts only on a "permissionQuery" operation; its op key is a control key, and only
        // attachment panel keys have a uid in the page cache, so other controls take the default
        // path.
        super.onGetControl(e);
        OperationContext operationContext = OperationContext.get();
        if (operationContext != null && "permissionQuery".equals(operationContext.getOpMethod())) {
            String uid = this.getPageCache().get(operationContext.getOpKey());
            if (!HRStringUtils.isBlank(uid)) {
                // Clears the control so the default handling does not run, then calls the client's
                // setAttachmentPermission with the cached uid, granting preview and download.
                e.setControl(null);
                ClientViewProxy clientViewProxy = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
                Map<String, Object> data = new HashMap<>(); //属性信息
                data.put("uid", uid);
                data.put("previewPermission",true);
                data.put("downloadPermission",true);
                clientViewProxy.invokeControlMethod(operationContext.getOpKey(), "setAttachmentPermission", new Object[]{data});
            }
        }
    }
}
