/*
 * Drives excute through a subclass that keeps the local copy and the server value in fields and
 * logs each step: L for a local read, R for a remote read and W for a write of the copy. Each
 * check compares the string "result log copy" after one call. This pins the returned value, the
 * order of the reads and whether the copy changed.
 */
package com.dormevio.zhiyue.android.api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;

import org.junit.Test;

/** Which of the local copy and the server each ExcuteType reads, in what order, and when it writes the copy. */
public class ContentProviderTemplateMethodTest {

	static class Source extends ContentProviderTemplateMethod<String> {
		String copy, server, log = "";
		/**
		 * When true, queryRemote throws NetworkUnusableException, as it would with an unusable
		 * network.
		 */
		boolean down;

		Source(String copy, String server) {
			this.copy = copy;
			this.server = server;
		}

		@Override
		protected String queryLocal() {
			log += "L";
			return copy;
		}

		@Override
		protected String queryRemote() throws NetworkUnusableException {
			log += "R";
			if (down)
				throw new NetworkUnusableException("down");
			return server;
		}

		@Override
		protected void storeLocal(String data) {
			log += "W";
			copy = data;
		}
	}

	String run(Source s, ExcuteType type) throws Exception {
		// For example, REMOTE with server "new" gives "new RW new": the remote value is returned
		// and stored.
		return s.excute(type) + " " + s.log + " " + s.copy;
	}

	@Test
	public void singleSourceTypes() throws Exception {
		assertEquals("old L old", run(new Source("old", "new"), ExcuteType.LOCAL));
		assertEquals("new RW new", run(new Source("old", "new"), ExcuteType.REMOTE));
		// REMOTE_ONLY returns the server value without writing it, so the copy stays "old".
		assertEquals("new R old", run(new Source("old", "new"), ExcuteType.REMOTE_ONLY));
		// A null from the server is returned by REMOTE but is not stored, so the copy keeps "old".
		assertEquals("null R old", run(new Source("old", null), ExcuteType.REMOTE));
	}

	@Test
	public void localFirstAsksTheServerOnlyWithoutACopy() throws Exception {
		assertEquals("old L old", run(new Source("old", "new"), ExcuteType.LOCAL_FIRST));
		// With no copy, LOCAL_FIRST reads locally, then remotely, then stores the server's value.
		assertEquals("new LRW new", run(new Source(null, "new"), ExcuteType.LOCAL_FIRST));
	}

	@Test
	public void remoteFirstFallsBackToTheCopy() throws Exception {
		assertEquals("new RW new", run(new Source("old", "new"), ExcuteType.REMOTE_FIRST));
		// REMOTE_FIRST falls back to the copy both when the server returns null and when it
		// throws.
		assertEquals("old RL old", run(new Source("old", null), ExcuteType.REMOTE_FIRST));
		Source down = new Source("old", "new");
		down.down = true;
		assertEquals("old RL old", run(down, ExcuteType.REMOTE_FIRST));
		Source nothing = new Source(null, "new");
		nothing.down = true;
		// With neither a reachable server nor a copy, the server's exception reaches the caller
		// and nothing is stored.
		try {
			nothing.excute(ExcuteType.REMOTE_FIRST);
			fail();
		} catch (NetworkUnusableException expected) {
			assertNull(nothing.copy);
		}
	}
}
