package com.brimemex.android.library.crashsdk.javacrash.test.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards each call to the target and lets the checked InvocationTargetException escape, which
 * the proxy turns into an UndeclaredThrowableException.
 */
public class CrasherInvocationHandler implements InvocationHandler {

	private final Object target;

	public CrasherInvocationHandler(Object target) {
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return method.invoke(target, args);
	}
}
