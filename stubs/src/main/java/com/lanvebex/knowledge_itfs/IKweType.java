// Stand-in for the platform's knowledge type: a type of the stand-in Database's dictionary, or a value type.
package com.lanvebex.knowledge_itfs;

import java.util.List;

public interface IKweType {
	/** The names of the type's attributes (with its parents' when iInherited). */
	List<String> getAttributes(boolean iInherited);

	/** True when the type is iType or derives from it. */
	boolean isaKindOf(String iType);
}
