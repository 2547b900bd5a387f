/*
 * Stand-in for the account (sign-in) service under user_server_ (http://127.0.0.1/usermanager/): a plain
 * store of users in memory, nick -> password and bound IMSI. Validate (log in), Banding (log in and bind
 * the SIM), UpdateInfo (new nick and/or password) answer "RESCODE=n|NICK=...|IMSI=..." as
 * personal.AmountLoginThread / AmountModifyThread read it; IsNickExist answers the bare code "2" for a
 * taken nick, "0" otherwise, as AmountUserNameCheckThread reads it. Users come from addUser and from
 * the registration of the phone's own account (UgcServer, UserRegister version=2), into this one store.
 */
package com.evleria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
	/** nick -> { password, bound IMSI or null } */
	static final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();

	public static void addUser(String nick, String pwd) {
		users.put(nick, new String[] { pwd, null });
	}

	static void register(HttpServer s) {
		s.createContext("/usermanager/Validate", ex -> login(ex, false));
		s.createContext("/usermanager/Banding", ex -> login(ex, true));
		s.createContext("/usermanager/UpdateInfo", AccountServer::update);
		s.createContext("/usermanager/IsNickExist",
				ex -> LocalServer.reply(ex, users.containsKey(LocalServer.query(ex).get("nick")) ? "2" : "0"));
	}

	private static void login(HttpExchange ex, boolean bind) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String nick = q.getOrDefault("nick", "");
		String imsi = q.get("imsi");
		if (nick.isEmpty() && imsi != null) {
			// no nick: the user that this SIM is bound to, signed in without password
			for (Map.Entry<String, String[]> e : users.entrySet()) {
				if (imsi.equals(e.getValue()[1])) {
					LocalServer.reply(ex, "RESCODE=1|NICK=" + e.getKey() + "|IMSI=" + imsi);
					return;
				}
			}
		}
		String[] u = users.get(nick);
		if (u == null) {
			LocalServer.reply(ex, "RESCODE=5");
		} else if (!u[0].equals(q.get("password"))) {
			LocalServer.reply(ex, "RESCODE=6");
		} else {
			if (bind) {
				u[1] = imsi;
			}
			LocalServer.reply(ex, "RESCODE=" + (bind ? 7 : 0) + "|NICK=" + nick + (u[1] == null ? "" : "|IMSI=" + u[1]));
		}
	}

	private static synchronized void update(HttpExchange ex) throws IOException {
		Map<String, String> q = LocalServer.query(ex);
		String nick = q.get("nick");
		String newNick = q.getOrDefault("newnick", "");
		String[] u = nick == null ? null : users.get(nick);
		if (u == null) {
			LocalServer.reply(ex, "RESCODE=5");
			return;
		}
		if (!newNick.isEmpty() && !newNick.equals(nick)) {
			if (users.containsKey(newNick)) {
				LocalServer.reply(ex, "RESCODE=2");
				return;
			}
			users.remove(nick);
			users.put(newNick, u);
			nick = newNick;
		}
		if (q.containsKey("password")) {
			u[0] = q.get("password");
		}
		LocalServer.reply(ex, "RESCODE=0|NICK=" + nick);
	}
}
