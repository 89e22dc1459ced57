// Stand-in for the platform's UUID helper: a new random identifier as hexadecimal text.
package matrix.util;

public class UUID {

	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
