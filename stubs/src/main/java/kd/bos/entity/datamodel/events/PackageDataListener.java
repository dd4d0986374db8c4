// Plain stand-in for the host platform: listener called when a grid cell is packaged for display.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
