// Stand-in for the platform's derived output stream key: one file of a derived output, with its attributes.
package com.lanvebex.platform.model.itf;

import java.util.Set;

public class DerivedOutputStreamKey {
	private final String filename;
	private final String format;
	private final Set<DerivedOutputAttribute> attributes;

	public DerivedOutputStreamKey(String iFilename, String iFormat, Set<DerivedOutputAttribute> iAttributes) {
		filename = iFilename;
		format = iFormat;
		attributes = iAttributes;
	}

	public String getFilename() {
		return filename;
	}

	public String getFormat() {
		return format;
	}

	public Set<DerivedOutputAttribute> getStreamAttributes() {
		return attributes;
	}
}
