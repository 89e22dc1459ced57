// Stand-in for the platform's session of a Context: its id.
package matrix.db;

public class Session {
	private final String sessionId;

	public Session(String iSessionId) {
		sessionId = iSessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
