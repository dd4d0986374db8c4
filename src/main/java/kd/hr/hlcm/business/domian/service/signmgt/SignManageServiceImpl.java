/*
 * Implements the sign-bill service for hlcm_contractapplybase bills. It fills each entry row's
 * contract template with the bill's values, loads a bill only for the employee it belongs to,
 * starts batch e-signing, records confirmed personal info, checks data-rule permission and derives
 * an activity status from the bill's activities. empBatchSign and empInfoConfirm both call
 * replaceKeywordGenContract to get the file path stored in presigndocurl, then save the bill with
 * CommonRepository.saveOne. empInfoConfirm goes through loadCurUserSignBill first, so only the
 * bill's own employee can confirm, and only while the business status is CONFIRM; the status then
 * becomes PSIGN.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 签署管理服务实现
 */
public class SignManageServiceImpl implements ISignManageService {

    /**
     * Shared instance; the class has only constant static fields, so one instance holds no
     * per-call state.
     */
    static final SignManageServiceImpl INSTANCE = new SignManageServiceImpl();

    /** 签署单 */
    private static final String SIGN_BILL = "hlcm_contractapplybase";

    /** 合同模板关键字 ${字段} */
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{([\\w.]+)}");

    /**
     * Returns the stored path of the generated contract, or null when the row has no template
     * history id or that history has no attachment. The template's first attachment is read whole
     * as UTF-8. Each ${name} match, where name is word characters and dots (e.g. ${empname} or
     * ${company.name}), is replaced by signBill.getString(name), and a null value becomes empty
     * text. A read failure becomes a KDBizException carrying the IO message.
     */
    @Override
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject entryRow, boolean flag1, boolean flag2) {
        // 模板历史版本的第一个附件为合同模板文件，其中的 ${字段} 替换为签署单的值
        String templateHisId = entryRow.getString("texthis.id");
        // An empty id skips the query and is treated like a template history without attachments.
        DynamicObject[] attachments = HRStringUtils.isEmpty(templateHisId) ? new DynamicObject[0]
                : BosAttachmentRepository.getInstance().queryByInterId(templateHisId, "hlcm_contracttemplatehis", "ffileid");
        if (attachments.length == 0) {
            return null;
        }
        String templatePath = attachments[0].getString("ffileid");
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        String text;
        // try-with-resources closes the template stream even when reading fails.
        try (InputStream in = fileService.getInputStream(templatePath)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        Matcher matcher = KEYWORD.matcher(text);
        StringBuilder contract = new StringBuilder();
        while (matcher.find()) {
            String value = signBill.getString(matcher.group(1));
            // quoteReplacement makes a $ or \ inside a field value appear literally instead of
            // being read as a group reference.
            matcher.appendReplacement(contract, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(contract);
        // The file name is kept from the template path, e.g. bill 10, row 20 and template
        // "x/y/tpl.docx" give "/hlcm/contract/10/20/tpl.docx".
        String path = "/hlcm/contract/" + signBill.getPkValue() + "/" + entryRow.getPkValue()
                + templatePath.substring(templatePath.lastIndexOf('/'));
        // The value returned by the file service's upload is what callers store in the row's
        // presigndocurl.
        return fileService.upload(path, new ByteArrayInputStream(contract.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns the bill only when the user id found for its empnumber equals the current user's id.
     * An empty id, a missing bill or a different user all raise the same not-found message. A
     * non-numeric id fails in Long.valueOf with NumberFormatException.
     */
    @Override
    public DynamicObject loadCurUserSignBill(String signBillId) {
        DynamicObject signBill = HRStringUtils.isEmpty(signBillId) ? null
                : CommonRepository.queryById(SIGN_BILL, null, Long.valueOf(signBillId));
        // 签署单员工工号对应的用户须为当前用户
        if (signBill == null || BosUserRepository.getBosUserId(signBill.getString("empnumber"))
                != RequestContext.get().getCurrUserId()) {
            throw new KDBizException(ResManager.loadKDString("未找到您的签署单据，请联系HR。", "SignManageServiceImpl_10",
                    "hr-hlcm-business"));
        }
        return signBill;
    }

    /**
     * Sends one map per entry row (row id, contract number, file path, employee number) to the
     * hrcs batchSign service. It writes back the contract numbers from the reply's "contractnos"
     * map, saves the bill, then opens the reply's "signurl" in the view.
     */
    @Override
    public void empBatchSign(IFormView view, DynamicObject signBill) {
        DynamicObjectCollection rows = signBill.getDynamicObjectCollection("entryentity");
        List<Map<String, Object>> contracts = new ArrayList<>();
        for (DynamicObject row : rows) {
            // Only rows without a file are generated; rows that already have presigndocurl keep
            // their existing file.
            if (HRStringUtils.isEmpty(row.getString("presigndocurl"))) {
                row.set("presigndocurl", replaceKeywordGenContract(signBill, row, false, false));
            }
            Map<String, Object> contract = new HashMap<>();
            contract.put("rowid", row.getPkValue());
            contract.put("contractno", row.getString("contractno"));
            contract.put("fileurl", row.getString("presigndocurl"));
            contract.put("empnumber", signBill.getString("empnumber"));
            contracts.add(contract);
        }
        // 电子签服务为新合同生成合同编号，返回批量签署页面
        Map<?, ?> result = (Map<?, ?>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSSignService", "batchSign", contracts);
        Map<?, ?> contractNos = (Map<?, ?>) result.get("contractnos");
        for (DynamicObject row : rows) {
            // Numbers are looked up by the row id as text, e.g. row 20 uses key "20"; a row
            // missing from the reply gets null.
            row.set("contractno", contractNos.get(String.valueOf(row.getPkValue())));
        }
        // The bill is saved with the new contract numbers before the signing page is opened.
        CommonRepository.saveOne(SIGN_BILL, signBill);
        view.openUrl((String) result.get("signurl"));
    }

    /**
     * Shows the content of the hlcm_signprompt record promptId in the HTML control htmlApKey. A
     * missing record or control leaves the view unchanged.
     */
    @Override
    public void initPrompt(IFormView view, Long promptId, String htmlApKey) {
        DynamicObject prompt = CommonRepository.queryById("hlcm_signprompt", "content", promptId);
        Html html = view.getControl(htmlApKey);
        if (prompt != null && html != null) {
            html.setContent(prompt.getString("content"));
        }
    }

    @Override
    public void empInfoConfirm(String signBillId, DynamicObject confirmedData) {
        DynamicObject signBill = loadCurUserSignBill(signBillId);
        // Only a bill still in CONFIRM status may be confirmed; every other status is reported as
        // already confirmed.
        if (!HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.CONFIRM.getCombKey())) {
            throw new KDBizException(ResManager.loadKDString("您的个人信息已提交确认，无需重复确认。", "SignManageServiceImpl_11",
                    "hr-hlcm-business"));
        }
        // Exactly these five personal fields are copied from the submitted data; its other fields
        // are ignored.
        for (String field : new String[]{"empname", "cardtype", "cardnumber", "empphone", "residentialaddress"}) {
            signBill.set(field, confirmedData.get(field));
        }
        // 合同文件按确认后的信息重新生成，单据进入待员工签署
        for (DynamicObject row : signBill.getDynamicObjectCollection("entryentity")) {
            String url = replaceKeywordGenContract(signBill, row, false, false);
            // Unlike empBatchSign, a row whose template yields no file keeps its previous path.
            if (url != null) {
                row.set("presigndocurl", url);
            }
        }
        // The status moves to PSIGN after every row is regenerated, and one save writes the
        // fields, paths and status together.
        signBill.set("businessstatus", BusinessStatusEnum.PSIGN.getCombKey());
        CommonRepository.saveOne(SIGN_BILL, signBill);
    }

    /**
     * Returns "" when the current record is within the user's data rule for operateKey. Otherwise
     * it returns a localized message with operateName filled in. The result is never null.
     */
    @Override
    public String permissionValidate(IFormView view, String operateKey, String operateName) {
        // 数据规则：单据须在用户该操作的数据规则范围内（功能权限由平台按操作的权限项校验）
        if (!SignListPermissionUtils.checkDataRulePermission(view.getFormShowParameter().getFormId(), operateKey,
                view.getEntityId(), view.getModel().getDataEntity().getPkValue())) {
            return ResManager.loadKDString("您没有“%s”的数据权限。", "SignManageServiceImpl_20", "hr-hlcm-business",
                operateName);
        }
        return "";
    }

    /**
     * Collects the distinct process statuses of the bill's hlcm_activity records and ranks them.
     * Any PROCESSING or SUBMITTED gives IN_PROGRESS; otherwise any TERMINATED gives TERMINATED.
     * Otherwise only PROCESSED gives FINISHED, and anything else, including no activities at all,
     * gives NOT_STARTED. E.g. {PROCESSED, TERMINATED} gives TERMINATED.
     */
    @Override
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
        Set<String> statuses = new HashSet<>();
        for (DynamicObject activity : CommonRepository.query("hlcm_activity", "processstatus",
                new QFilter[]{new QFilter("signapply.id", "=", signBill.getLong("id"))})) {
            statuses.add(activity.getString("processstatus"));
        }
        // 有处理中或已提交的活动即为进行中；全部已处理为已完成
        if (statuses.contains(ProcessStatusEnum.PROCESSING.getValue())
                || statuses.contains(ProcessStatusEnum.SUBMITTED.getValue())) {
            return ActivityStatusEnum.IN_PROGRESS;
        }
        if (statuses.contains(ProcessStatusEnum.TERMINATED.getValue())) {
            return ActivityStatusEnum.TERMINATED;
        }
        // Set equality requires PROCESSED to be the only status; PROCESSED mixed with any status
        // not matched above falls through to NOT_STARTED.
        if (statuses.equals(Collections.singleton(ProcessStatusEnum.PROCESSED.getValue()))) {
            return ActivityStatusEnum.FINISHED;
        }
        return ActivityStatusEnum.NOT_STARTED;
    }

    /**
     * Signing may start only when getActivityStatusEnum reports NOT_STARTED.
     */
    @Override
    public boolean isAbleBeginSign(ActivityStatusEnum status) {
        return status == ActivityStatusEnum.NOT_STARTED;
    }
}
