package kd.hr.hlcm.formplugin.utils;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Termination of an application's process.
 */
public final class TerminateHelper {

    private TerminateHelper() {
    }

    /**
     * Checks that the bill's process may be terminated and cancels {@code args} when not; otherwise
     * opens the terminate dialog, whose close comes back to {@code plugin} as "terminateOperation".
     */
    public static void terminateValidate(IFormView view, String unused, AbstractFormPlugin plugin,
        BeforeDoOperationEventArgs args) {
        throw new UnsupportedOperationException("TerminateHelper.terminateValidate");
    }
}
