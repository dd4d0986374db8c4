package kd.hr.hlcm.business.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

/**
 * 签署单导入工具
 */
public final class HLCMImportUtils {

    private HLCMImportUtils() {
    }

    /**
     * One key per source row; repeated rows are cancelled, seen collects the keys.
     */
    public static List<ErManQueryParam> filterRepeatDataRow(InitImportDataEventArgs evt, String entityTypeName,
            Set<ErManQueryParam> seen) {
        throw new UnsupportedOperationException("HLCMImportUtils.filterRepeatDataRow");
    }

    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByErManFileId(String entityId,
            Map<Long, ErManQueryParam> erManFileIdMap) {
        throw new UnsupportedOperationException("HLCMImportUtils.getPersonInfoByErManFileId");
    }

    public static Map<ErManQueryParam, ErManQueryResult> queryInitErManFile(List<ErManQueryParam> params) {
        throw new UnsupportedOperationException("HLCMImportUtils.queryInitErManFile");
    }

    public static void setSignBillPersonInfo(IDataModel model, PersonInfo personInfo, DynamicObject opPerson) {
        throw new UnsupportedOperationException("HLCMImportUtils.setSignBillPersonInfo");
    }
}
