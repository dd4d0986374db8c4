/*
 * Fills the read-only label panels of contract application pages from the page's data entity. The
 * panels covered are the new-sign panel, the renew and change panels, the main company and
 * personal panel, and the original-versus-handled panel on the handling page. Each public method
 * reads fields from the model's data entity and, where the method uses one, from the linked
 * oldcontract record. References become their name, dates become formatted text, decimals become a
 * rounded number plus unit text, and stored combo keys become display text. Every label write goes
 * through the private setLabel, which leaves a label unchanged when the value is empty. The class
 * holds no state between calls, so the methods can be called in any order.
 */
package kd.hr.hlcm.formplugin.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.LabelOperateUtils;
import kd.sdk.hr.importutil.MethodUtil;

/**
 * 个人信息及变动后合同信息面板辅助类
 */
public class CardInfoHelper {

    /**
     * Entity key passed to HRInteDateTimeUtil.formatDate for most date labels in setNewConInfo and
     * setRenewConInfo, together with the field key of the date being shown.
     */
    private static final String HLCM_CONTRACTAPPLYRENEW = "hlcm_contractapplyrenew";

    /**
     * Lazy holder idiom: the JVM initializes Holder, and so builds INSTANCE, once, on the first
     * getInstance call, without explicit locking.
     */
    private static class Holder {
        private static final CardInfoHelper INSTANCE = new CardInfoHelper();
    }

    /**
     * Returns the single shared instance; sharing it is harmless because the helper keeps no
     * fields that change.
     */
    public static CardInfoHelper getInstance() {
        return CardInfoHelper.Holder.INSTANCE;
    }

