// Plain stand-in for the host platform: the message queue; each message published is kept as a store record
// "mq_message" (queue, body as JSON text).
package kd.bos.mq;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class MessagePublisher {
    public static void publish(String queue, Object body) {
        DynamicObject message = new DynamicObject("mq_message");
        message.set("queue", queue);
        message.set("body", JSON.toJSONString(body));
        Store.get().save("mq_message", message);
    }
}
