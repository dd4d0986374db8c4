package kd.hr.hlcm.formplugin.utils;

import kd.bos.form.IFormView;

/**
 * Contract application opened from the HR workbench: the workbench passes the custom parameter
 * "skip" = true together with the person it was started for.
 */
public final class WorkBenchHelper {

    private static final String SKIP = "skip";

    private WorkBenchHelper() {
    }

    /** True when the form was opened from the workbench (custom parameter "skip" is true). */
    public static boolean isWorkBenchSkip(IFormView view) {
        Object skip = view.getFormShowParameter().getCustomParam(SKIP);
        return skip != null && Boolean.parseBoolean(skip.toString());
    }

    /** Pre-fills {@code ermanfile} from the workbench parameters. */
    public static void fillErmanFile(IFormView view) {
        throw new UnsupportedOperationException("WorkBenchHelper.fillErmanFile");
    }

    /** Sets the form title of workbench mode. */
    public static void setFormTitle(IFormView view) {
        throw new UnsupportedOperationException("WorkBenchHelper.setFormTitle");
    }

    /** Locks the fields the workbench fixed. */
    public static void setEnable(IFormView view) {
        throw new UnsupportedOperationException("WorkBenchHelper.setEnable");
    }
}
