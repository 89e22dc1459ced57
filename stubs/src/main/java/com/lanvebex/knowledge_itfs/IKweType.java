// Stand-in for the platform's knowledge type: a type of the stand-in Database's dictionary.
package com.lanvebex.knowledge_itfs;

import java.util.List;

public interface IKweType {
	/** The names of the type's attributes (with its parents' when iInherited). */
	List<String> getAttributes(boolean iInherited);
}
