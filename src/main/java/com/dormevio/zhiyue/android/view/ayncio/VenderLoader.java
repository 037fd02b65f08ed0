package com.dormevio.zhiyue.android.view.ayncio;

/**
 * Vendor checks around commenting.
 */
public class VenderLoader {

	/** Told when a user without an account (anonymous) tries to comment; nothing is sent then. */
	public interface AnonymousCheckCallback {
		/**
		 * Takes no arguments: the callee learns only that the user is anonymous.
		 */
		void onAnonymous();
	}
}
