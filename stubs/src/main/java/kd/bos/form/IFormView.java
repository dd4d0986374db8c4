// Plain stand-in for the host platform: a page as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getEntityId();

    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    IPageCache getPageCache();

    <T> T getService(Class<T> serviceType);

    /** null when the page has no such control. */
    <T extends Control> T getControl(String key);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void setFormTitle(LocaleString title);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> properties);

    void cacheFormShowParameter();

    void invokeOperation(String operateKey);

    /** Runs the operation as the user would (the plug-ins' operation events fire) and returns its result. */
    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void openUrl(String url);

    void returnDataToParent(Object returnData);

    void close();

    void sendFormAction(IFormView view);
}
