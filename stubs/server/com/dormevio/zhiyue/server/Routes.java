package com.dormevio.zhiyue.server;

/**
 * Registers every route of the stand-in server, one line per domain file.
 */
class Routes {
	static void register(StubServer s) {
		WireRoutes.register(s);
		ContentRoutes.register(s);
		VipRoutes.register(s);
		TaskRoutes.register(s);
		ShopRoutes.register(s);
	}
}
