package com.dormevio.zhiyue.android.utils.bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The disk cache of downloaded images: one file per url, named hashKeyForDisk(url) + ".jpg".
 */
public class ImageCache {
	/**
	 * 32 << 20 is 32 MB (33554432 bytes).
	 */
	static final long MAX_SIZE = 32 << 20;
	final File dir;

	public ImageCache(File dir) {
		this.dir = dir;
		// Creating the folder is tried again in put.
		dir.mkdirs();
	}

	/** The md5 of the key in hex. */
	public static String hashKeyForDisk(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// The fallback name is the key's hashCode in decimal, which can be negative.
			return String.valueOf(key.hashCode());
		}
	}

	public File getFile(String url) {
		// The same url always maps to the same file, whether or not it has been written yet.
		return new File(dir, hashKeyForDisk(url) + ".jpg");
	}

	/** Writes the stream to the url's file through a temporary file, so no half file is seen. */
	public synchronized File put(String url, InputStream in) throws IOException {
		// The lock keeps flush from deleting this .tmp mid-write. mkdirs runs again in case the
		// folder was removed.
		dir.mkdirs();
		File file = getFile(url);
		// The .tmp sits in the cache folder, so the rename stays within one folder. flush deletes
		// leftover .tmp files.
		File tmp = new File(dir, file.getName() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		}
		// If the rename fails, the tmp is removed and the caller gets an IOException.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("can't write " + file);
		}
		return file;
	}

	/** Drops half-written files and the oldest files past MAX_SIZE. */
	public synchronized void flush() {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files, new java.util.Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest first, so the running total passes MAX_SIZE on the oldest files.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
			// e.g. files of 20, 10 and 5 MB, newest first, give totals 20, 30 and 35, so only the
			// 5 MB file goes.
			if (size > MAX_SIZE || f.getName().endsWith(".tmp"))
				f.delete();
		}
	}
}
