package kd.hr.hlcm.business.domian.repository;

import org.apache.commons.lang3.tuple.ImmutablePair;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同申请单（新签、续签、变更、解除、终止）数据访问及日期、证件校验。
 * Validators return "" or null when the bill passes, otherwise the message.
 */
public final class ContractSignApplyRepository {

    private static final ContractSignApplyRepository INSTANCE = new ContractSignApplyRepository();

    private ContractSignApplyRepository() {
    }

    public static ContractSignApplyRepository getInstance() {
        return INSTANCE;
    }

    public String checkIDCard(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.checkIDCard");
    }

    /**
     * (true, "") when the start date passes; (true, msg) is a tip that ends the check, (false, msg) an error.
     */
    public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isCheckContractUseStartDate");
    }

    public String isCheckContractPeriod(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isCheckContractPeriod");
    }

    public ImmutablePair<Boolean, String> isDateStartOldEndValidate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isDateStartOldEndValidate");
    }

    public String isDateStartOldStartValidate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isDateStartOldStartValidate");
    }

    public String isDateStartOldEnd2Validate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isDateStartOldEnd2Validate");
    }

    public String isDateEndSignValidate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isDateEndSignValidate");
    }

    public String isDateStartOldEnd3Validate(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.isDateStartOldEnd3Validate");
    }

    /**
     * The stored status (handlestatus, billstatus, isexistsworkflow) of the bill. A bill not saved
     * yet has no stored record and answers with itself, so the result is never null.
     */
    public DynamicObject getSignStatusDynamicObject(DynamicObject bill) {
        DynamicObject stored = CommonRepository.queryDynamicObjectByPk(bill.getDataEntityType().getName(),
                "handlestatus,billstatus,isexistsworkflow", bill.getPkValue());
        return stored == null ? bill : stored;
    }

    public DynamicObject getOldContract(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.getOldContract");
    }

    public DynamicObject getCancelContractByErManFile(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.getCancelContractByErManFile");
    }

    public int getRenewCount(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.getRenewCount");
    }

    public DynamicObject getByContractNumber(String entity, String contractNumber) {
        throw new UnsupportedOperationException("ContractSignApplyRepository.getByContractNumber");
    }
}
