// Plain stand-in for the host platform: fetches the rows of a list page from the store.
package kd.bos.mvc.list;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entity;
    private List<QFilter> filters = List.of();

    /** Host side: what the list shows. */
    public void setQuery(String entity, List<QFilter> filters) {
        this.entity = entity;
        this.filters = filters;
    }

    /** Copies of the matching records from start (at most limit), each with its 1-based "fseq". */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject[] all = entity == null ? new DynamicObject[0]
                : Store.get().query(entity, filters.toArray(new QFilter[0]));
        for (int i = start; i < all.length && i < start + limit; i++) {
            if (all[i].get("fseq") == null) {
                all[i].set("fseq", (long) i + 1);
            }
            rows.add(all[i]);
        }
        return rows;
    }
}
