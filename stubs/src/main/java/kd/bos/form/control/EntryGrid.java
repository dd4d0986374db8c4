// Plain stand-in for the host platform: the grid of an entry; keeps its cell-packaging listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataListener;

public class EntryGrid extends Control {
    private final List<PackageDataListener> listeners = new ArrayList<>();

    public void addPackageDataListener(PackageDataListener listener) {
        listeners.add(listener);
    }

    public List<PackageDataListener> getPackageDataListeners() {
        return listeners;
    }
}
