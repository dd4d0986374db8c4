/*
 * Runs confirmable contract operations on the selected rows of a bill list. beforeDoOperation
 * cancels the click and runs the "pre" check. A single row goes through the template and a Yes/No
 * box. Several rows go through one batch pre operation, whose outcome leads to a Yes/No box,
 * direct batch execution for submit, or a summary form of passed and failed rows. confirmCallBack
 * and closedCallBack then run the real operation, closedCallBack only on the row ids cached under
 * ABLE_OPERATE_PK_VALUES. Per-row failures from batchInvokeOperation are reported on a result
 * form.
 */
package kd.hr.hlcm.formplugin.common;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;

/**
 * description: 合同管理，处理单据动态表单相关的多选确认 公共操作列表插件
 **/
public class MulSelectConfirmCommonListPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(MulSelectConfirmCommonListPlugin.class);

    /**
     * 可操作的单据pk集合，pre操作后缓存，确认后可操作这个集合的单据
     */
    private static final String ABLE_OPERATE_PK_VALUES = "ableOperatePkValues";

    /**
     * Keys without a template are left alone. With no selection the operation is cancelled and
     * neither branch below runs, since both need at least one row.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        String formId = source.getEntityId();

        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
        if (template == null) {
            return;
        }

        IFormView view = this.getView();
        ListView listView = (ListView) view;
        Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();

        int selectAmount = pkValues.length;
        // With nothing selected, the message is shown and the operation is cancelled.
        if (selectAmount == 0) {
            listView.showErrorNotification(template.getEmptySelectMessage());
            args.setCancel(true);
        }
        // One row: the template's pre check decides between the Yes/No box and an error. The
        // operation stays cancelled either way and runs later from confirmCallBack on Yes.
        if (selectAmount == 1) {
            // 单选提交直接放行
            if (HRStringUtils.equals(operateKey, "submit")) {
                return;
            }
            args.setCancel(true);
            String message = template.invokeOperation(listView, "pre" + operateKey, pkValues);
            if (HRStringUtils.isEmpty(message)) {
                template.singleOkCancelBox(listView, pkValues[0], new ConfirmCallBackListener(operateKey, this));
            } else {
                listView.showErrorNotification(message);
            }
        } else if (selectAmount > 1) {
            // Several rows: the pre check runs as one operation over all selected ids, with the
            // form's app id passed as the "currbizappid" variable, the same way
            // batchInvokeOperation runs the real one.
            args.setCancel(true);

            Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.length);
            String appId = view.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation appId|{}", appId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult preOpResult =
                    OperationServiceHelper.executeOperate(
                            "pre" + operateKey, listView.getBillFormId(), pkValues, operateOption);

            List<Object> preValidateSuccessPkValues = new ArrayList<>(pkValues.length);
            // When every row passes, submit runs at once and shows the result page, while other
            // keys ask for confirmation through the multi-row box.
            if (preOpResult.isSuccess()) {
                // 仅提交可以不弹出确认页面的操作直接执行
                if (HRStringUtils.equals(operateKey, "submit")) {
                    Map<Object, String> errorInfoMap = batchInvokeOperation(listView, operateKey, pkValues);
                    showConfirmResultPage(view, errorInfoMap, template, pkValues);
                    view.invokeOperation("refresh");
                } else {
                    template.multiOkCancelBox(this.getView(), new ConfirmCallBackListener(operateKey, this));
                }
                return;
            } else {// 有校验失败的数据
                preValidateSuccessPkValues.addAll(preOpResult.getSuccessPkIds());
                // Messages for the same row are joined with a space, so a row with two failures
                // counts once in the map.
                preErrorInfoMap.putAll(
                        preOpResult.getAllErrorOrValidateInfo().stream()
                                .collect(
                                        Collectors.toMap(
                                                IOperateInfo::getPkValue,
                                                IOperateInfo::getMessage,
                                                (v1, v2) -> v1 + " " + v2)));
                // Each message is cut after its first full-width colon to drop the row-specific
                // prefix. A message without one is kept whole, because indexOf gives -1 and
                // substring(0) returns it all. For example, "A：x", "B：x" and "C：x" give the set
                // {x}.
                Set<String> errorSet =
                        preErrorInfoMap.values().stream()
                                .map(value -> value.substring(value.indexOf('：') + 1))
                                .collect(Collectors.toSet());
                // If every selected row failed for the same reason, only that reason is shown and
                // no summary form opens. Mixed reasons or partial failures fall through to the
                // summary form.
                if (preErrorInfoMap.size() == pkValues.length && errorSet.size() == 1) {
                    listView.showErrorNotification(errorSet.iterator().next());
                    return;
                }
            }

            IPageCache pageCache = this.getPageCache();
            // Only the ids that passed are cached, and closedCallBack runs the operation on these
            // alone once the user confirms.
            putAbleOperatePkValues(pageCache, preValidateSuccessPkValues);

            Map<String, Object> params = new HashMap<>(8);
            // Counts are totals over the selection, e.g. 5 rows with 2 failing give sum 5,
            // incongruent 2 and coincident 3.
            params.put("sumlabel", pkValues.length);
            params.put("incongruentlabel", preErrorInfoMap.size());
            params.put("coincidentlabel", pkValues.length - preErrorInfoMap.size());
            params.put("filename", template.getFileName());
            params.put("headDataList", template.getMulSelectConfirmExcelHead(formId));
            params.put(
                    "exportDataList",
                    template.getMulSelectConfirmExportData(pkValues, preErrorInfoMap, formId));
            // The operation key goes in as "donothing_confirm" and is also the close-callback id,
            // so closedCallBack can find the template again.
            params.put("donothing_confirm", operateKey);
            params.put("isShowCommentFlag",template.isShowComment());

            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hlcm_mulselectconfirm");
            showParameter.setCaption(template.getName());
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParams(params);
            showParameter.setCloseCallBack(new CloseCallBack(this, operateKey));
            listView.showForm(showParameter);
        }
    }

    /**
     * Closing the summary form with isConfirm true runs the real operation on the cached passing
     * ids. A key without a template, or any other return data, does nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String callBackId = event.getActionId();
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);

        Map<String, Object> result = (Map<String, Object>) event.getReturnData();
        if (template == null || result == null || !(Boolean) result.get("isConfirm")) {
            return;
        }

        IFormView view = this.getView();
        String cachedPkValues = this.getPageCache().get(ABLE_OPERATE_PK_VALUES);
        // If the cached text cannot be parsed, the list is empty and the operation is called with
        // no ids.
        Object[] pkValues = this.parsePkValues(cachedPkValues).toArray();
        Map<Object, String> errorInfoMap = batchInvokeOperation(view, callBackId, pkValues);
        showConfirmResultPage(view, errorInfoMap, template, pkValues);
        view.invokeOperation("refresh");
    }

    /**
     * Handles both the single-row and the multi-row Yes/No boxes, whose callback id is the
     * operation key. The selection is read again here. One selected row gets a toast for its
     * result; any other count goes through the batch and the result page.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
        if (template == null) return;

        if (e.getResult() == MessageBoxResult.Yes) {
            Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
            IFormView view = this.getView();
            if (pkValues.length == 1) {
                String message = template.invokeOperation(view, callBackId, pkValues);
                if (HRStringUtils.isEmpty(message)) {
                    view.showSuccessNotification(template.getSingleOkSuccessMessage());
                    view.invokeOperation("refresh");
                } else {
                    view.showErrorNotification(message);
                }
            } else {
                Map<Object, String> errorInfoMap = batchInvokeOperation(view, callBackId, pkValues);
                showConfirmResultPage(view, errorInfoMap, template, pkValues);
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * Success is counted as selected ids minus ids in the error map, e.g. 4 ids with 1 error give
     * 3 successes and 1 failure. Labels and export data come from the template for the list's bill
     * form id.
     */
    private void showConfirmResultPage(
            IFormView view,
            Map<Object, String> errorInfoMap,
            MulSelectConfirmTemplate template,
            Object[] pkValues) {
        String formId = ((IListView) view).getBillFormId();
        Map<String, Object> params = new HashMap<>(9);
        params.put("hasoperation", Boolean.FALSE);
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        params.put("successoperation", getSuccessOperation());
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        params.put("failoperation", getFailOperation());
        params.put("excelname", template.getFileName());
        params.put("headdatalist", template.getConfirmResultExcelHead(formId));
        params.put(
                "exportdatalist",
                template.getConfirmResultExportData(pkValues, errorInfoMap, formId));
        params.put("isShowCommentFlag",template.isShowComment());
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        formShow.setFormId("hlcm_result");
        formShow.setCustomParams(params);
        formShow.setCaption(template.getName());
        view.showForm(formShow);
        view.invokeOperation("refresh");
        view.sendFormAction(view);
        if (!(view instanceof IListView)) {
            view.close();
        }
    }

    /**
     * Read errors are logged and an empty list is returned instead of throwing.
     */
    private List<Object> parsePkValues(String json) {
        List<Object> objects = new ArrayList<>();
        try {
            objects = HRJSONUtils.cast(json, List.class);
        } catch (IOException e) {
            LOGGER.error(e);
        }
        return objects;
    }

    /**
     * On a serialization error the cache is not written, so any previously cached value stays.
     */
    private void putAbleOperatePkValues(IPageCache pageCache, List<Object> successPkIds) {
        try {
            pageCache.put(ABLE_OPERATE_PK_VALUES, HRJSONUtils.toString(successPkIds));
        } catch (IOException e) {
            LOGGER.error(e);
        }
    }

    /**
     * Runs operationKey over all ids in one call and returns a map from each failed id to its
     * message. An empty map means every id succeeded, including when the result is null. Row
     * failures come from the result's error and validation infos, with fallbacks when those infos
     * are missing or name no row.
     */
    public Map<Object, String> batchInvokeOperation(IFormView formView, String operationKey, Object[] pkValues) {
        Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
        try {
            String billFormId = ((IListView) formView).getBillFormId();
            String appId = formView.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{},appId|{}", billFormId, operationKey, pkValues, appId);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult operationResult =
                    OperationServiceHelper.executeOperate(operationKey, billFormId, pkValues, operateOption);
            if (operationResult == null || operationResult.isSuccess()) {
                return errorMap;
            }

            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            String wfAssignPersonsMsg =
                    ResManager.loadKDString(
                            "在需要指定下一步参与人的情况下不允许多选。",
                            "WfAssignPersonsFacade_0",
                            "bos-wf-facade");

            // With no infos at all, every id fails with the result's overall message. The
            // exception is a single id whose result needs workflow participants, which gets the
            // workflow message loaded above.
            if (CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                errorMap =
                        Arrays.stream(pkValues)
                                .collect(
                                        Collectors.toMap(
                                                id -> id,
                                                id ->
                                                        pkValues.length == 1 && operationResult.isNeedWfAssignPersons()
                                                                ? wfAssignPersonsMsg
                                                                : operationResult.getMessage()));
                return errorMap;
            }

            List<Object> notNullPkValue =
                    allErrorOrValidateInfo.stream()
                            .map(IOperateInfo::getPkValue)
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());

            // When no info names a row, every id fails only if some message equals the workflow
            // participant text. Otherwise the map stays empty and all ids count as successes.
            if (notNullPkValue.isEmpty()) {
                Map<Object, String> wfAssignPersonsErrorMap =
                        Maps.newHashMapWithExpectedSize(pkValues.length);
                allErrorOrValidateInfo.stream()
                        .map(IOperateInfo::getMessage)
                        .filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg))
                        .findFirst()
                        .ifPresent(
                                msg -> wfAssignPersonsErrorMap.putAll(
                                        Arrays.stream(pkValues)
                                                .collect(Collectors.toMap(id -> id, id -> msg))));
                errorMap.putAll(wfAssignPersonsErrorMap);
            } else {
                Map<Object, List<IOperateInfo>> operationInfoMap =
                        allErrorOrValidateInfo.stream()
                                .filter(info -> info.getPkValue() != null)
                                .collect(Collectors.groupingBy(IOperateInfo::getPkValue));

                // Each row keeps only the message of its last info. Keys come from a key set, so
                // the joining merge function never meets a duplicate.
                errorMap =
                        operationInfoMap.keySet().stream()
                                .collect(
                                        Collectors.toMap(
                                                key -> key,
                                                key -> {
                                                    List<IOperateInfo> operateInfos = operationInfoMap.get(key);
                                                    return operateInfos.get(operateInfos.size() - 1).getMessage();
                                                },
                                                (v1, v2) -> v1 + " " + v2));

                String unknownErrorMsg =
                        ResManager.loadKDString(
                                "数据有误",
                                "AbstractMulSelectConfirmTemplate_2",
                                "hr-hlcm-business");
                // Ids found neither in the error map nor in the result's success list get the
                // generic data-error message. For example, ids 1, 2 and 3 with an error on 1 and a
                // success for 2 leave 3 marked with that message.
                Set<Object> failIds = errorMap.keySet();
                List<Object> successPkIds = operationResult.getSuccessPkIds();
                Map<Object, String> unknownErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                Arrays.stream(pkValues)
                        .filter(pkValue -> !failIds.contains(pkValue))
                        .filter(pkValue -> !successPkIds.contains(pkValue))
                        .forEach(failId -> unknownErrorMap.put(failId, unknownErrorMsg));
                errorMap.putAll(unknownErrorMap);
            }
        } catch (Exception e) {
            // Any exception marks every key as failed with the exception's message, or the
            // failure text when it has none.
            LOGGER.error("invoke operation error", e);
            String message = Objects.toString(e.getMessage(), getFailOperation());
            errorMap =
                    Arrays.stream(pkValues)
                            .collect(Collectors.toMap(pkValue -> pkValue, pkValue -> message));
        }

        return errorMap;
    }

    /**
     * Localized success text, used as the result page's success label.
     */
    public String getSuccessOperation() {
        return ResManager.loadKDString(
                "操作成功", "AbstractMulSelectConfirmTemplate_0", "hr-hlcm-business");
    }

    /**
     * Localized failure text, used as the result page's failure label and as the fallback message
     * when an exception has none.
     */
    public String getFailOperation() {
        return ResManager.loadKDString(
                "操作失败", "AbstractMulSelectConfirmTemplate_1", "hr-hlcm-business");
    }
}
