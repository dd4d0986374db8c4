// Plain stand-in for the host platform: the runner that opens a scenario's form, plays its steps, prints the result.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

public final class ScenarioRunner {
    /** Dates, records and texts become plain JSON on output and when custom params cross to another form. */
    private static final ValueFilter PLAIN = (owner, name, value) -> value instanceof Date || value instanceof DynamicObject
            || value instanceof LocaleString || value instanceof Iterable<?> list && list.iterator().hasNext()
            && list.iterator().next() instanceof DynamicObject ? Json.toJson(value) : value;

    public static void main(String[] args) throws IOException {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8),
                Feature.OrderedField);
        System.out.println(JSON.toJSONString(run(scenario), SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue));
    }

    /** Runs one scenario and returns what main prints. */
    public static JSONObject run(JSONObject scenario) {
        Host.reset();
        JSONObject user = scenario.getJSONObject("user");
        if (user != null) {
            JSONArray permissions = user.getJSONArray("permissions");
            Host.setUser(user.getLongValue("id"),
                    permissions == null ? List.of() : permissions.toJavaList(String.class));
            Host.setDataRules((JSONObject) longs(user.getJSONObject("dataRules")));
        }
        Store.get().seed(scenario.containsKey("store") ? scenario.getJSONObject("store") : new JSONObject());
        Operations.setRules(scenario.getJSONObject("validations"));
        JSONObject form = scenario.getJSONObject("form");
        HostView view = createView(form);
        if (form.getJSONObject("parent") != null) {
            view.setParent(createView(form.getJSONObject("parent")));
        }
        JSONArray errors = new JSONArray();
        try {
            for (Object plugin : form.containsKey("plugins") ? form.getJSONArray("plugins") : new JSONArray()) {
                view.addPlugin((AbstractFormPlugin) Class.forName((String) plugin).getConstructor().newInstance());
            }
            view.open();
            JSONArray steps = scenario.containsKey("steps") ? scenario.getJSONArray("steps") : new JSONArray();
            for (int i = 0; i < steps.size(); i++) {
                try {
                    play(view, steps.getJSONObject(i));
                } catch (RuntimeException e) {
                    errors.add(error(i, e));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            errors.add(error("open", e));
        }
        JSONObject out = view.output();
        out.put("changed", Store.get().changed());
        out.put("trace", Trace.all());
        if (!errors.isEmpty()) {
            out.put("errors", errors);
        }
        String text = JSON.toJSONString(out, PLAIN, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static JSONObject error(Object at, Exception e) {
        e.printStackTrace();
        return HostView.obj("at", at, "error", e.getClass().getSimpleName(), "message", e.getMessage());
    }

    /** A view of the scenario form: type bill (default), form, mobile or list; data from pkId (store) or data. */
    private static HostView createView(JSONObject form) {
        String type = form.containsKey("type") ? form.getString("type") : "bill";
        String formId = form.getString("formId");
        String entityId = form.containsKey("entityId") ? form.getString("entityId") : formId;
        Object pkId = longs(form.get("pkId"));
        FormShowParameter parameter = switch (type) {
            case "list" -> new ListShowParameter();
            case "mobile" -> new MobileFormShowParameter();
            case "form" -> new FormShowParameter();
            default -> new BillShowParameter();
        };
        if (parameter instanceof BillShowParameter bill) {
            bill.setPkId(pkId);
        }
        if (parameter instanceof ListShowParameter list) {
            list.setBillFormId(entityId);
        }
        parameter.setFormId(formId);
        parameter.setAppId(form.getString("appId"));
        String status = form.getString("status");
        parameter.setStatus(status != null ? OperationStatus.valueOf(status)
                : "list".equals(type) ? OperationStatus.VIEW : pkId != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        if (form.containsKey("customParams")) {
            parameter.setCustomParams((JSONObject) longs(form.getJSONObject("customParams")));
        }
        DynamicObject data;
        if (pkId != null) {
            data = Store.get().load(entityId, pkId);
            if (data == null) {
                throw new IllegalArgumentException(entityId + " " + pkId + ": record not found");
            }
        } else {
            data = Json.toObject(entityId, form.containsKey("data") ? form.getJSONObject("data") : new JSONObject());
        }
        HostView view = "list".equals(type) ? new ListView(parameter, entityId, data, form)
                : new BillView(parameter, entityId, data, form);
        if (form.containsKey("pageCache")) {
            form.getJSONObject("pageCache").forEach((key, value) -> view.getPageCache().put(key, (String) value));
        }
        return view;
    }

    /** One user action; see README / DESIGN for the step keys. */
    private static void play(HostView view, JSONObject step) {
        Object row = step.get("row");
        int rowIndex = row instanceof Number number ? number.intValue() : 0;
        if (step.containsKey("setValue")) {
            String key = step.getString("setValue");
            Object value = value(view, key, step.get("value"));
            if (row != null) {
                view.getModel().setValue(key, value, rowIndex);
            } else {
                view.getModel().setValue(key, value);
            }
        } else if (step.containsKey("addRow")) {
            view.getModel().batchCreateNewEntryRow(step.getString("addRow"),
                    step.containsKey("count") ? step.getIntValue("count") : 1);
        } else if (step.containsKey("click")) {
            view.click(step.getString("click"));
        } else if (step.containsKey("itemClick")) {
            view.itemClick(step.getString("itemClick"), step.getString("operation"));
        } else if (step.containsKey("tab")) {
            Tab tab = view.getControl(step.containsKey("control") ? step.getString("control") : "tabap");
            tab.select(step.getString("tab"));
        } else if (step.containsKey("operation")) {
            String key = step.getString("operation");
            if (row != null) {
                view.getModel().setEntryCurrentRowIndex("entryentity", rowIndex);
            }
            view.operate(key, step.containsKey("name") ? step.getString("name") : key);
        } else if (step.containsKey("confirm")) {
            view.confirmClosed(step.getString("confirm"),
                    MessageBoxResult.valueOf(step.containsKey("result") ? step.getString("result") : "Yes"));
        } else if (step.containsKey("closed")) {
            view.formClosed(step.getString("closed"), longs(step.get("returnData")));
        } else if (step.containsKey("close")) {
            view.close();
        } else if (step.containsKey("select")) {
            ((ListView) view).select(new ArrayList<>((JSONArray) longs(step.getJSONArray("select"))));
        } else if (step.containsKey("hyperlink")) {
            ((ListView) view).hyperlink(longs(step.get("hyperlink")), step.getString("field"));
        } else if (step.containsKey("packageData")) {
            packageData(view, step, row, rowIndex);
        } else if (step.containsKey("f7")) {
            view.f7(step.getString("f7"), rowIndex);
        } else if (step.containsKey("import")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            ((JSONArray) longs(step.getJSONArray("import"))).forEach(item -> rows.add((JSONObject) item));
            JSONObject option = step.containsKey("option") ? step.getJSONObject("option") : new JSONObject();
            view.importRows(rows, option);
        } else if (step.containsKey("getControl")) {
            String key = step.getString("getControl");
            OperationContext.set(new OperationContext(step.getString("opMethod"), key));
            try {
                view.add("controlsFetched", HostView.obj("key", key, "found", view.getControl(key) != null));
            } finally {
                OperationContext.set(null);
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step.keySet());
        }
    }

    /**
     * List: row is the row data (object). Bill: row is the index in "entry" (default entryentity); without a
     * "value" the cell is an operation column of "items" (default 2) buttons.
     */
    private static void packageData(HostView view, JSONObject step, Object row, int rowIndex) {
        String column = step.getString("packageData");
        Object value = longs(step.get("value"));
        if (view instanceof ListView) {
            view.packageData(column, row, null, Json.toObject(view.getEntityId(), (JSONObject) row), value);
            return;
        }
        String entry = step.containsKey("entry") ? step.getString("entry") : "entryentity";
        if (!step.containsKey("value")) {
            List<OperationColItem> items = new ArrayList<>();
            for (int i = 0; i < (step.containsKey("items") ? step.getIntValue("items") : 2); i++) {
                items.add(new OperationColItem());
            }
            value = items;
        }
        view.packageData(column, rowIndex, entry, view.getModel().getEntryRowEntity(entry, rowIndex), value);
    }

    /** {"id": n} alone is the record n of the field's entity (declared in "basedata", else the field key). */
    private static Object value(HostView view, String key, Object json) {
        Object value = longs(json);
        if (value instanceof JSONObject object) {
            return object.size() == 1 && object.containsKey("id") ? view.getModel().reference(key, object.get("id"))
                    : Json.toObject(key, object);
        }
        return value;
    }

    /** Integral numbers as Long (as records keep them), recursively. */
    static Object longs(Object value) {
        if (value instanceof Integer number) {
            return number.longValue();
        }
        if (value instanceof JSONObject object) {
            object.replaceAll((key, item) -> longs(item));
        } else if (value instanceof JSONArray array) {
            array.replaceAll(ScenarioRunner::longs);
        }
        return value;
    }

    /** What the opened form reads: the params after a JSON round trip. */
    static JSONObject roundTrip(Map<String, Object> params) {
        return (JSONObject) longs(JSON.parseObject(JSON.toJSONString(params, PLAIN), Feature.OrderedField));
    }
}
