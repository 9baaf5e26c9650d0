package com.ys.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool the CWMP sessions' TR069Service tasks run in.
 */
public class ThreadFactory {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static ExecutorService getThreadInstance() {
		return POOL;
	}
}
