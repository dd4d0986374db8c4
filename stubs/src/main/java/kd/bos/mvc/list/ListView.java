// Plain stand-in for the host platform: the view of a list page; its rows come from the store (entity id).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.HostView;
import host.Json;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;

public class ListView extends HostView implements IListView {
    /** The scenario's list filters: [[property, cp, value], ...]. */
    private final JSONArray filterSpecs;
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<QFilter> filters = List.of();
    private DynamicObject[] rows = new DynamicObject[0];

    public ListView(FormShowParameter parameter, String entityId, DynamicObject data, JSONObject form) {
        super(parameter, entityId, data, form);
        filterSpecs = form.containsKey("filters") ? form.getJSONArray("filters") : new JSONArray();
    }

    @Override
    public String getBillFormId() {
        return entityId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selected);
        return copy;
    }

    /** The user selects these rows (pks). */
    public void select(List<Object> pks) {
        selected.clear();
        pks.forEach(pk -> selected.add(row(pk)));
    }

    /** The list row of that pk, with the record's number. */
    private ListSelectedRow row(Object pk) {
        DynamicObject record = Store.get().find(entityId, pk);
        return new ListSelectedRow(pk, record == null ? null : record.getString("number"));
    }

    @Override
    protected Object[] operationPks() {
        return selected.getPrimaryKeyValues();
    }

    @Override
    protected void bind() {
        super.bind();
        loadRows();
    }

    @Override
    protected void refresh() {
        loadRows();
    }

    /** setFilter on the plug-ins with the scenario's filters, then the query. */
    private void loadRows() {
        filters = new ArrayList<>();
        filterSpecs.forEach(spec -> filters.add(Json.filter((JSONArray) spec)));
        SetFilterEvent event = new SetFilterEvent(this, filters);
        fireList(plugin -> plugin.setFilter(event));
        rows = Store.get().query(entityId, filters.toArray(new QFilter[0]));
    }

    /** The user clicks the hyperlink of a row's field; records whether the default link was cancelled. */
    public void hyperlink(Object pk, String fieldName) {
        BillList list = getControl("billlistap");
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(list, row(pk)), fieldName);
        fireList(plugin -> plugin.billListHyperLinkClick(args));
        add("hyperlinks", obj("pk", pk, "field", fieldName, "cancelled", args.isCancel()));
    }

    /** A list cell is packaged: the plug-ins' packageData may change its value. */
    @Override
    public void packageData(String columnKey, Object row, String entryKey, DynamicObject rowData, Object value) {
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(columnKey) { }, rowData, value);
        fireList(plugin -> plugin.packageData(event));
        add("packageData", obj("column", columnKey, "row", row, "formatValue", event.getFormatValue()));
    }

    @Override
    protected void putData(JSONObject out) {
        out.put("filters", Json.toJson(filters));
        out.put("selected", List.of(selected.getPrimaryKeyValues()));
        out.put("rows", Json.toJson(rows));
    }
}
