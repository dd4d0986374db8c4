// Plain stand-in for the host platform: an attachment panel; its files come from the scenario ("data").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AttachmentPanel extends Control {
    /** Shows the files ({name, url, size, ...}); the view records them as "attachments". */
    public void bindData(List<Map<String, Object>> files) {
        record("attachments", files);
    }

    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> files = new ArrayList<>();
        JSONArray data = spec.getJSONArray("data");
        if (data != null) {
            data.forEach(file -> files.add((JSONObject) file));
        }
        return files;
    }
}
