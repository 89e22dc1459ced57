// Stand-in for the platform's change action services.
package com.lanvebex.enovia.changeaction.service;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IXChangeActionServices {
	/** Each object → its change control: the change it is controlled by, or "NONE". */
	Map<String, String> getChangeControlFromPidList(Context iContext, List<String> iPids) throws Exception;
}
