package kd.hr.hlcm.business.mq;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 协同消息发布
 */
public final class MsgCollaborationProducer {

    private static final MsgCollaborationProducer INSTANCE = new MsgCollaborationProducer();

    private MsgCollaborationProducer() {
    }

    public static MsgCollaborationProducer getInstance() {
        return INSTANCE;
    }

    /**
     * 发布协同消息 about the sign bill.
     */
    public void releaseMessage(DynamicObject signBill) {
        throw new UnsupportedOperationException("MsgCollaborationProducer.releaseMessage");
    }
}
