package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Reads one piece of data from its local copy, from the server, or from both in the order that
 * the ExcuteType names, and keeps the local copy up to date with what the server returned.
 */
public abstract class ContentProviderTemplateMethod<T> {

	public enum ExcuteType {
		/** the local copy only */
		LOCAL,
		/** the server only; the copy is written */
		REMOTE,
		/** the server only; the copy is left alone */
		REMOTE_ONLY,
		/** the local copy, else the server (which then writes the copy) */
		LOCAL_FIRST,
		/** the server (which writes the copy), else the local copy when the server fails or has nothing */
		REMOTE_FIRST
	}

	protected abstract T queryLocal() throws IOException, DataParserException;

	protected abstract T queryRemote() throws NetworkUnusableException, IOException, HttpException, DataParserException;

	protected abstract void storeLocal(T data) throws IOException;

	/**
	 * REMOTE falls to the default branch; it and the server paths of LOCAL_FIRST and REMOTE_FIRST
	 * all write the copy through remote().
	 */
	public T excute(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		switch (type) {
		case LOCAL:
			return queryLocal();
		case REMOTE_ONLY:
			return queryRemote();
		case LOCAL_FIRST:
			T local = queryLocal();
			return local != null ? local : remote();
		case REMOTE_FIRST:
			try {
				T remote = remote();
				if (remote != null)
					return remote;
			} catch (Exception e) {
				// A failed server read falls back to the copy. With no copy, the original
				// exception is rethrown, which compiles because the try block throws only the
				// declared types.
				T copy = queryLocal();
				if (copy == null)
					throw e;
				return copy;
			}
			return queryLocal();
		default:
			return remote();
		}
	}

	/**
	 * A null from the server leaves the stored copy untouched.
	 */
	private T remote() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		T data = queryRemote();
		if (data != null)
			storeLocal(data);
		return data;
	}
}
