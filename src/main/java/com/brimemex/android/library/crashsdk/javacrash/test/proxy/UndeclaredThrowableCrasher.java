/*
 * Crashes by calling crash through a dynamic proxy. A CrashTarget from CrasherFactory is wrapped
 * over all interfaces its class implements, and calls on the proxy go to a
 * CrasherInvocationHandler built around that object.
 */
package com.brimemex.android.library.crashsdk.javacrash.test.proxy;

import com.brimemex.android.library.crashsdk.javacrash.test.Crasher;

import java.lang.reflect.Proxy;

/**
 * An crash example with undeclared throwable exception.
 */

public class UndeclaredThrowableCrasher implements Crasher {
	@Override
	public void crash() {
		CrashTarget crasher = CrasherFactory.create(TargetCrasher.class);
		CrashTarget proxyCrasher = (CrashTarget) Proxy.newProxyInstance(
				crasher.getClass().getClassLoader(),
				crasher.getClass().getInterfaces(),
				new CrasherInvocationHandler(crasher));
		proxyCrasher.crash();
	}
}
