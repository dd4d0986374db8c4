// Plain stand-in for the host platform: listener called when a list creates its data provider.
package kd.bos.form.events;

public interface CreateListDataProviderListener {
    void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
