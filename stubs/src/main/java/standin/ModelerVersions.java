// Stand-in helper: the modeler versions that the platform's modeler providers serve. A provider asked
// for a version it does not serve refuses it.
package standin;

import java.util.Arrays;

public class ModelerVersions {

	public static void check(String iVersion, String... iVersions) {
		if (!Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}
}
