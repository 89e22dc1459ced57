// Stand-in for the platform's session of a Context: its id, the server host it runs on (this machine)
// and its cookie.
package matrix.db;

public class Session {
	private final String sessionId;
	private final String host = "http://localhost";

	public Session(String iSessionId) {
		sessionId = iSessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getHost() {
		return host;
	}

	public String getCookieString() {
		return "JSESSIONID=" + sessionId;
	}
}
