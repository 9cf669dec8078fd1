/*
 * Per-file hook: shouldHandle picks files, and handle supplies their replacement content stream.
 */
package com.allelia.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileHandler {
	boolean shouldHandle(File inputFile);

	InputStream handle(File inputFile) throws IOException;
}
