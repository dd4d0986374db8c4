// Plain stand-in for the host platform: a list is about to create its data provider, which may be replaced.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source, ListDataProvider provider) {
        super(source);
        this.listDataProvider = provider;
    }

    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(ListDataProvider provider) {
        this.listDataProvider = provider;
    }
}
