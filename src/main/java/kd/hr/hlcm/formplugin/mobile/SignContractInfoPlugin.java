/*
 * Shows the current employee's contract sign bill on mobile and drives signing or viewing it. The
 * bill is loaded by the "id" parameter through init, which each event handler calls first; once
 * loaded, the same bill and multi-file flag serve preOpenForm, beforeBindData, afterBindData and
 * afterDoOperation. Binding fills labels with the signing company, employee and contract period
 * details, embeds a contract list when the bill has several rows, and decides whether the sign or
 * view button appears. After a successful tosign or viewcontract operation it routes to batch or
 * hand signing, or opens the signed document.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.HLCMExceptionUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

public class SignContractInfoPlugin extends AbstractMobBillPlugIn {

	private static final Log LOGGER = LogFactory.getLog(SignContractInfoPlugin.class);
	/**
	 * 统一社会信用代码
	 */
	private final static String UNIFIEDCODE = "unifiedcode";
	/**
	 * 法定代表人
	 */
	private final static String REPRESENTATIVE = "representative";
	/**
	 * 地址
	 */
	private final static String ADDRESS = "address";
	/**
	 * 公司电话
	 */
	private final static String COMPANYPHONE = "companyphone";
	/**
	 * 联系电话
	 */
	private final static String CONTACTNUMBER = "contactnumber";

	private final static String PERIOD_UNIT =  "periodunit";

	/**
	 * Bill cached by init; null until the first handler calls init, then reused without reloading.
	 */
	private DynamicObject signBill;

	/**
	 * 是否多合同文件
	 */
	private boolean isMultiFile;

	private void init(FormShowParameter formShowParameter) {
		String id = (String) formShowParameter.getCustomParam("id");
		// Loads only on the first call; later calls keep the cached bill even if the id parameter
		// they read differs.
		if (signBill == null) {
			signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
			this.isMultiFile =  signBill.getDynamicObjectCollection("entryentity").size() > 1;
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter formShowParameter = e.getFormShowParameter();
		formShowParameter.setHasRight(true);
		init(formShowParameter);

		// With several contract rows the caption becomes the localized
		// pending-contracts-and-agreements title; with one row the configured caption stays.
		if (this.isMultiFile) {
			String caption = ResManager.loadKDString("待签署劳动合同和协议", "SignContractInfoPlugin_5",
					"hr-hlcm-formplugin", new Object[0]);
			formShowParameter.setCaption(caption);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView formView = this.getView();
		// 默认隐藏签署和查看合同按钮，待补充好单据再确定展示何种按钮
		formView.setVisible(Boolean.FALSE, "tosign", "viewcontract");
		try {
			init(formView.getFormShowParameter());
			// Multi-file bills hide the single-contract panel flexpanelap1 and embed the
			// hlcm_contractinformation form inside flexpanelap81, passing the bill id as a long
			// and isToSign as the string "true".
			if (this.isMultiFile) {
				formView.setVisible(Boolean.FALSE, "flexpanelap1");
				formView.setVisible(Boolean.TRUE, "flexpanelap81");

				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				OpenStyle openStyle = new OpenStyle();
				openStyle.setShowType(ShowType.InContainer);
				openStyle.setTargetKey("flexpanelap81");
				showParameter.setOpenStyle(openStyle);
				showParameter.setFormId("hlcm_contractinformation");
				showParameter.setCustomParam("id", this.signBill.getLong("id"));
				showParameter.setCustomParam("isToSign", Boolean.TRUE.toString());
				this.getView().showForm(showParameter);
			} else {
				formView.setVisible(Boolean.TRUE, "flexpanelap1");
				formView.setVisible(Boolean.FALSE, "flexpanelap81");
			}

			String businessStatus = signBill.getString("businessstatus");
			// The document URL used for the sign button and the isdone flag used for the view
			// button both come from the first entry row only.
			DynamicObject contract = signBill.getDynamicObjectCollection("entryentity").get(0);
			String preSignDocUrl = contract.getString("presigndocurl");

			// Counts rows not yet signed successfully; for example, three rows with one
			// SIGN_SUCCESSED give 2.
			long count = signBill.getDynamicObjectCollection("entryentity").stream()
					.filter(row -> !HRStringUtils.equals(row.getString("entryempsignstatus"),
							EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue()))
					.count();

			// 待签署劳动合同和协议数量
			this.setLabelText("count", count);

			// 甲方-实际签署主体
			DynamicObject actualSignCompany = signBill.getDynamicObject("actualsigncompany");
			// The company labels below read from the actualsigncompany reference; the company
			// phone label takes that company's contactnumber value.
			setLabelText("actualsigncompany", actualSignCompany.getString("name"));

			// 统一社会信用代码
			setLabelText(UNIFIEDCODE, actualSignCompany.getString(UNIFIEDCODE));

			// 法定代表人
			setLabelText(REPRESENTATIVE, actualSignCompany.getString(REPRESENTATIVE));

			// 地址
			setLabelText(ADDRESS, actualSignCompany.getString(ADDRESS));

			// 公司电话
			setLabelText(COMPANYPHONE, actualSignCompany.getString(CONTACTNUMBER));

			// 姓名
			setLabelText("empname", signBill.getString("empname"));

			// 证件类型
			DynamicObject cardType = signBill.getDynamicObject("cardtype");
			// A missing card type shows "-"; other labels get the same fallback from setLabelText
			// when their value is empty.
			setLabelText("cardtype", HRObjectUtils.isEmpty(cardType) ? "-" : cardType.getString("name"));

			// 证件号码
			setLabelText("cardnumber", signBill.getString("cardnumber"));

			// 户籍地址
			setLabelText("householdregister", signBill.getString("householdregister"));

			// 居住地址
			setLabelText("residentialaddress", signBill.getString("residentialaddress"));

			// 联系电话
			setLabelText("empphone", signBill.getString("empphone"));

			// 合同期限
			setLabelText("periodtype", signBill.getDynamicObject("periodtype").getString("name"));

			// 开始时间
			setLabelText("startdate", signBill.getDate("startdate"));

			// 结束时间
			Date endDate = signBill.getDate("enddate");
			// The end date is kept in a variable because a null end date switches the period
			// display below to "-" and hides the unit.
			setLabelText("enddate", endDate);

			// 期限单位
			setLabelText(PERIOD_UNIT, ComboUtils.getComboOptionLocaleName(signBill, "periodunit"));

			// 期限
			if (endDate != null) {
				// 保留一位小数
				BigDecimal period = signBill.getBigDecimal("period").setScale(1,RoundingMode.HALF_DOWN);
				// After HALF_DOWN rounding to one decimal, 2.55 becomes 2.5 and 2.56 becomes 2.6;
				// a value that rounds to zero, such as 0.04, shows "0" rather than "0.0".
				if(period.compareTo(BigDecimal.ZERO) == 0) {
					setLabelText("period", "0");
				} else {
					setLabelText("period", period);
				}

			} else {
				// Without an end date the unit label is hidden and the period shows "-".
				formView.setVisible(Boolean.FALSE, PERIOD_UNIT);
				setLabelText("period", "-");
			}

			// Because && binds tighter than ||, the sign button shows for PSIGN whatever the
			// document URL is, or for CONFIRM only when the first row has a presigned document
			// URL.
			boolean toSignVisible = HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())
					|| HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())
							&& !HRStringUtils.isEmpty(preSignDocUrl);

			LOGGER.info("SignContractInfoPlugin#businessStatus={},toSignVisible={}", businessStatus, toSignVisible);
			if (toSignVisible) {
				formView.setVisible(Boolean.TRUE, "tosign");
				// Returning here leaves viewcontract hidden from the start of the method, so this
				// method does not show both buttons together.
				return;
			}
			// 是否有已签署合同，已签约可以查看合同
			boolean viewContractVisible = contract.getBoolean("isdone")
					&& !HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey());
			// Viewing is offered only when the first row is done and the bill is not stopped.
			formView.setVisible(viewContractVisible, "viewcontract");
		} catch (Exception exception) {
			LOGGER.error(exception.getMessage(), exception);
			// Both buttons are hidden again on failure; KDException text is shown directly, other
			// exceptions get the generic localized system-error message.
			formView.setVisible(Boolean.FALSE, "tosign", "viewcontract");
			if (exception instanceof KDException) {
				formView.showErrorNotification(exception.getMessage());
			} else {
				formView.showErrorNotification(ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2",
						"hr-hlcm-formplugin", new Object[0]));
			}
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String id = (String) formShowParameter.getCustomParam("id");
		init(formShowParameter);
		String businessStatus = signBill.getString("businessstatus");
		DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");
		// With no entry rows the method stops before touching the attachment panel or
		// flexpanelap21.
		if (entryEntity.isEmpty()) {
			return;
		}
		DynamicObject contract = entryEntity.get(0);
		// Same rule as the view button: first row done and bill not stopped; only then is the
		// hlcm_signattachment attachment bound to the panel for this bill id.
		boolean attachmentVisible = contract.getBoolean("isdone")
				&& !HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey());
		this.getView().setVisible(attachmentVisible, "attachmentpanelap");
		if (attachmentVisible) {
			AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
			AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
		}
		try {
			// 业务类型为4时，隐藏flexpanelap21面板
			if(HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), signBill.getString("businesstype"))) {
				// For cancel-type bills flexpanelap21 is hidden; an exception here is only logged,
				// so binding still completes.
				this.getView().setVisible(Boolean.FALSE, "flexpanelap21");
			}
		} catch (Exception exe) {
			LOGGER.error("setFlexInvisible.fail", exe);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Failed or result-less operations are ignored, so the branches below run only after the
		// platform operation succeeded.
		if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();
		IFormView formView = this.getView();
		LOGGER.info("SignContractInfoPlugin#operateKey={}", operateKey);
		FormShowParameter formShowParameter = formView.getFormShowParameter();
		// Reuses the cached bill if already loaded, so the status checked here is the one read by
		// the first init call on this plugin instance.
		init(formShowParameter);
		String id = (String) formShowParameter.getCustomParam("id");
		String businessStatus = signBill.getString("businessstatus");
		DynamicObjectCollection entryEntity = signBill.getDynamicObjectCollection("entryentity");

		if (HRStringUtils.equals(operateKey, "tosign")) {
			DynamicObject contract = entryEntity.get(0);
			String contractNo = contract.getString("contractno");
			// Only PSIGN proceeds to signing; CONFIRM, STOP and any other status get a message
			// instead, the last two also invoking refresh.
			if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.PSIGN.getCombKey())) {
				// Any exception from the auth, status, URL or batch-sign calls in this block is
				// caught below and shown through HLCMExceptionUtils.
				try {
					// 新签合同(合同编号为空)或authStatus不通过时，走批量签署流程
					if(!this.isNewContract(entryEntity) && IHRCSService.getInstance().authStatus(signBill, contract)) {
						// When every row is already SIGN_SUCCESSED, no signing starts; the sign
						// button is replaced by the view button.
						if(this.isSigned(entryEntity)) {
							formView.showErrorNotification(ResManager.loadKDString("您已完成签署，无需重复签署。",
									"SignContractInfoPlugin_0", "hr-hlcm-formplugin", new Object[0]));
							formView.setVisible(Boolean.FALSE, "tosign");
							formView.setVisible(Boolean.TRUE, "viewcontract");
						} else if(this.isMultiFile) {
							// 这里区分单多文件,调用H5签署接口则只能单文件
							ISignManageService.getInstance().empBatchSign(formView, signBill);
						} else {
							// Single-file path: the hand-sign URL is opened only when signStatus
							// returns false; when it returns true nothing is shown.
							boolean signStatus = IHRCSService.getInstance().signStatus(signBill, contract, contractNo);
							if (!signStatus) {
								SignRespParam signRespParam = IHRCSService.getInstance().getHandSignUrl(signBill, contractNo);
								formView.openUrl(signRespParam.getHandSignUrl());
							}
						}
					} else {
						ISignManageService.getInstance().empBatchSign(formView, signBill);
					}
				} catch (Exception exp) {
					LOGGER.error("call IHRCSService error", exp);
					formView.showErrorNotification(HLCMExceptionUtils.handleException(exp));
				}
			// 待确认：提示数据处理中
			} else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.CONFIRM.getCombKey())) {
				formView.showErrorNotification(ResManager.loadKDString("数据处理中，请稍后重试。", "SignContractInfoPlugin_1",
						"hr-hlcm-formplugin", new Object[0]));
			// 已终止：提示联系HR处理，并刷新状态
			} else if (HRStringUtils.equals(businessStatus, BusinessStatusEnum.STOP.getCombKey())) {
				formView.showErrorNotification(ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理，页面刷新中。",
						"SignContractInfoPlugin_3", "hr-hlcm-formplugin", new Object[0]));
				formView.invokeOperation("refresh");
			} else {
				// 其他状态：提示并刷新页面
				formView.showTipNotification(ResManager.loadKDString("您的签署流程状态已更新，页面刷新中。",
						"SignContractInfoPlugin_4", "hr-hlcm-formplugin", new Object[0]));
				formView.invokeOperation("refresh");
			}
		} else if (HRStringUtils.equals(operateKey, "viewcontract")) {
			// 查看合同：打开合同源文件档案库地址，附件需要走附件服务转化一次
			String attachmentUrl = entryEntity.get(0).getString("presigndocurl");
			// The first row's presigndocurl is resolved to the file service's real path, expanded
			// to a full attachment URL, then turned into a download URL by ProxyUtils before being
			// opened.
			FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
			String url = attachFileServiceExt.getRealPath(attachmentUrl);
			String fullUrl = UrlService.getAttachmentFullUrl(url);
			String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(fullUrl);
			this.getView().openUrl(downloadRealUrl);
			// The attachment panel is bound again after opening, with the same entity and bill id
			// afterBindData uses.
			AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
			AttachmentUtils.bindAttachment(attachmentPanel, "hlcm_signattachment", id);
		} else {
			// Any other successful operation key is only logged.
			LOGGER.warn("operateKey|{}", operateKey);
		}
	}

	/**
	 * 封装Label标签内容设置逻辑
	 */
	private void setLabelText(String labelName, Object text) {
		// A label key that is not on this form is skipped, so callers may set labels the layout
		// does not contain.
		Label label = this.getView().getControl(labelName);
		if (label == null) {
			return;
		}
		// Empty values show "-"; dates go through HRDateTimeUtils.formatDate and everything else
		// through toString, so a BigDecimal 2.5 shows "2.5".
		if (HRObjectUtils.isEmpty(text)) {
			label.setText("-");
			return;
		}
		if (text instanceof Date) {
			label.setText(HRDateTimeUtils.formatDate((Date) text));
		} else {
			label.setText(text.toString());
		}
	}

	/**
	 * 是否为新签合同（所有分录均无合同编号）
	 */
	private boolean isNewContract(DynamicObjectCollection entryEntity) {
		// Returns false at the first row with a contract number; an empty collection returns true,
		// so a bill with no rows counts as new.
		for(DynamicObject row : entryEntity) {
			if(HRStringUtils.isNotEmpty(row.getString("contractno"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否所有分录均已签署成功
	 */
	private boolean isSigned(DynamicObjectCollection entryEntity) {
		// Returns false at the first row not SIGN_SUCCESSED; an empty collection returns true.
		for(DynamicObject row : entryEntity) {
			if(!HRStringUtils.equals(EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue(), row.getString("entryempsignstatus"))) {
				return false;
			}
		}
		return true;
	}

}
