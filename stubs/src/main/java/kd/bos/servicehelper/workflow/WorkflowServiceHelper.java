// Plain stand-in for the host platform: workflow to-do tasks, kept as store records "wf_task"
// (businesskey = bill id as text, entitynumber, state "open" / "terminated").
package kd.bos.servicehelper.workflow;

import java.util.Arrays;

import host.Store;
import host.Trace;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {
    /** The open tasks of the bill ends: state "terminated". A null entity matches tasks of every entity. */
    public static void terminateTasks(String entityNumber, String businessKey) {
        for (DynamicObject task : openTasks(entityNumber, businessKey)) {
            task.set("state", "terminated");
            Store.get().save("wf_task", task);
        }
        Trace.add("workflow", Arrays.asList("terminateTasks", entityNumber, businessKey));
    }

    /** The open tasks of the bill are deleted. A null entity matches tasks of every entity. */
    public static void deleteTasks(String entityNumber, String businessKey) {
        for (DynamicObject task : openTasks(entityNumber, businessKey)) {
            Store.get().delete("wf_task", task.getPkValue());
        }
        Trace.add("workflow", Arrays.asList("deleteTasks", entityNumber, businessKey));
    }

    private static DynamicObject[] openTasks(String entityNumber, String businessKey) {
        return Store.get().query("wf_task", new QFilter("businesskey", "=", businessKey),
                new QFilter("state", "=", "open"),
                entityNumber == null ? null : new QFilter("entitynumber", "=", entityNumber));
    }
}
