// Stand-in for the platform: one file checked into a business object of the in-memory Database.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbFile {
	public String format = "generic";
	public String name = "";
	public long size = 0;
	/** Other file data (checksum, location, content, ...). */
	public Map<String, String> props = new LinkedHashMap<String, String>();

	public DbFile copy() {
		DbFile f = new DbFile();
		f.format = format; f.name = name; f.size = size;
		f.props.putAll(props);
		return f;
	}
}
