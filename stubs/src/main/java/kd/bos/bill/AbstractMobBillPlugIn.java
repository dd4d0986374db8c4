// Plain stand-in for the host platform: base of mobile bill plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractMobBillPlugIn extends AbstractFormPlugin {
}
