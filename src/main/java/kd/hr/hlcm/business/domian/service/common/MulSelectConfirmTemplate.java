/*
 * Drives a confirmed operation on one or many bills. Every dialog and message takes the operation
 * caption from the supplier. invokeOperation runs the operation and flattens its errors into one
 * text. The export methods build a header map, plus rows from bill numbers, employee names and
 * per-pk errors. The two export pairs differ only in the result column, which the confirm-result
 * export adds.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 操作确认模板：单据（表单）与列表的确认、执行及结果导出
 */
public class MulSelectConfirmTemplate {

    private static final String BUNDLE = "hr-hlcm-business";

    /**
     * The supplier is held instead of the text, so each caption is loaded when it is asked for.
     */
    private final Supplier<String> name;

    MulSelectConfirmTemplate(Supplier<String> name) {
        this.name = name;
    }

    /**
     * Operation caption, used as dialog caption and operation name.
     */
    public String getName() {
        return name.get();
    }

    /**
     * Runs the operation on the bills of the form or list view: "" on success, else the error text. A form runs it
     * as its own operation, so its plug-ins see it; a list runs it on the pks by the operation service.
     */
    public String invokeOperation(IFormView view, String operateKey, Object[] pkValues) {
        OperateOption option = OperateOption.create();
        // Passes the app id of the showing form to the operation as the variable currbizappid.
        option.setVariableValue("currbizappid", view.getFormShowParameter().getAppId());
        // A list view runs the operation through the operation service on the given pks of the
        // list's bill form. Any other view runs it as its own operation and ignores pkValues.
        OperationResult result = view instanceof IListView
                ? OperationServiceHelper.executeOperate(operateKey, ((IListView) view).getBillFormId(), pkValues, option)
                : view.invokeOperation(operateKey, option);
        // A null result counts as success.
        if (result == null || result.isSuccess()) {
            return "";
        }
        List<String> messages = result.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getMessage).collect(Collectors.toList());
        // Each error or validation message becomes one line, so two failures give "msg1\nmsg2".
        // When there are none, the result's overall message is used instead.
        return messages.isEmpty() ? result.getMessage() : String.join("\n", messages);
    }

    /**
     * pkValue is not used in the text; this box speaks of "this data", while the multi box speaks
     * of the selected data.
     */
    public void singleOkCancelBox(IFormView view, Object pkValue, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("确定要%s该数据吗？", "MulSelectConfirmTemplate_0", BUNDLE, getName()),
                MessageBoxOptions.OKCancel, listener);
    }

    public void multiOkCancelBox(IFormView view, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("确定要%s选中的数据吗？", "MulSelectConfirmTemplate_1", BUNDLE, getName()),
                MessageBoxOptions.OKCancel, listener);
    }

    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请选择要%s的数据。", "MulSelectConfirmTemplate_2", BUNDLE, getName());
    }

    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("%s成功。", "MulSelectConfirmTemplate_3", BUNDLE, getName());
    }

    /**
     * The export file is named after the operation caption.
     */
    public String getFileName() {
        return getName();
    }

    public boolean isShowComment() {
        return false;
    }

    public Object getMulSelectConfirmExcelHead(String formId) {
        return head(false);
    }

    public Object getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> errorInfoMap, String formId) {
        return rows(pkValues, errorInfoMap, formId, false);
    }

    public Object getConfirmResultExcelHead(String formId) {
        return head(true);
    }

    public Object getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorInfoMap, String formId) {
        return rows(pkValues, errorInfoMap, formId, true);
    }

    /**
     * Columns of the export: bill number, employee, (result,) message.
     */
    private static Map<String, String> head(boolean withResult) {
        // LinkedHashMap keeps the column order: billno, empname, then result when asked for, then
        // message.
        Map<String, String> head = new LinkedHashMap<>();
        head.put("billno", ResManager.loadKDString("单据编号", "MulSelectConfirmTemplate_4", BUNDLE));
        head.put("empname", ResManager.loadKDString("姓名", "MulSelectConfirmTemplate_5", BUNDLE));
        if (withResult) {
            head.put("result", ResManager.loadKDString("结果", "MulSelectConfirmTemplate_6", BUNDLE));
        }
        head.put("message", ResManager.loadKDString("原因", "MulSelectConfirmTemplate_7", BUNDLE));
        return head;
    }

    /**
     * One row per pk from the records of formId, with the pk's error text ("" when it passed).
     */
    private static List<Map<String, Object>> rows(Object[] pkValues, Map<Object, String> errorInfoMap, String formId,
            boolean withResult) {
        // Records are keyed by the pk as text, so a pk passed as a Long or a String finds the same
        // record.
        Map<Object, DynamicObject> records = new HashMap<>();
        for (DynamicObject record : CommonRepository.query(formId, "id,billno,empname",
                new QFilter[]{new QFilter("id", "in", pkValues)})) {
            records.put(String.valueOf(record.getPkValue()), record);
        }
        // Rows follow the order of pkValues, not the order of the query. A pk with no record still
        // gets a row, with an empty number and name.
        List<Map<String, Object>> rows = new ArrayList<>(pkValues.length);
        for (Object pkValue : pkValues) {
            DynamicObject record = records.get(String.valueOf(pkValue));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("billno", record == null ? "" : record.getString("billno"));
            row.put("empname", record == null ? "" : record.getString("empname"));
            // The error is looked up by the pk as passed. No entry means the bill passed, shown as
            // success with an empty message.
            String error = errorInfoMap.get(pkValue);
            if (withResult) {
                row.put("result", error == null
                        ? ResManager.loadKDString("操作成功", "AbstractMulSelectConfirmTemplate_0", BUNDLE)
                        : ResManager.loadKDString("操作失败", "AbstractMulSelectConfirmTemplate_1", BUNDLE));
            }
            row.put("message", error == null ? "" : error);
            rows.add(row);
        }
        return rows;
    }
}
