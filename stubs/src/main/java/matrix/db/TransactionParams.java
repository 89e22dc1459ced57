// Stand-in for the platform's transaction parameters: name → value data kept until the transaction ends.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionParams {
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	public void setData(Context iContext, String iName, String iValue) {
		data.put(iName, iValue);
	}

	void clear() {
		data.clear();
	}
}
