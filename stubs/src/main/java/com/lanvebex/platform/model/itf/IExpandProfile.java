// Stand-in for the platform's expand profile: how deep and through which instance and reference types an
// expand goes.
package com.lanvebex.platform.model.itf;

import java.util.List;

public interface IExpandProfile {
	/** The number of levels, 0 for all. */
	short getLevel();

	List<String> getInstanceTypes();

	List<String> getReferenceTypes();
}