    /**
     * @Description 为新签合同申请设置变动后合同信息面板值
     */
    public void setNewConInfo(IDataModel model, IFormView view) {
        // Reads only the application's own fields and writes the unsuffixed r2 label keys; there
        // is no oldcontract half in this panel.
        DynamicObject dataEntity = model.getDataEntity();

        // 合同编号
        setLabel(view, "r2contractnumber", dataEntity.getString("contractnumber"));

        // 合同类别
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        // Reference fields are null-checked before getString("name"), because calling it on a
        // missing reference would throw; a missing reference leaves the label as it was.
        if (contractType != null) {
            setLabel(view, "r2contracttype", contractType.getString("name"));
        }

        // 期限类型
        DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
        if (periodType != null) {
            setLabel(view, "r2periodtype", periodType.getString("name"));
        }

        // 合同开始日期
        Date startDate = dataEntity.getDate("startdate");
        // Every date in this method is formatted with the HLCM_CONTRACTAPPLYRENEW entity key plus
        // the date's own field key; a null date is skipped rather than formatted.
        if (startDate != null) {
            setLabel(view, "r2startdate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "startdate", startDate));
        }

        // 合同结束日期
        Date endDate = dataEntity.getDate("enddate");
        if (endDate != null) {
            setLabel(view, "r2enddate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "enddate", endDate));
        }

        // 合同期限
        BigDecimal period = dataEntity.getBigDecimal("period");
        String periodUnit = dataEntity.getString("periodunit");
        // compareTo is used instead of equals so that zero at any scale is skipped: 0 and 0.0 both
        // compare equal to ZERO, whereas equals would treat 0.0 as different from 0.
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            // Rounds to one decimal place with HALF_UP before appending the unit text looked up by
            // periodunit, e.g. 2.35 becomes "2.4", and 3 becomes "3.0" followed by the unit.
            setLabel(view, "r2period", period.setScale(1, RoundingMode.HALF_UP).toString()
                .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
        }

        // 试用期开始日期
        Date probationStartDate = dataEntity.getDate("probationstartdate");
        if (probationStartDate != null) {
            setLabel(view, "r2probationstartdate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "probationstartdate", probationStartDate));
        }

        // 试用期结束日期
        Date probationEndDate = dataEntity.getDate("probationenddate");
        if (probationEndDate != null) {
            setLabel(view, "r2probationenddate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "probationenddate", probationEndDate));
        }

        // 试用期时长
        BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
        String probationUnit = dataEntity.getString("probationunit");
        // The probation length is rounded to a whole number with HALF_UP, e.g. 2.5 shows as "3". A
        // value such as 0.4 passes the non-zero check but still shows as "0" plus the unit text.
        if (probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) != 0) {
            setLabel(view, "r2probationperiod",
                probationPeriod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationUnit));
        }

        // 合同签订日期
        Date signedDate = dataEntity.getDate("signeddate");
        if (signedDate != null) {
            setLabel(view, "r2signeddate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "signeddate", signedDate));
        }

        // 实际签署日期
        Date actualSignDate = dataEntity.getDate("actualsigndate");
        if (actualSignDate != null) {
            setLabel(view, "r2actualsigndate2", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "actualsigndate", actualSignDate));
        }
    }

    /**
     * @Description 续签合同申请单-变动后合同信息面板置值
     */
    public void setRenewConInfo(IDataModel model, IFormView view) {
        // Fills two halves: the l2…1 labels from the referenced oldcontract record, then the r2…1
        // labels and a few others from the renew application itself. The second half runs even
        // when there is no old contract.
        DynamicObject dataEntity = model.getDataEntity();
        //原合同相关信息
        DynamicObject oldContractDy = dataEntity.getDynamicObject("oldcontract");
        // Without an oldcontract reference the whole left half is skipped, so those labels keep
        // whatever text they already had.
        if (oldContractDy != null) {
            // 合同编号
            setLabel(view, "l2contractnumber1", oldContractDy.getString("number"));

            // 合同类别
            DynamicObject contractType = oldContractDy.getDynamicObject("contracttype");
            // The old contract's type is a reference, read as its name after a null check, the
            // same way as on the application side.
            if (contractType != null) {
                setLabel(view, "l2contracttype1", contractType.getString("name"));
            }

            // 期限类型
            DynamicObject periodType = oldContractDy.getDynamicObject("periodtype");
            if (periodType != null) {
                setLabel(view, "l2periodtype1", periodType.getString("name"));
            }

            // 合同开始日期
            Date startDate = oldContractDy.getDate("startdate");
            if (startDate != null) {
                setLabel(view, "l2startdate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "startdate", startDate));
            }

            // 合同结束日期
            Date endDate = oldContractDy.getDate("enddate");
            if (endDate != null) {
                setLabel(view, "l2enddate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "enddate", endDate));
            }

            // 合同期限
            BigDecimal period = oldContractDy.getBigDecimal("period");
            String periodUnit = oldContractDy.getString("periodunit");
            // The same one-decimal HALF_UP formatting as the application's period, so the old and
            // new values line up, e.g. 12 shows as "12.0" plus the unit text.
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                setLabel(view, "l2period1", period.setScale(1, RoundingMode.HALF_UP).toString()
                        .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
            }

            // 试用期开始日期
            Date probationStartDate = oldContractDy.getDate("probationstartdate");
            if (probationStartDate != null) {
                // The old contract's probation dates are formatted with the hlcm_contract entity
                // key, while its other dates here use the HLCM_CONTRACTAPPLYRENEW key.
                setLabel(view, "l2probationstartdate1", HRInteDateTimeUtil.formatDate("hlcm_contract", "probationstartdate", probationStartDate));
            }

            // 试用期结束日期
            Date probationEndDate = oldContractDy.getDate("probationenddate");
            if (probationEndDate != null) {
                setLabel(view, "l2probationenddate1", HRInteDateTimeUtil.formatDate("hlcm_contract", "probationenddate", probationEndDate));
            }

            // 试用期时长
            BigDecimal probationPeriod = oldContractDy.getBigDecimal("probationperiod");
            String probationUnit = oldContractDy.getString("probationunit");
            if (probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) != 0) {
                setLabel(view, "l2probationperiod1", probationPeriod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationUnit));
            }

            // 合同签订日期
            Date signedDate = oldContractDy.getDate("signeddate");
            if (signedDate != null) {
                setLabel(view, "l2signeddate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "signeddate", signedDate));
            }
            //签订方式
            String signway = oldContractDy.getString("signway");
            // Only a non-empty stored sign-way key is looked up in SignWayEnum; the label shows
            // the text that lookup returns, not the raw key.
            if (HRStringUtils.isNotEmpty(signway)) {
                setLabel(view, "l2signway1", SignWayEnum.getValueByKey(signway));
            }
        }
        // 合同编号
        setLabel(view, "r2contractnumber1", dataEntity.getString("contractnumber"));

        // 合同类别
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        if (contractType != null) {
            setLabel(view, "r2contracttype1", contractType.getString("name"));
        }

        // 期限类型
        DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
        if (periodType != null) {
            setLabel(view, "r2periodtype1", periodType.getString("name"));
        }

        // 合同开始日期
        Date startDate = dataEntity.getDate("startdate");
        if (startDate != null) {
            // The application's start and end dates use the same entity key as the old-contract
            // dates above, each with its own field key.
            setLabel(view, "r2startdate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "startdate", startDate));
        }

        // 合同结束日期
        Date endDate = dataEntity.getDate("enddate");
        if (endDate != null) {
            setLabel(view, "r2enddate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "enddate", endDate));
        }

        // 合同期限
        BigDecimal period = dataEntity.getBigDecimal("period");
        String periodUnit = dataEntity.getString("periodunit");
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            setLabel(view, "r2period1", period.setScale(1, RoundingMode.HALF_UP).toString()
                    .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
        }

        // 合同签订日期
        Date signedDate = dataEntity.getDate("signeddate");
        if (signedDate != null) {
            setLabel(view, "r2probationenddate1", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "signeddate", signedDate));
        }

        // 实际签订日期
        Date actualSignDate = dataEntity.getDate("actualsigndate");
        if (actualSignDate != null) {
            setLabel(view, "r2actualsigndate", HRInteDateTimeUtil.formatDate(HLCM_CONTRACTAPPLYRENEW, "actualsigndate", actualSignDate));
        }

        // 续签次数
        int renewCount = dataEntity.getInt("renewcount");
        // String.valueOf of an int is never empty, so this label is always written; a renew count
        // of 0 shows as "0".
        setLabel(view, "r2renewcount", String.valueOf(renewCount));

        // 合同备注
        String contractRemark = dataEntity.getString("contractremark");
        // No check is made here because setLabel already skips a null or empty remark.
        setLabel(view, "r2contractremark", contractRemark);

        // 电子合同模板
        DynamicObject contractTemplateHisDy = dataEntity.getDynamicObject("contractemplatehis");
        if (contractTemplateHisDy != null) {
            // The electronic contract template reference is shown by its name when present.
            setLabel(view, "r2contractemplatehis", contractTemplateHisDy.getString("name"));
        }

        // 签订方式
        String signway = dataEntity.getString("signway");
        if (HRStringUtils.isNotEmpty(signway)) {
            setLabel(view, "r2signway1", SignWayEnum.getValueByKey(signway));
        }

        // 签订原因
        String signreason = dataEntity.getString("signreason");
        if (HRStringUtils.isNotEmpty(signreason)) {
            setLabel(view, "r2signreason1", signreason);
        }

        // 员工签署状态
        String empsignstatus = MethodUtil
            .getComboKeyValue(dataEntity.getDataEntityType().getName(), "empsignstatus")
            .get(dataEntity.getString("empsignstatus"));
        // The status text comes from the combo items of this data entity's own type, looked up by
        // the stored key. A key without an entry gives null, and the label is then skipped.
        if (HRStringUtils.isNotEmpty(empsignstatus)) {
            setLabel(view, "r2empsignstatus1", empsignstatus);
        }

        // 公司签署状态
        String compsignstatus = MethodUtil
            .getComboKeyValue(dataEntity.getDataEntityType().getName(), "compsignstatus")
            .get(dataEntity.getString("compsignstatus"));
        if (HRStringUtils.isNotEmpty(compsignstatus)) {
            // Company sign status uses the same combo lookup as the employee status, on the
            // compsignstatus field.
            setLabel(view, "r2compsignstatus1", compsignstatus);
        }
    }

    /**
     * @Description 为变更合同申请设置变动后合同信息面板值
     */
    public void setChangeConInfo(IDataModel model, IFormView view) {
        // Mirrors setRenewConInfo for the change application: the labels carry suffix 2, and most
        // dates are formatted with the hlcm_contractapplychange entity key. There is no renew
        // count in this panel.
        DynamicObject dataEntity = model.getDataEntity();
        //原合同相关信息
        DynamicObject oldContractDy = dataEntity.getDynamicObject("oldcontract");
        // As in the renew panel, a missing oldcontract leaves every l2…2 label unchanged while the
        // right half is still filled.
        if (oldContractDy != null) {
            // 合同编号
            setLabel(view, "l2contractnumber2", oldContractDy.getString("number"));

            // 合同类别
            DynamicObject contractType = oldContractDy.getDynamicObject("contracttype");
            if (contractType != null) {
                setLabel(view, "l2contracttype2", contractType.getString("name"));
            }

            // 期限类型
            DynamicObject periodType = oldContractDy.getDynamicObject("periodtype");
            if (periodType != null) {
                setLabel(view, "l2periodtype2", periodType.getString("name"));
            }

            // 合同开始日期
            Date startDate = oldContractDy.getDate("startdate");
            if (startDate != null) {
                // Old-contract start and end dates use the change application's entity key; the
                // probation dates below use hlcm_contract instead.
                setLabel(view, "l2startdate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "startdate", startDate));
            }

            // 合同结束日期
            Date endDate = oldContractDy.getDate("enddate");
            if (endDate != null) {
                setLabel(view, "l2enddate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "enddate", endDate));
            }

            // 合同期限
            BigDecimal period = oldContractDy.getBigDecimal("period");
            String periodUnit = oldContractDy.getString("periodunit");
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                // The old contract's period uses the same one-decimal HALF_UP rendering as the
                // application's period.
                setLabel(view, "l2period2", period.setScale(1, RoundingMode.HALF_UP).toString()
                        .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
            }

            // 试用期开始日期
            Date probationStartDate = oldContractDy.getDate("probationstartdate");
            if (probationStartDate != null) {
                setLabel(view, "l2probationstartdate2", HRInteDateTimeUtil.formatDate("hlcm_contract", "probationstartdate", probationStartDate));
            }

            // 试用期结束日期
            Date probationEndDate = oldContractDy.getDate("probationenddate");
            if (probationEndDate != null) {
                setLabel(view, "l2probationenddate2", HRInteDateTimeUtil.formatDate("hlcm_contract", "probationenddate", probationEndDate));
            }

            // 试用期时长
            BigDecimal probationPeriod = oldContractDy.getBigDecimal("probationperiod");
            String probationUnit = oldContractDy.getString("probationunit");
            if (probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) != 0) {
                // Whole-number HALF_UP rounding, e.g. 5.5 shows as "6" followed by the probation
                // unit text.
                setLabel(view, "l2probationperiod2", probationPeriod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationUnit));
            }

            // 合同签订日期
            Date signedDate = oldContractDy.getDate("signeddate");
            if (signedDate != null) {
                setLabel(view, "l2signeddate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "signeddate", signedDate));
            }
            //签订方式
            String signway = oldContractDy.getString("signway");
            if (HRStringUtils.isNotEmpty(signway)){
                // Only a non-empty sign-way key is translated through SignWayEnum before display.
                setLabel(view, "l2signway2", SignWayEnum.getValueByKey(signway));
            }
        }
        // 合同编号
        setLabel(view, "r2contractnumber2", dataEntity.getString("contractnumber"));

        // 合同类别
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        if (contractType != null) {
            setLabel(view, "r2contracttype2", contractType.getString("name"));
        }

        // 期限类型
        DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
        if (periodType != null) {
            setLabel(view, "r2periodtype2", periodType.getString("name"));
        }

        // 合同开始日期
        Date startDate = dataEntity.getDate("startdate");
        if (startDate != null) {
            // Application-side start and end dates, formatted with the same change entity key as
            // the old-contract side.
            setLabel(view, "r2startdate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "startdate", startDate));
        }

        // 合同结束日期
        Date endDate = dataEntity.getDate("enddate");
        if (endDate != null) {
            setLabel(view, "r2enddate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "enddate", endDate));
        }

        // 合同期限
        BigDecimal period = dataEntity.getBigDecimal("period");
        String periodUnit = dataEntity.getString("periodunit");
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            setLabel(view, "r2period2", period.setScale(1, RoundingMode.HALF_UP).toString()
                    .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
        }

        // 合同签订日期
        Date signedDate = dataEntity.getDate("signeddate");
        if (signedDate != null) {
            setLabel(view, "r2probationstartdate2", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "signeddate", signedDate));
        }

        // 实际签署日期
        Date actualSignDate = dataEntity.getDate("actualsigndate");
        if (actualSignDate != null) {
            setLabel(view, "r2actualsigndate1", HRInteDateTimeUtil.formatDate("hlcm_contractapplychange", "actualsigndate", actualSignDate));
        }

        // 合同备注
        String contractRemark = dataEntity.getString("contractremark");
        // An empty remark leaves the label unchanged, because setLabel filters it out.
        setLabel(view, "r2contractremark2", contractRemark);

        // 电子合同模板
        DynamicObject contractTemplateHisDy = dataEntity.getDynamicObject("contractemplatehis");
        if (contractTemplateHisDy != null) {
            setLabel(view, "r2contractemplatehis2", contractTemplateHisDy.getString("name"));
        }

        // 签订方式
        String signway = dataEntity.getString("signway");
        if (HRStringUtils.isNotEmpty(signway)){
            // The application's sign-way key is translated the same way as the old contract's.
            setLabel(view, "r2signway2", SignWayEnum.getValueByKey(signway));
        }

        // 签订原因
        String signreason = dataEntity.getString("signreason");
        if (HRStringUtils.isNotEmpty(signreason)){
            setLabel(view, "r2signreason2", signreason);
        }

        // 员工签署状态
        String empsignstatus = MethodUtil.getComboKeyValue(dataEntity.getDataEntityType().getName(),"empsignstatus").get(dataEntity.getString("empsignstatus"));
        if (HRStringUtils.isNotEmpty(empsignstatus)){
            setLabel(view, "r2empsignstatus2", empsignstatus);
        }

        // 公司签署状态
        String compsignstatus = MethodUtil.getComboKeyValue(dataEntity.getDataEntityType().getName(),"compsignstatus").get(dataEntity.getString("compsignstatus"));
        if (HRStringUtils.isNotEmpty(compsignstatus)){
            setLabel(view, "r2compsignstatus2", compsignstatus);
        }
    }

    /**
     * @Description 个人基本信息及合同信息贴入主面板
     */
    public void setMainConInfo(DynamicObject dataEntity, IFormView view) {
        /** 合同信息 */
        DynamicObject actualSignCompanyHis = dataEntity.getDynamicObject("actualsigncompanyhis");
        DynamicObject suggestSignCompanyHis = dataEntity.getDynamicObject("suggestsigncomphis");
        // The suggested company goes through LabelOperateUtils.setLabel rather than the local
        // helper, and is guarded with HRObjectUtils.isEmpty rather than a plain null check.
        if (!HRObjectUtils.isEmpty(suggestSignCompanyHis)) {
            LabelOperateUtils.setLabel(view, "l1suggestsigncompany", suggestSignCompanyHis.getString("name"));
        }
        // All seven company labels are read from the same actual-signing-company record.
        // corporateorg is read through the dotted path reorg.name on that record.
        if (actualSignCompanyHis != null) {
            setLabel(view, "l1actualsigncompany", actualSignCompanyHis.getString("name"));
            setLabel(view, "l1corporateorg",  actualSignCompanyHis.getString("reorg.name"));
            setLabel(view, "l1organizationcode",  actualSignCompanyHis.getString("unifiedcode"));
            setLabel(view, "l1legalperson",  actualSignCompanyHis.getString("representative"));
            setLabel(view, "l1address",  actualSignCompanyHis.getString("address"));
            setLabel(view, "l1empphone",  actualSignCompanyHis.getString("contactnumber"));
            setLabel(view, "l1postalcode",  actualSignCompanyHis.getString("postalcode"));
        }

        /** 个人基本信息 */
        // 姓名
        setLabel(view, "r1name", dataEntity.getString("empname"));
        // Unlike the label beside it, this writes into the model field r2name with no emptiness
        // check, so an empty source value is still written into the model.
        view.getModel().setValue("r2name",  ContractPageLoadUtils.getStringValue(dataEntity,"empname"));
        // 证件类型
        DynamicObject cardType = dataEntity.getDynamicObject("cardtype");
        // The card type is a reference, shown by name only when present.
        if (cardType != null) {
            setLabel(view, "r1cardtype", cardType.getString("name"));
        }
        // 证件号码
        setLabel(view, "r1cardnum", dataEntity.getString("cardnumber"));
        // Each personal field is written twice: as text on an r1 label, and as a value in the
        // matching r2 model field through ContractPageLoadUtils.getStringValue.
        view.getModel().setValue("r2cardnum", ContractPageLoadUtils.getStringValue(dataEntity,"cardnumber"));
        // 户口所在地
        setLabel(view, "r1householdregister", dataEntity.getString("householdregister"));
        // The household register follows the same label-plus-model pattern as name and card
        // number.
        view.getModel().setValue("r2householdregister", ContractPageLoadUtils.getStringValue(dataEntity,"householdregister"));
        // 住所地
        setLabel(view, "r1residentialaddress", dataEntity.getString("residentialaddress"));
        view.getModel().setValue("r2residentialaddress", ContractPageLoadUtils.getStringValue(dataEntity,"residentialaddress"));
        // 员工手机
        setLabel(view, "r1empphone", dataEntity.getString("empphone"));
        // Phone is the last field copied into the model; signreason, baselocation and nation below
        // go to labels only.
        view.getModel().setValue("r2empphone", ContractPageLoadUtils.getStringValue(dataEntity,"empphone"));
        // 签订原因
        setLabel(view, "r1signreason", dataEntity.getString("signreason"));
        // 所属地区
        setLabel(view, "r1baselocation", dataEntity.getString("baselocation"));
        // 国籍/地区
        setLabel(view, "r1nation", dataEntity.getString("nation"));
    }
    /**
     * Central label writer: it fetches the control by key and sets its text only when the control
     * is present and the value is non-empty. A null or empty value never blanks a label that
     * already has text.
     */
    private void setLabel(IFormView formView, String labelKey, String labelShowVal) {
        Label label = formView.getControl(labelKey);
        // Both conditions are needed: a key with no control on this form is ignored instead of
        // failing, and an empty value keeps the previous text.
        if (!HRObjectUtils.isEmpty(label) && !HRStringUtils.isEmpty(labelShowVal)) {
            label.setText(labelShowVal);
        }
    }

/**
 * @Description 办理页面设置原合同信息、办理后合同信息面板值
 * @param businessType 业务类型
 */
    public void setHandleBillRenewOrChangePanelInfo(IDataModel model, IFormView view, String businessType) {
        // Handling-page variant: it fills old… labels from the oldcontract record and new… labels
        // from the data entity. It also shows the signing company on both sides and adds the renew
        // count only for renewals.
        DynamicObject dataEntity = model.getDataEntity();
        //原合同相关信息
        DynamicObject oldContractDy = dataEntity.getDynamicObject("oldcontract");
        // A missing old contract skips every old… label, leaving them as they were.
        if (oldContractDy != null) {
            // 合同编号
            setLabel(view, "oldcontractnumbervalue", oldContractDy.getString("number"));
            // 签订组织
            DynamicObject actualSignCompany = oldContractDy.getDynamicObject("actualsigncompany");
            // The old contract's signing company is a reference, shown by its name after a null
            // check.
            if (actualSignCompany != null) {
                setLabel(view, "oldactualsigncompanyvalue", actualSignCompany.getString("name"));
            }
            // 合同类别
            DynamicObject contractType = oldContractDy.getDynamicObject("contracttype");
            if (contractType != null) {
                setLabel(view, "oldcontracttypevalue", contractType.getString("name"));
            }

            // 期限类型
            DynamicObject periodType = oldContractDy.getDynamicObject("periodtype");
            if (periodType != null) {
                setLabel(view, "oldperiodtypevalue", periodType.getString("name"));
            }

            // 合同开始日期
            Date startDate = oldContractDy.getDate("startdate");
            if (startDate != null) {
                // Old-contract dates are formatted with the hlcm_contractsource entity key, each
                // with its own field key.
                setLabel(view, "oldstartdatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractsource", "startdate", startDate));
            }

            // 合同期限
            BigDecimal period = oldContractDy.getBigDecimal("period");
            String periodUnit = oldContractDy.getString("periodunit");
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                // Old period, e.g. 1.25 rounds HALF_UP to "1.3" and the unit text for periodunit
                // is appended.
                setLabel(view, "oldperiodvalue", period.setScale(1, RoundingMode.HALF_UP).toString()
                        .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
            }

            // 计划结束日期
            Date endDate = oldContractDy.getDate("enddate");
            if (endDate != null) {
                setLabel(view, "oldplanenddatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractsource", "enddate", endDate));
            }

            // 试用期开始日期
            Date probationStartDate = oldContractDy.getDate("probationstartdate");
            if (probationStartDate != null) {
                setLabel(view, "oldprobationstartdateval", HRInteDateTimeUtil.formatDate("hlcm_contractsource", "probationstartdate", probationStartDate));
            }

            // 试用期结束日期
            Date probationEndDate = oldContractDy.getDate("probationenddate");
            if (probationEndDate != null) {
                setLabel(view, "oldprobationenddatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractsource", "probationenddate", probationEndDate));
            }

            // 试用期时长
            BigDecimal probationPeriod = oldContractDy.getBigDecimal("probationperiod");
            String probationUnit = oldContractDy.getString("probationunit");
            if (probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) != 0) {
                // The probation length is rounded to a whole number, e.g. 2.5 becomes "3",
                // followed by the probation unit text.
                setLabel(view, "oldprobationperiodvalue",
                        probationPeriod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationUnit));
            }

            // 合同签订日期
            Date signedDate = oldContractDy.getDate("signeddate");
            if (signedDate != null) {
                setLabel(view, "oldsigneddatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractsource", "signeddate", signedDate));
            }
        }
        // 合同编号
        setLabel(view, "newcontractnumbervalue", dataEntity.getString("contractnumber"));

        // 签订组织
        DynamicObject actualSignCompanyHis = dataEntity.getDynamicObject("actualsigncompanyhis");
        // On the new side, the signing company comes from actualsigncompanyhis rather than the old
        // contract's actualsigncompany reference.
        if (actualSignCompanyHis != null) {
            setLabel(view, "newactualsigncompanyvalue", actualSignCompanyHis.getString("name"));
        }

        // 合同类别
        DynamicObject contractType = dataEntity.getDynamicObject("contracttype");
        if (contractType != null) {
            setLabel(view, "newcontracttypevalue", contractType.getString("name"));
        }

        // 期限类型
        DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
        if (periodType != null) {
            setLabel(view, "newperiodtypevalue", periodType.getString("name"));
        }

        // 合同开始日期
        Date startDate = dataEntity.getDate("startdate");
        if (startDate != null) {
            // New-side dates are formatted with the hlcm_contractapplyhandle entity key.
            setLabel(view, "newstartdatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractapplyhandle", "startdate", startDate));
        }

