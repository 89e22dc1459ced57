// Stand-in for the platform's file-server client callback: gives the stream each checked-out file is
// written to.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamSource {
	OutputStream getNextOutputStream(String iLocationId, boolean iZipOut) throws IOException;
}
