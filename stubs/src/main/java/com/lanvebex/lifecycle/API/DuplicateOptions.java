// Stand-in for the platform's duplicate options: whether business logic runs on the copies, which the
// stand-in, having none on duplicate, only keeps.
package com.lanvebex.lifecycle.API;

public class DuplicateOptions {
	boolean propagationBL = true;

	public DuplicateOptions withPropagationBL(boolean iPropagationBL) {
		propagationBL = iPropagationBL;
		return this;
	}
}
