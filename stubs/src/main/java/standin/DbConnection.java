// Stand-in for the platform: one connection (relationship instance) of the in-memory Database.
package standin;

public class DbConnection extends DbItem {
	/** physicalid of the from-side and to-side business objects. */
	public String from;
	public String to;

	public DbConnection copy() {
		DbConnection c = new DbConnection();
		copyTo(c);
		c.from = from; c.to = to;
		return c;
	}

	@Override
	public String toString() {
		return type + " (" + physicalid + ")";
	}
}
