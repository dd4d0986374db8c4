package kd.hr.hlcm.business.domian.service.common;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;

/**
 * 操作确认模板：单据（表单）与列表的确认、执行及结果导出
 */
public class MulSelectConfirmTemplate {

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
     * Runs the operation on the bills of the form or list view: "" on success, else the error text.
     */
    public String invokeOperation(IFormView view, String operateKey, Object[] pkValues) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.invokeOperation");
    }

    public void singleOkCancelBox(IFormView view, Object pkValue, ConfirmCallBackListener listener) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.singleOkCancelBox");
    }

    public void multiOkCancelBox(IFormView view, ConfirmCallBackListener listener) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.multiOkCancelBox");
    }

    public String getEmptySelectMessage() {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getEmptySelectMessage");
    }

    public String getSingleOkSuccessMessage() {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getSingleOkSuccessMessage");
    }

    public String getFileName() {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getFileName");
    }

    public boolean isShowComment() {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.isShowComment");
    }

    public Object getMulSelectConfirmExcelHead(String formId) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getMulSelectConfirmExcelHead");
    }

    public Object getMulSelectConfirmExportData(Object[] pkValues, Map<Object, String> errorInfoMap, String formId) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getMulSelectConfirmExportData");
    }

    public Object getConfirmResultExcelHead(String formId) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getConfirmResultExcelHead");
    }

    public Object getConfirmResultExportData(Object[] pkValues, Map<Object, String> errorInfoMap, String formId) {
        throw new UnsupportedOperationException("MulSelectConfirmTemplate.getConfirmResultExportData");
    }
}
