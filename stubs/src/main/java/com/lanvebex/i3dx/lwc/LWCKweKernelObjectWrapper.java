// Stand-in for the platform's knowledge wrapper of an existing business object (selected data).
package com.lanvebex.i3dx.lwc;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

public class LWCKweKernelObjectWrapper {
	private final BusinessObjectWithSelect object;

	public LWCKweKernelObjectWrapper(Context iContext, BusinessObjectWithSelect iObject) {
		object = iObject;
	}
}
