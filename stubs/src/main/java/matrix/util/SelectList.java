// Stand-in for the platform's SelectList: a list of selectables.
package matrix.util;

public class SelectList extends StringList {
	private static final long serialVersionUID = 1L;

	public SelectList(int iSize) {
		super(iSize);
	}
}
