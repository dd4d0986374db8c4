package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * Base of the protocol and handle bill forms. It adds nothing to the host edit plug-in yet: the
 * hooks its subclasses reach through {@code super} are the host's.
 */
public class ContractProtocolBaseFormPlugin extends HRDataBaseEdit {
}
