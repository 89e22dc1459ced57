// Stand-in for the platform: one business object of the in-memory Database (see Loader for its JSON form);
// version data (majorrevision, minorrevision, versionid, ...) lives in props.
package standin;

import java.util.ArrayList;
import java.util.List;

public class DbObject extends DbItem {
	public String name;
	public String revision = "";
	public String policy = "";
	public String current = "";
	public String owner = "";
	public String organization = "";
	public String project = "";
	public String vault = "vplm";
	public String description = "";
	public String originated = "";
	public String modified = "";
	/** Who reserved (locked) the object, "" when free. */
	public String locker = "";
	public String stamp = "";
	public List<DbFile> files = new ArrayList<DbFile>();
	public List<String> history = new ArrayList<String>();

	public DbObject copy() {
		DbObject o = new DbObject();
		copyTo(o);
		o.name = name; o.revision = revision;
		o.policy = policy; o.current = current; o.owner = owner; o.organization = organization;
		o.project = project; o.vault = vault; o.description = description; o.originated = originated;
		o.modified = modified; o.locker = locker; o.stamp = stamp;
		for (DbFile f : files)
			o.files.add(f.copy());
		o.history.addAll(history);
		return o;
	}

	@Override
	public String toString() {
		return type + " " + name + " " + revision + " (" + physicalid + ")";
	}
}
