// Stand-in for the platform's builder of the options of a clone call.
package com.lanvebex.i3dx.command;

import com.lanvebex.i3dx.core.model.I3DXDuplicationOptionsInput;

public class I3DXExecuteCloneOptionsBuilder {
	public I3DXDuplicationOptionsInput build() {
		return new I3DXDuplicationOptionsInput();
	}
}
