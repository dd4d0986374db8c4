/*
 * Sets the height of the paper-sign upload dialog through an inline style on its open style.
 */
package kd.hr.hlcm.business.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StyleCss;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 纸质签署上传弹框工具
 */
public final class SignUploadUtil {

    /**
     * Sizes the upload dialog, which shows an extra grid when the bill has other agreements.
     */
    public static void setHeight(FormShowParameter parameter, DynamicObject bill) {
        // 合同存在其他协议时弹框显示其他协议分录
        boolean hasOther = ProtocolTypeEnum.CON.getCombKey().equals(bill.getString("protocoltype"))
                && (bill.getBoolean("issignother") || bill.getBoolean("issignprotocol"))
                && bill.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> !Objects.equals(
                        Long.valueOf(ContractTypeCatEnum.CON.getPkId()), row.get("entrycontracttype.group.id")));
        StyleCss styleCss = new StyleCss();
        // Example: a contract bill with issignother true and one row whose type group is not the
        // contract group opens at 600px. If every row is in the contract group, it stays at 400px.
        styleCss.setHeight(hasOther ? "600px" : "400px");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
    }
}
