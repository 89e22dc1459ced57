/*
 * Serves a fixed list of files one at a time as buffered input streams, each with its own name and
 * correlation ID, through a shared cursor that next advances and reset rewinds. Callers check
 * hasNext before reading the current entry, because every getter indexes an array with the cursor.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import com.matrixone.client.fcs.InputStreamSource_3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ENOXCADInputStreamSource implements InputStreamSource_3 {
    private File[] _file;
    private String[] _filenames;
    private String[] _correlationIDs;
    private int _filecount;

    //SUPPRESS CHECKSTYLE JavadocConstructor
    public ENOXCADInputStreamSource(File[] files, String[] fileNames, String[] correlationIDs) {
        _file = new File[files.length];
        _filenames = new String[fileNames.length];
        _correlationIDs = new String[correlationIDs.length];

        // All three arrays must have the same length, for example 2, 2 and 2; lengths of 2, 2 and
        // 1 throw.
        if ((files.length == fileNames.length) && (fileNames.length == correlationIDs.length)) {
            System.arraycopy(fileNames, 0, _filenames, 0, fileNames.length);
            System.arraycopy(correlationIDs, 0, _correlationIDs, 0, correlationIDs.length);
            for (int i = 0; i < _file.length; i++) {
                // Each file is rebuilt from its absolute path, so each entry keeps a fixed
                // location.
                _file[i] = new File(files[i].getAbsolutePath());
            }
            _filecount = 0;
        } else {
            throw new IllegalArgumentException("#file!=#correlationID!=#filname");
        }
    }

    @SuppressWarnings("resource")
    public InputStream getInputStream() throws IOException {
        InputStream is = null;
        // The stream is left open, and the caller must close it.
        try {
            is = new BufferedInputStream(new FileInputStream(_file[_filecount]));
        } catch (IOException e) {
            System.out.println("Error: getInputStream()");
            System.out.println(e.getMessage());
            throw e;
        }
        return is;
    }

    public String getFileName() {
        return _filenames[_filecount];
    }

    public boolean hasNext() {
        // This is false at once when no files were given.
        return _filecount < _file.length;
    }

    public String getFormat() {
        return null;
    }

    public long getFileSize() {
        // File.length returns 0 for a file that does not exist.
        return _file[_filecount].length();
    }

    public void next() {
        _filecount++;
    }

    public void reset() {
        _filecount = 0;
    }

    public String getCorelationID() {
        return _correlationIDs[_filecount];
    }
}
