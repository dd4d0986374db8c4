/*
 * Builds a paper-contract page whose tab control holds one embedded bill list per signing state.
 * Before the form opens, preOpenForm checks view permission for each list and stores the result in
 * the show parameter's custom params. beforeBindData then hides tabs from those flags,
 * afterBindData loads the first permitted list, and later tab clicks load the list for the chosen
 * tab. The flags are read back with an unboxing cast, so preOpenForm must have stored a Boolean
 * for every tab in PLIST first.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.service.PermissionService;
import kd.hr.hlcm.common.enums.SignTabEnum;

public class PaperSignDynamicPlugin extends HRDataBaseEdit implements TabSelectListener {
    /**
     * 纸质合同视图
     */
    private static final String TAB_AP = "tabap";
    /**
     * 纸质合同tabList
     */
    private static final List<SignTabEnum> PLIST;

    static {
        // Order matters: afterBindData walks this list and opens the first tab the user may view,
        // so P_ALL is preferred when it is permitted.
        PLIST = new ArrayList<>(8);
        PLIST.add(SignTabEnum.P_ALL);
        PLIST.add(SignTabEnum.P_BEGIN);
        PLIST.add(SignTabEnum.P_COMP);
        PLIST.add(SignTabEnum.P_CHECK);
        PLIST.add(SignTabEnum.P_STOP);
        PLIST.add(SignTabEnum.P_ARCHIVE);
    }


    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Registering here makes tabSelected fire when a tab of the control keyed "tabap" is
        // clicked.
        Tab tabAp = this.getControl(TAB_AP);
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
        for (SignTabEnum signTabEnum : PLIST) {
            // The result is keyed by the list form id, the same key that beforeBindData and
            // afterBindData read back.
            boolean hasRight = PermissionService.hasViewPermission("hlcm", signTabEnum.getListFormId());
            customParams.put(signTabEnum.getListFormId(), hasRight);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        for (SignTabEnum signTabEnum : PLIST) {
            boolean hasRight = (boolean) customParams.get(signTabEnum.getListFormId());
            getView().setVisible(hasRight, new String[]{signTabEnum.getTabLabelName()});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        for (SignTabEnum signTabEnum : PLIST) {
            // Example: if P_ALL is denied and P_BEGIN is allowed, P_BEGIN's list is loaded and the
            // loop stops; if no tab is allowed, no list loads.
            boolean hasRight = (boolean) customParams.get(signTabEnum.getListFormId());
            // 默认展示第一个有权限的Tab
            if (hasRight) {
                loadBillList(signTabEnum);
                break;
            }
        }
    }


    private void loadBillList(SignTabEnum paperTabEnum) {
        IFormView view = this.getView();
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list is shown inside the container named by the tab label, so each tab hosts its own
        // list.
        listShowParameter.getOpenStyle().setTargetKey(paperTabEnum.getTabLabelName());
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.setBillFormId(paperTabEnum.getListFormId());
        view.showForm(listShowParameter);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        final SignTabEnum tabEnum = SignTabEnum.getTabEnum(tabKey);
        // Tab keys with no matching enum are ignored and load nothing.
        if (tabEnum == null) {
            return;
        }
        loadBillList(tabEnum);
    }

}
