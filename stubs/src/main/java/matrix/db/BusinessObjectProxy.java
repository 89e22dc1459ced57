// Stand-in for the platform's business object proxy: which object's files a file URL is asked for, in
// which domain and of which URL type.
package matrix.db;

public class BusinessObjectProxy {
	private final String id;
	private final String domain;
	private final String urlType;

	public BusinessObjectProxy(String iId, String iDomain, String iUrlType, boolean iLocked, boolean iAppend) {
		id = iId;
		domain = iDomain;
		urlType = iUrlType;
	}

	public String getId() {
		return id;
	}

	public String getDomain() {
		return domain;
	}

	public String getUrlType() {
		return urlType;
	}
}