        // 合同期限
        BigDecimal period = dataEntity.getBigDecimal("period");
        String periodUnit = dataEntity.getString("periodunit");
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            // Same one-decimal HALF_UP rendering as the old period, so both sides of the panel
            // read alike.
            setLabel(view, "newperiodvalue", period.setScale(1, RoundingMode.HALF_UP).toString()
                    .concat(PeriodUnitEnum.getValueByKey(periodUnit)));
        }

        // 续签合同结束日期
        Date endDate = dataEntity.getDate("enddate");
        if (endDate != null) {
            setLabel(view, "newenddatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractapplyhandle", "enddate", endDate));
        }

        // 合同签订日期
        Date signedDate = dataEntity.getDate("signeddate");
        if (signedDate != null) {
            setLabel(view, "newsigneddatevalue", HRInteDateTimeUtil.formatDate("hlcm_contractapplyhandle", "signeddate", signedDate));
        }

        // 续签次数
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            // This runs only when businessType equals the RENEW combo key; for any other type the
            // renew count label is left untouched, and when it runs a count of 0 still shows "0".
            int renewCount = dataEntity.getInt("renewcount");
            setLabel(view, "newrenewcountvalue", String.valueOf(renewCount));
        }

        // 签订原因
        setLabel(view, "newsignreasonvalue", dataEntity.getString("signreason"));

        // 合同备注
        setLabel(view, "newsignremarkvalue1", dataEntity.getString("contractremark"));
    }

}
