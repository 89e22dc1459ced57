// Stand-in for the platform's Context: a user's connection to the stand-in Database, with its
// transaction (start takes a snapshot of the database, abort restores it, commit drops it), its
// session and frame contexts that share the same database and user, and the custom data set on it.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;
import standin.Database;

public class Context {
	private static int sessionCounter = 0;

	private final Database database;
	private String user;
	private boolean connected;
	private boolean transactionActive = false;
	private boolean updateTransaction = false;
	private boolean aborted = false;
	private final Map<String, String> customData = new LinkedHashMap<String, String>();
	private Object[] snapshot;
	private String application = "";
	private String vault = "";
	private final Session session;
	private final TransactionParams transactionParams = new TransactionParams();
	/** Objects the platform services keep per context (the modeler session, ...), by name. */
	private final Map<String, Object> attachments = new LinkedHashMap<String, Object>();

	/** A connected context of the database's user. */
	public Context(Database iDatabase) {
		this(iDatabase, iDatabase.user);
	}

	public Context(Database iDatabase, String iUser) {
		database = iDatabase;
		user = iUser;
		connected = true;
		session = new Session("session-" + (++sessionCounter));
	}

	public Database getDatabase() {
		return database;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String iUser) {
		user = iUser;
	}

	/** A new, not yet connected context on the same database and user. */
	public Context getFrameContext() throws MatrixException {
		return getFrameContext("");
	}

	public Context getFrameContext(String iName) throws MatrixException {
		Context lFrame = new Context(database, user);
		lFrame.connected = false;
		return lFrame;
	}

	public void connect() throws MatrixException {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Aborts an open transaction and disconnects. */
	public void shutdown() throws MatrixException {
		if (transactionActive)
			abort();
		connected = false;
	}

	public void setApplication(String iApplication) {
		application = iApplication;
	}

	public void resetVault(String iVault) throws MatrixException {
		vault = iVault;
	}

	public Vault getVault() {
		return new Vault(vault);
	}

	public void start(boolean iUpdate) throws MatrixException {
		if (!connected)
			throw new MatrixException("Context is not connected");
		if (transactionActive)
			throw new MatrixException("Transaction already active");
		snapshot = database.snapshot();
		transactionActive = true;
		aborted = false;
		updateTransaction = iUpdate;
	}

	public void commit() throws MatrixException {
		if (!transactionActive)
			throw new MatrixException("No transaction active");
		snapshot = null;
		transactionActive = false;
		transactionParams.clear();
	}

	public void abort() throws MatrixException {
		if (!transactionActive)
			throw new MatrixException("No transaction active");
		database.restore(snapshot);
		snapshot = null;
		transactionActive = false;
		aborted = true;
		transactionParams.clear();
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	/** 1 read transaction, 2 update transaction, 3 the last transaction was aborted, 0 none. */
	public int getTransactionType() {
		return transactionActive ? (updateTransaction ? 2 : 1) : aborted ? 3 : 0;
	}

	public void setCustomData(String iKey, String iValue) {
		customData.put(iKey, iValue);
	}

	public void removeFromCustomData(String iKey) {
		customData.remove(iKey);
	}

	public boolean isUpdateTransaction() {
		return updateTransaction;
	}

	public Session getSession() {
		return session;
	}

	public TransactionParams getTransactionParams() {
		return transactionParams;
	}

	public Map<String, Object> getAttachments() {
		return attachments;
	}
}
