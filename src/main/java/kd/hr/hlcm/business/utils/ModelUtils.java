/*
 * Writes a date value into a named field of a data model, as given.
 */
package kd.hr.hlcm.business.utils;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 数据模型赋值工具
 */
public final class ModelUtils {

    public static void setDateValue(String field, Date value, IDataModel model) {
        model.setValue(field, value);
    }
}
