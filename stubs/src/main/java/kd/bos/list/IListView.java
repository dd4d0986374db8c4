// Plain stand-in for the host platform: a list page.
package kd.bos.list;

public interface IListView {
    String getBillFormId();
}
