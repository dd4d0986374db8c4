/*
 * Publishes a summary of a sign bill (id, employee number, business status, handle status) as a
 * map to the hlcm_sign_collaboration queue, through one shared instance.
 */
package kd.hr.hlcm.business.mq;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessagePublisher;

/**
 * 协同消息发布
 */
public final class MsgCollaborationProducer {

    private static final MsgCollaborationProducer INSTANCE = new MsgCollaborationProducer();
    private static final String QUEUE = "hlcm_sign_collaboration";

    private MsgCollaborationProducer() {
    }

    public static MsgCollaborationProducer getInstance() {
        return INSTANCE;
    }

    /**
     * 发布协同消息 about the sign bill.
     */
    public void releaseMessage(DynamicObject signBill) {
        // A capacity of 8 holds the four entries without resizing.
        Map<String, Object> message = new HashMap<>(8);
        message.put("id", signBill.getPkValue());
        message.put("empnumber", signBill.getString("empnumber"));
        message.put("businessstatus", signBill.getString("businessstatus"));
        message.put("handlestatus", signBill.getString("handlestatus"));
        // Values are read when this runs, so publish after the bill's statuses have been set.
        MessagePublisher.publish(QUEUE, message);
    }
}
