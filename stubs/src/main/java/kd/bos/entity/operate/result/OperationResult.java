// Plain stand-in for the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();
    private boolean success = true;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Live list, pks as they were passed. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Live list. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorInfos;
    }

    public boolean isNeedWfAssignPersons() {
        return false; // the stand-in's operations ask for no workflow assignees
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
