// Stand-in for the platform's knowledge wrapper of an existing business object; the stand-in's business
// logic (standin.Kwe) does not read the original, so it holds nothing.
package com.lanvebex.i3dx.lwc;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

public class LWCKweKernelObjectWrapper {
	public LWCKweKernelObjectWrapper(Context iContext, BusinessObjectWithSelect iObject) {
	}
}
