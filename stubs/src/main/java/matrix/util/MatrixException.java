// Stand-in for the platform's MatrixException: the error the stand-in database raises.
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String iMessage) {
		super(iMessage);
	}
}
