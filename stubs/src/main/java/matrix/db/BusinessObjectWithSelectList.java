// Stand-in for the platform's BusinessObjectWithSelectList: a list of BusinessObjectWithSelect.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
	private static final long serialVersionUID = 1L;
}
