package kd.hr.hlcm.business.service;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 合同模板文件：下载、预览、预置数据判断
 */
public final class ContractTplService {

    private ContractTplService() {
    }

    /**
     * Entry-grid operation "contractdownload": sends the clicked row's document to the client.
     */
    public static void contractdownload(IFormView view, IDataModel model) {
        throw new UnsupportedOperationException("ContractTplService.contractdownload");
    }

    /**
     * Entry-grid operation "contractpreview": opens the clicked row's document preview.
     */
    public static void contractpreview(IFormView view, IDataModel model) {
        throw new UnsupportedOperationException("ContractTplService.contractpreview");
    }

    /**
     * Download (true) or preview URL of the document of entry row rowIndex; null without template.
     */
    public static String getPreviewOrDownloadUrl(int rowIndex, boolean download, IFormView view, IDataModel model) {
        throw new UnsupportedOperationException("ContractTplService.getPreviewOrDownloadUrl");
    }

    /**
     * true for a template preset by the system.
     */
    public static boolean checkTplIsPreData(Long templateId) {
        throw new UnsupportedOperationException("ContractTplService.checkTplIsPreData");
    }
}
