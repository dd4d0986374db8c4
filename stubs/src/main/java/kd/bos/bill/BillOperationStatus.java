// Plain stand-in for the host platform: status a bill is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    VIEW
}
