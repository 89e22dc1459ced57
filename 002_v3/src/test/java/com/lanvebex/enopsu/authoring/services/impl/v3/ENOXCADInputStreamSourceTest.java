/*
 * Checks that ENOXCADInputStreamSource walks parallel arrays of files, names and correlation ids
 * with a cursor. Here one next moves to the second entry, so the getters describe b; after another
 * next, hasNext is false, reset returns to the first entry, and arrays of different lengths are
 * refused.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ENOXCADInputStreamSourceTest {

	@Test
	void filesAreHandedInOneAfterAnother(@TempDir Path iDir) throws Exception {
		File a = Files.writeString(iDir.resolve("a.bin"), "abc").toFile();
		File b = Files.writeString(iDir.resolve("b.bin"), "de").toFile();
		ENOXCADInputStreamSource s = new ENOXCADInputStreamSource(new File[] { a, b }, new String[] { "a.CATPart", "b.CATPart" }, new String[] { "c1", "c2" });
		s.next();
		assertEquals("b.CATPart", s.getFileName());
		// The size is the byte length of the file content: de is two bytes.
		assertEquals(2, s.getFileSize());
		assertEquals("c2", s.getCorelationID());
		// The caller closes the stream it gets, here through the try block.
		try (InputStream in = s.getInputStream()) {
			assertEquals("de", new String(in.readAllBytes()));
		}
		s.next();
		assertFalse(s.hasNext());
		s.reset();
		assertEquals("c1", s.getCorelationID());
		assertThrows(IllegalArgumentException.class, () -> new ENOXCADInputStreamSource(new File[] { a }, new String[0], new String[0]));
	}
}
