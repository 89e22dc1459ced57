// Stand-in for the platform's StringList: a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int iSize) {
		super(iSize);
	}

	public StringList(Collection<String> iValues) {
		super(iValues);
	}

	public static StringList create(Collection<String> iValues) {
		return new StringList(iValues);
	}

	public String elementAt(int iIndex) {
		return get(iIndex);
	}
}
