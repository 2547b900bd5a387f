package com.evleria;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.security.Permission;

/**
 * MainInfo.finalize() ends in System.exit(0), and the JVM runs it whenever a MainInfo instance is
 * collected (the tests make new ones). For the test JVM only (surefire's listener), an exit that
 * comes from MainInfo is refused with a SecurityException; every other exit goes on.
 */
public class ExitTrap extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
				if (p.getName().startsWith("exitVM")) {
					for (StackTraceElement e : new Throwable().getStackTrace()) {
						if (e.getClassName().equals("com.evleria.navi.MainInfo")) {
							throw new SecurityException("exit");
						}
					}
				}
			}

			@Override
			public void checkPermission(Permission p, Object context) {
				checkPermission(p);
			}
		});
	}
}
