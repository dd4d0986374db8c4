/*
 * Opens sign records from a signing list and fills in the list's remaining-time column. On a
 * hyperlink click, it reads the record's sign way, protocol type, employee name and business
 * status, picks the paper or electronic form for that status, and opens the record read-only in a
 * new main tab. In packageData, the countdown is written only for rows that have a deadline and a
 * handle status equal to the processing value.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Date;
import java.util.Locale;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.common.enums.ElectricSignFormIdEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.DateUtil;

/**
 * 签署列表插件
 * */
public class SignCommonListPlugin  extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the platform's default hyperlink handling, so the form built below is the only
        // thing opened.
        args.setCancel(true);
        BillListHyperLinkClickEvent evt = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        ListSelectedRow currentRow = evt.getCurrentRow();
        Object signId = currentRow.getPrimaryKeyValue();
        DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
                "signway,empname,protocoltype,businessstatus",signId);
        // A missing record makes the click do nothing at all, because the default open was already
        // cancelled.
        if (signDy == null){
            return;
        }
        String businessStatus = signDy.getString("businessstatus");
        String name = signDy.getString("empname");
        String protocolType = signDy.getString("protocoltype");
        String signWay = signDy.getString("signway");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(signId);
        // The caption puts the localized protocol type label in the first slot and the employee
        // name in the second.
        String caption = String.format(Locale.ROOT,ResManager.loadKDString("%1$s签署：%2$s",
                "SignCommonListPlugin_0",
                "hr-hlcm-formplugin"),
                ProtocolTypeEnum.loadKDStringByKey(protocolType), name);
        billShowParameter.setCaption(caption);
        // 纸质签
        if (HRStringUtils.equals(SignWayEnum.PAPER.getCombKey(),signWay)){
            // The form id depends on both the sign way and the current business status, so one
            // record can open in different forms at different stages.
            billShowParameter.setFormId(PaperSignFormIdEnum.getFormIdByStatus(businessStatus));
        }else{
            // 电子签
            billShowParameter.setFormId(ElectricSignFormIdEnum.getFormIdByStatus(businessStatus));
        }
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id joins the list page id, the chosen form id, the record key's hash and the
        // current user id, so one user clicking one record again gets the same page id each time.
        String pageId = String.format(Locale.ROOT,"%s_%s_%d_%d", this.getView().getPageId(),
                billShowParameter.getFormId(), signId.hashCode(),RequestContext.get().getCurrUserId());
        billShowParameter.setPageId(pageId);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Runs for each cell while list data is packaged; only the remaining-time column is rewritten,
     * and other columns keep their default display.
     */
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)event.getSource();
        String columnKey = columnDesc.getFieldKey();
        if(HRStringUtils.equals(columnKey,"remaintime")){
            // 有截止日期且处理状态为 2 时显示剩余时间
            DynamicObject rowDy = event.getRowData();
            Date deadLine = rowDy.getDate("deadline");
            String status = null;
            // The handle status is read inside a try, so a row where reading it fails leaves
            // status null and the cell is blanked below.
            try {
                status = rowDy.getString("handlestatus");
            } catch (Exception ignored) {}
            if (deadLine == null || !HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(),status)){
                event.setFormatValue("");
                return;
            }
            // The shown text is the difference from the current moment to the deadline, as
            // produced by DateUtil.getDateDiff.
            event.setFormatValue(DateUtil.getDateDiff(new Date(), deadLine));
        }
    }
}
