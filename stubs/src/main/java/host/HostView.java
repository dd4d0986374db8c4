// Plain stand-in for the host platform: a page (view) that runs its plug-ins and records what they do to it.
package host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.impl.MutexFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.ClientViewProxy;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public abstract class HostView implements IFormView {
    private static final Map<String, HostView> PAGES = new HashMap<>();
    private static int pageCount;
    private static final Map<String, Supplier<Control>> TYPES = Map.ofEntries(
            Map.entry("Label", Label::new), Map.entry("Html", Html::new), Map.entry("Button", Button::new), Map.entry("EntryGrid", EntryGrid::new),
            Map.entry("OperationColumn", OperationColumn::new), Map.entry("AttachmentPanel", AttachmentPanel::new),
            Map.entry("Tab", Tab::new), Map.entry("BillList", BillList::new),
            Map.entry("TextEdit", TextEdit::new), Map.entry("DateEdit", DateEdit::new),
            Map.entry("BasedataEdit", BasedataEdit::new), Map.entry("MulBasedataEdit", MulBasedataEdit::new));

    static {
        Host.onReset(() -> {
            PAGES.clear();
            pageCount = 0;
        });
    }

    protected final FormShowParameter parameter;
    protected final String entityId;
    protected final BillModel model;
    private final String pageId;
    private final boolean mobile;
    private final boolean records;
    private final JSONObject controlSpecs;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, ConfirmCallBackListener> confirms = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy(this);
    private final JSONObject effects = new JSONObject(true);
    private HostView parent;
    private String title;
    private boolean closed;
    private Object returnData;

    /** form: the scenario's form ("controls", "basedata", "pageId"); its type is the parameter's class. */
    protected HostView(FormShowParameter parameter, String entityId, DynamicObject data, JSONObject form) {
        this.parameter = parameter;
        this.entityId = entityId;
        this.mobile = parameter instanceof MobileFormShowParameter;
        this.records = parameter instanceof BillShowParameter;
        this.controlSpecs = form.containsKey("controls") ? form.getJSONObject("controls") : new JSONObject();
        Map<String, String> basedata = new HashMap<>();
        if (form.containsKey("basedata")) {
            form.getJSONObject("basedata").forEach((field, entity) -> basedata.put(field, (String) entity));
        }
        this.model = new BillModel(this, data, basedata);
        this.pageId = form.containsKey("pageId") ? form.getString("pageId") : parameter.getFormId() + "-" + ++pageCount;
        parameter.setPageId(pageId);
        PAGES.put(pageId, this);
    }

    public static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return json;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    protected void fireList(Consumer<HRDataBaseList> event) {
        fire(plugin -> {
            if (plugin instanceof HRDataBaseList list) {
                event.accept(list);
            }
        });
    }

    public void setParent(HostView parent) {
        this.parent = parent;
        parameter.setParentPageId(parent.pageId);
    }

    /** Opens the page in the host's order of events. */
    public void open() {
        Object pk = model.getDataEntity().getPkValue();
        if (records && parameter.getStatus() == OperationStatus.EDIT && pk != null) {
            // a bill opened for editing holds its "modify" lock
            MutexFactory.createDataMutex().require(pk.toString(), entityId, "modify");
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
        fire(plugin -> plugin.preOpenForm(preOpen));
        fire(AbstractFormPlugin::initialize);
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.registerListener(event));
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            fire(plugin -> plugin.afterCreateNewData(event));
        }
        bind();
        model.getDataEntity().getDataEntityState().setBizChanged(false);
        model.getDataEntity().getValues().values().forEach(value -> {
            if (value instanceof DynamicObjectCollection rows) {
                rows.forEach(row -> row.getDataEntityState().setBizChanged(false));
            }
        });
    }

    /** Binds the data (before/afterBindData) and loads the bill lists the plug-ins use. */
    protected void bind() {
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.beforeBindData(event));
        fire(plugin -> plugin.afterBindData(event));
        new ArrayList<>(controls.values()).forEach(control -> {
            if (control instanceof BillList list) {
                list.refreshData();
            }
        });
    }

    /** The recorded state of a control ({"visible", "enabled", "mustInput", "caption", "text", "rows", ...}). */
    public JSONObject state(String key) {
        JSONObject all = (JSONObject) effects.computeIfAbsent("controls", k -> new JSONObject(true));
        return (JSONObject) all.computeIfAbsent(key, k -> new JSONObject(true));
    }

    private JSONObject rowState(String key, int row) {
        JSONObject rows = (JSONObject) state(key).computeIfAbsent("rows", k -> new JSONObject(true));
        return (JSONObject) rows.computeIfAbsent(String.valueOf(row), k -> new JSONObject(true));
    }

    /** Appends an entry to a recorded list ("notifications", "forms", "operations", ...). */
    public void add(String section, Object entry) {
        ((JSONArray) effects.computeIfAbsent(section, k -> new JSONArray())).add(entry);
    }

    /** Everything recorded, then the page cache and the data. */
    public JSONObject output() {
        JSONObject out = obj("formId", parameter.getFormId(), "entityId", entityId, "pageId", pageId,
                "status", parameter.getStatus(), "caption", parameter.getCaption(), "title", title,
                "closed", closed ? true : null, "returnData", returnData, "dataChanged", model.getDataChanged());
        out.putAll(effects);
        out.put("customParams", parameter.getCustomParams());
        out.put("pageCache", pageCache.getAll());
        putData(out);
        if (parent != null) {
            out.put("parent", parent.output());
        }
        return out;
    }

    protected void putData(JSONObject out) {
        out.put("model", Json.toJson(model.getDataEntity()));
    }

    /**
     * The control of that key: declared in the scenario's "controls" ({"key": "Type"} or {"key": {"type": ..}},
     * null = the page has none), else by key: *attachment* AttachmentPanel, entryentity EntryGrid, html* Html, tab* Tab,
     * *listap BillList, operationcolumn* OperationColumn, btn and bar* Button, the field's "control" in the entity
     * metadata (not on mobile), else Label.
     * Plug-ins' onGetControl may replace it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        OnGetControlArgs args = new OnGetControlArgs(this, controls.computeIfAbsent(key, this::createControl));
        fire(plugin -> plugin.onGetControl(args));
        return (T) args.getControl();
    }

    private Control createControl(String key) {
        Object spec = controlSpecs.containsKey(key) ? controlSpecs.get(key) : defaultType(key);
        if (spec == null) {
            return null;
        }
        JSONObject settings = spec instanceof JSONObject json ? json : obj("type", spec);
        Supplier<Control> type = TYPES.get(settings.getString("type"));
        if (type == null) {
            throw new IllegalArgumentException("unknown control type of " + key + ": " + settings.getString("type"));
        }
        Control control = type.get();
        control.bind(key, this, settings);
        return control;
    }

    private String defaultType(String key) {
        if (key.contains("attachment")) {
            return "AttachmentPanel";
        }
        if (key.equals("entryentity")) {
            return "EntryGrid";
        }
        if (key.startsWith("html")) {
            return "Html";
        }
        if (key.startsWith("tab")) {
            return "Tab";
        }
        if (key.endsWith("listap")) {
            return "BillList";
        }
        if (key.startsWith("operationcolumn")) {
            return "OperationColumn";
        }
        if (key.startsWith("btn") || key.startsWith("bar")) {
            return "Button";
        }
        JSONObject field = mobile ? null : Json.property(entityId, key);
        return field == null ? "Label" : field.getOrDefault("control", "Label").toString();
    }

    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    /** The user clicks a control: click() of the plug-ins listening to it. */
    public void click(String key) {
        EventObject event = new EventObject(getControl(key));
        new ArrayList<>(clickListeners.getOrDefault(key, List.of())).forEach(plugin -> plugin.click(event));
    }

    /** The user clicks a toolbar item: beforeItemClick, then the item's operation (if any) unless cancelled. */
    public void itemClick(String itemKey, String operation) {
        BeforeItemClickEvent event = new BeforeItemClickEvent(this, itemKey);
        fireList(plugin -> plugin.beforeItemClick(event));
        add("itemClicks", obj("item", itemKey, "cancelled", event.isCancel()));
        if (!event.isCancel() && operation != null) {
            operate(operation, operation);
        }
    }

    /** The user opens the F7 picker of a field (row of its entry): the listeners may narrow or cancel it. */
    public void f7(String key, int row) {
        BasedataEdit edit = getControl(key);
        DynamicObject owner = model.getDataEntity();
        if (!owner.containsProperty(key) && model.getEntryRowEntity("entryentity", row) != null) {
            owner = model.getEntryRowEntity("entryentity", row);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, BillModel.property(owner, key), row, list);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(listener -> listener.beforeF7Select(event));
        add("f7", obj("field", key, "row", row, "cancelled", event.isCancel(),
                "filters", Json.toJson(list.getListFilterParameter().getQFilters()),
                "customParams", ScenarioRunner.roundTrip(list.getCustomParams())));
    }

    /** A cell of an entry grid column is packaged: the grid's listeners may change its value. */
    public void packageData(String columnKey, Object row, String entryKey, DynamicObject rowData, Object value) {
        EntryGrid grid = getControl(entryKey);
        PackageDataEvent event = new PackageDataEvent(getControl(columnKey), rowData, value);
        new ArrayList<>(grid.getPackageDataListeners()).forEach(listener -> listener.packageData(event));
        add("packageData", obj("column", columnKey, "row", row, "formatValue", event.getFormatValue()));
    }

    /** Spreadsheet import: initImportData on all rows, then per row not cancelled a new bill, afterImportData, save. */
    public void importRows(List<Map<String, Object>> rows, Map<String, Object> option) {
        InitImportDataEventArgs init = new InitImportDataEventArgs(model, rows, option);
        fire(plugin -> plugin.initImportData(init));
        for (int i = 0; i < rows.size(); i++) {
            List<String> messages = new ArrayList<>(init.getCancelMessages().getOrDefault(i, List.of()));
            JSONObject record = obj("row", i);
            if (messages.isEmpty()) {
                model.setDataEntity(Json.toObject(entityId, new JSONObject(rows.get(i))));
                ImportDataEventArgs event = new ImportDataEventArgs(model, rows.get(i));
                fire(plugin -> plugin.afterImportData(event));
                messages.addAll(event.getCancelMessages());
                if (!event.isCancel() && messages.isEmpty()) {
                    Store.get().save(entityId, model.getDataEntity());
                }
                record.put("data", Json.toJson(model.getDataEntity()));
                record.put("cancelled", event.isCancel() || !messages.isEmpty());
            } else {
                record.put("cancelled", true);
            }
            record.put("messages", messages);
            add("imports", record);
        }
    }

    /** The confirm box of that id closes: its listener's plug-in (else every plug-in) gets confirmCallBack. */
    public void confirmClosed(String callBackId, MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(callBackId);
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result);
        if (listener != null && listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(event);
        } else {
            fire(plugin -> plugin.confirmCallBack(event));
        }
    }

    /** A form opened with that close action id closes: the opener (else every plug-in) gets closedCallBack. */
    public void formClosed(String actionId, Object data) {
        CloseCallBack callBack = null;
        for (FormShowParameter shown : shownForms) {
            CloseCallBack candidate = shown.getCloseCallBack();
            if (candidate != null && actionId.equals(candidate.getActionId())) {
                callBack = candidate;
            }
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, actionId, data);
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(event);
        } else {
            fire(plugin -> plugin.closedCallBack(event));
        }
    }

    /** The operation's pks: the bill's pk (lists: the selected rows; form and mobile pages: none). */
    protected Object[] operationPks() {
        Object pk = model.getDataEntity().getPkValue();
        return pk == null || !records ? new Object[0] : new Object[]{pk};
    }

    /** After a successful "refresh": reload the bill from the store and bind it again. */
    protected void refresh() {
        Object pk = model.getDataEntity().getPkValue();
        DynamicObject record = pk == null ? null : Store.get().load(entityId, pk);
        if (record != null) {
            model.setDataEntity(record);
            bind();
        }
    }

    /**
     * beforeDoOperation, then (unless cancelled) the host's operation on the store (a bill page passes its data
     * entity; a form or mobile page has no records, so its operations just succeed), then afterDoOperation
     * (a successful "modify" first puts the view in EDIT).
     * Returns the result, null when a plug-in cancelled the operation.
     */
    public OperationResult operate(String operateKey, String operateName) {
        JSONObject record = obj("key", operateKey);
        add("operations", record);
        FormOperate operate = new FormOperate(operateKey, new LocaleString(operateName), entityId);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            record.put("cancelled", true);
            return null;
        }
        OperationResult result = Operations.run(operateKey, entityId, operationPks(),
                records ? model.getDataEntity(true) : null);
        record.put("success", result.isSuccess());
        if (result.getMessage() != null) {
            record.put("message", result.getMessage());
        }
        if (result.isSuccess() && "refresh".equals(operateKey)) {
            refresh();
        } else if (result.isSuccess() && "modify".equals(operateKey)) {
            setStatus(OperationStatus.EDIT);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    @Override
    public void invokeOperation(String operateKey) {
        operate(operateKey, operateKey);
    }

    /**
     * The option argument is ignored in this stub, unlike the platform's view, which passes the
     * OperateOption on to the operation it runs; here only the key reaches operate(), serving as
     * both key and name.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return operate(operateKey, operateKey);
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        Object service = serviceType == IPageCache.class ? pageCache
                : serviceType == IClientViewProxy.class ? clientViewProxy : null;
        return serviceType.cast(service);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state(key).put("enabled", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            rowState(key, rowIndex).put("enabled", enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key).put("visible", visible);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        this.title = title == null ? null : title.getLocaleValue();
    }

    @Override
    public void updateView() {
        add("updated", "*");
    }

    @Override
    public void updateView(String key) {
        add("updated", key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> properties) {
        state(key).put("metadata", properties);
    }

    /**
     * The body is empty in this stub, so nothing is written to the page cache. The platform's view
     * stores the current show parameter there, so that changes made to it, such as new custom
     * params, carry over to later requests.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    /** Records the form as it opens; its custom params cross as JSON (dates become strings). */
    @Override
    public void showForm(FormShowParameter shown) {
        shown.setCustomParams(ScenarioRunner.roundTrip(shown.getCustomParams()));
        JSONObject form = obj("formId", shown.getFormId(), "caption", shown.getCaption(), "status", shown.getStatus(),
                "showType", shown.getOpenStyle().getShowType(), "targetKey", shown.getOpenStyle().getTargetKey(),
                "pageId", shown.getPageId(), "hasRight", shown.isHasRight() ? true : null,
                "height", shown.getOpenStyle().getInlineStyleCss() == null ? null
                        : shown.getOpenStyle().getInlineStyleCss().getHeight(),
                "closeCallBack", shown.getCloseCallBack() == null ? null : shown.getCloseCallBack().getActionId());
        if (shown instanceof BillShowParameter bill) {
            form.putAll(obj("pkId", bill.getPkId(), "billStatus", bill.getBillStatus()));
        }
        if (shown instanceof ListShowParameter list) {
            form.putAll(obj("billFormId", list.getBillFormId(),
                    "filters", Json.toJson(list.getListFilterParameter().getQFilters())));
        }
        form.put("customParams", shown.getCustomParams());
        add("forms", form);
        shownForms.add(shown);
    }

    private void notify(String kind, String message) {
        add("notifications", obj("kind", kind, "text", message));
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        String callBackId = callBack == null ? null : callBack.getCallBackId();
        add("confirms", obj("callBackId", callBackId, "message", message, "options", options));
        if (callBackId != null) {
            confirms.put(callBackId, callBack);
        }
    }

    @Override
    public void openUrl(String url) {
        add("urls", url);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** beforeClosed on the plug-ins, then the page is closed. */
    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(event));
        closed = true;
    }

    /**
     * The body is empty in this stub. The platform's view pushes the pending client actions of the
     * given view, for example one reached through getViewNoPlugin, to the browser. Here every
     * change a plug-in makes to another page is already recorded in that page's own output().
     */
    @Override
    public void sendFormAction(IFormView view) {
    }
}
