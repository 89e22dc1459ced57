// Stand-in for the platform's stream of a derived output: its persistency name is the whole file name;
// its attributes are the file's other data (DerivedOutputAttribute).
package com.lanvebex.platform.model.itf;

import java.util.Set;

public interface IStreamInformationDerivedOutput extends IStreamInformation {
	String getFormat();

	Set<DerivedOutputAttribute> getAttributes();
}
