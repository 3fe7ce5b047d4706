/*
 * Copies the source stream's file from position zero through its current size into the target's
 * channel, then closes both streams, also when the copy throws.
 */
package com.zalvalia.pinasconnect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile)
			throws IOException {
		try {
			fromFile.getChannel().transferTo(0, fromFile.getChannel().size(),
					toFile.getChannel());
		} finally {
			fromFile.close();
			toFile.close();
		}
	}
}
