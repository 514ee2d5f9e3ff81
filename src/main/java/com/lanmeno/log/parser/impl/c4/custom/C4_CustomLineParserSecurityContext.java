package com.lanmeno.log.parser.impl.c4.custom;

import java.lang.reflect.ReflectPermission;
import java.security.AccessControlContext;
import java.security.Permission;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.util.PropertyPermission;
import java.util.logging.LoggingPermission;

/**
 * Installs a process-wide security manager when the class initializes, which happens on the first
 * call to init. The manager restricts only calls whose stack contains a class from the generated
 * parser package. Such calls are checked against a fixed domain that allows a few property reads,
 * suppressing reflection access checks and logging control; other calls pass unchecked.
 */
final class C4_CustomLineParserSecurityContext {

	static {
		// Initialization fails with ExceptionInInitializerError rather than replacing a security
		// manager that is already installed.
		if (System.getSecurityManager() != null) {
			throw new ExceptionInInitializerError("SecurityManager is already set");

		}
		Permissions permissions = new Permissions();
		permissions.add(new PropertyPermission("sun.util.logging.disableCallerCheck", "read"));
		permissions.add(new PropertyPermission("sun.reflect.proxy.allowsNewInstance", "read"));
		permissions.add(new PropertyPermission("sun.reflect.proxy.allowsNullLoader", "read"));
		permissions.add(new PropertyPermission("jdk.logging.allowStackWalkSearch", "read"));
		permissions.add(new ReflectPermission("suppressAccessChecks", null));
		permissions.add(new LoggingPermission("control", null));
		final ProtectionDomain protectionDomain = new ProtectionDomain(null, permissions);
		final ProtectionDomain[] domains = {protectionDomain};
		final AccessControlContext context = new AccessControlContext(domains);
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				// One frame from the custom package is enough to subject the request to the
				// restricted context, which throws a SecurityException if perm is not granted.
				for (Class<?> klass : getClassContext()) {
					if (klass.getName().startsWith(C4_CustomLineParsersSupport.CUSTOM_PACKAGE)) {
						context.checkPermission(perm);
					}
				}
			}
		});
	}

	static void init() {}
}
