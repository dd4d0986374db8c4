/*
 * Resolves the document URL of a contract entry row and gives it to the client as a download
 * action or a preview page; it also reports whether a template is system-preset.
 * getPreviewOrDownloadUrl uses the row's stored presigndocurl first. Only when that resolves to
 * nothing does it regenerate the file through ISignManageService.replaceKeywordGenContract from
 * the sign bill. A contract without a sign bill falls back to the first attachment of the row's
 * template history. Both grid operations work on the current row of entryentity.
 */
package kd.hr.hlcm.business.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.ProxyUtils;

/**
 * 合同模板文件：下载、预览、预置数据判断
 */
public final class ContractTplService {

    /**
     * Entry-grid operation "contractdownload": sends the clicked row's document to the client; nothing
     * when the row has none.
     */
    public static void contractdownload(IFormView view, IDataModel model) {
        String url = getPreviewOrDownloadUrl(model.getEntryCurrentRowIndex("entryentity"), true, view, model);
        if (HRStringUtils.isNotEmpty(url)) {
            IClientViewProxy clientViewProxy = model.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", ProxyUtils.attachmentDownloadRealUrl(url));
        }
    }

    /**
     * Entry-grid operation "contractpreview": opens the clicked row's document preview; nothing when the
     * row has none.
     */
    public static void contractpreview(IFormView view, IDataModel model) {
        String url = getPreviewOrDownloadUrl(model.getEntryCurrentRowIndex("entryentity"), false, view, model);
        if (HRStringUtils.isNotEmpty(url)) {
            view.openUrl(ProxyUtils.attachmentPreviewRealUrl(url));
        }
    }

    /**
     * Download (true) or preview URL of the document of entry row rowIndex; null without template.
     */
    public static String getPreviewOrDownloadUrl(int rowIndex, boolean download, IFormView view, IDataModel model) {
        DynamicObject entryEntity = model.getEntryRowEntity("entryentity", rowIndex);
        FileServiceExt fileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String url = fileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        // A row without a contract template yields null even when it has a stored document.
        if (HRObjectUtils.isEmpty(entryEntity.getDynamicObject("contracttemplate"))) {
            return null;
        }
        if (HRStringUtils.isEmpty(url)) {
            String entityId = view.getEntityId();
            DynamicObject dataEntity = model.getDataEntity();
            DynamicObject signBill = null;
            // On these three contract forms the data entity is a contract, so its sign bill is
            // found by contract number. On any other form the data entity's id is read directly as
            // an hlcm_contractapplybase bill.
            if (Arrays.asList("hlcm_contract", "hlcm_contractfileemp", "hlcm_contractfileother").contains(entityId)) {
                signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null, dataEntity.getString("number"));
                // 无签署单的合同取合同分录模板历史版本的第一个附件
                if (HRObjectUtils.isEmpty(signBill)) {
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, dataEntity.getPkValue());
                    // The same rowIndex picks the row in the stored contract and in the sign
                    // bill's entry, so their rows must line up with the form's entry rows.
                    DynamicObject contractRow = contract.getDynamicObjectCollection("entryentity").get(rowIndex);
                    DynamicObject templateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null,
                        contractRow.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(
                        templateHis.getString("id"), "hlcm_contracttemplatehis", "ffileid");
                    // A template history without attachments leaves url null, which ends in a null
                    // result below.
                    url = attachments.length == 0 ? null : attachments[0].getString("ffileid");
                }
            } else {
                signBill = CommonRepository.queryById("hlcm_contractapplybase", null, dataEntity.getLong("id"));
            }
            // A found sign bill replaces any template-history path with a freshly generated
            // contract file.
            if (signBill != null) {
                url = ISignManageService.getInstance().replaceKeywordGenContract(signBill,
                    signBill.getDynamicObjectCollection("entryentity").get(rowIndex), false, false);
            }
            url = fileServiceExt.getRealPath(url);
            // Nothing resolvable, e.g. no generated file and no template attachment, returns null,
            // so the callers do nothing.
            if (HRStringUtils.isEmpty(url)) {
                return null;
            }
            // Only a rebuilt path is URL-encoded with UTF-8 here; a stored path is used as
            // getRealPath returns it.
            url = URLEncoder.encode(url, StandardCharsets.UTF_8);
        }
        return download ? UrlService.getAttachmentFullUrl(url) : UrlService.getAttachmentPreviewUrl(url);
    }

    /**
     * true for a template preset by the system.
     */
    public static boolean checkTplIsPreData(Long templateId) {
        // A missing template counts as not preset.
        DynamicObject template = CommonRepository.queryById("hlcm_contracttemplate", "issyspreset", templateId);
        return template != null && template.getBoolean("issyspreset");
    }
}
