// Plain stand-in for the host platform: the message centre; each message sent is traced as "message".
package kd.bos.servicehelper.workflow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Trace;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    /**
     * Messages are only recorded in the trace: nothing is delivered to the users, unlike the
     * platform's message centre, which sends them.
     */
    public static void batchSendMessages(List<MessageInfo> messages) {
        for (MessageInfo message : messages) {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("type", message.getType());
            detail.put("title", message.getMessageTitle());
            detail.put("content", message.getMessageContent());
            detail.put("tag", message.getMessageTag());
            detail.put("userIds", message.getUserIds());
            detail.put("sendTime", message.getSendTime());
            Trace.add("message", detail);
        }
    }
}
