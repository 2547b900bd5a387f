/*
 * Stand-in for the licence server (register.Register.getAN: www.navi.example/License/LicenseSv, reached
 * through stubs/hosts). It issues no activation number: every request is refused with "$ERR 1" (serial
 * not known), the reply AutoRegister shows as a wrong serial.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpServer;

public class LicenceServer {
	static void register(HttpServer s) {
		s.createContext("/License/LicenseSv", ex -> LocalServer.reply(ex, "$ERR 1"));
	}
}
