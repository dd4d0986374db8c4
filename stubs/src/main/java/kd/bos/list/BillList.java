// Plain stand-in for the host platform: a bill list control; loads its rows from the store through a data provider.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import host.Json;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.CreateListDataProviderListener;
import kd.bos.mvc.list.ListDataProvider;

public class BillList extends Control {
    private final ListFilterParameter filter = new ListFilterParameter();
    private final List<CreateListDataProviderListener> listeners = new ArrayList<>();
    private final List<CellStyle> cellStyles = new ArrayList<>();

    /** The scenario's "billFormId" of this control, or the view's entity. */
    public String getBillFormId() {
        String billFormId = spec.getString("billFormId");
        return billFormId != null ? billFormId : view.getEntityId();
    }

    public ListFilterParameter getQueryFilterParameter() {
        return filter;
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        listeners.add(listener);
    }

    /** Loads the first page (as the host does when showing the list) and records filters, rows and styles. */
    public void refreshData() {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this, new ListDataProvider());
        listeners.forEach(listener -> listener.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider();
        provider.setQuery(getBillFormId(), filter.getQFilters());
        cellStyles.clear();
        record("rows", Json.toJson(provider.getData(0, spec.getIntValue("pageSize") > 0 ? spec.getIntValue("pageSize") : 20)));
        record("filters", Json.toJson(filter.getQFilters()));
        record("cellStyles", new ArrayList<>(cellStyles));
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }
}
