// Stand-in for the platform's Vault: the name of a vault of the stand-in Database.
package matrix.db;

public class Vault {
	private final String name;

	public Vault(String iName) {
		name = iName;
	}

	public String getName() {
		return name;
	}
}
