package com.dormevio.zhiyue.android.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	public static void copyFile(File src, File dest) throws IOException {
		File dir = dest.getParentFile();
		// A dest with no parent path needs no folder.
		if (dir != null)
			dir.mkdirs();
		// An existing dest is overwritten.
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		// Returns false for a folder if anything inside it could not be deleted, since it is then
		// not empty.
		return file.delete();
	}
}
