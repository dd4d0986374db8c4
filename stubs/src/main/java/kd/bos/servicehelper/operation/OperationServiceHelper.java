// Plain stand-in for the host platform: runs the host's standard operations on stored records.
package kd.bos.servicehelper.operation;

import host.Operations;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entityNumber, Object[] pkValues,
            OperateOption option) {
        return Operations.run(operateKey, entityNumber, pkValues, null);
    }
}
