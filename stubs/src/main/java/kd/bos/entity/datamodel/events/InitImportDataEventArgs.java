// Plain stand-in for the host platform: rows of a spreadsheet import before they become bills (source: the model).
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitImportDataEventArgs extends EventObject {
    private final List<Map<String, Object>> sourceDataList;
    private final Map<String, Object> option;
    private final Map<Integer, List<String>> cancelMessages = new TreeMap<>();

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList, Map<String, Object> option) {
        super(source);
        this.sourceDataList = sourceDataList;
        this.option = option;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    /** rowIndex is the index of the row in getSourceDataList(); a row with a message is not imported. */
    public void addCancelMessage(int rowIndex, int columnIndex, int subIndex, String message) {
        cancelMessages.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
    }

    public Map<Integer, List<String>> getCancelMessages() {
        return cancelMessages;
    }
}
