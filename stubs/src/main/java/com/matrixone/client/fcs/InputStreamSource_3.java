// Stand-in for the platform's file-server input: files handed in one after another, each with its name,
// format, size and correlation id.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSource_3 {
	InputStream getInputStream() throws IOException;

	String getFileName();

	boolean hasNext();

	String getFormat();

	long getFileSize();

	void next();

	void reset();

	String getCorelationID();
}
