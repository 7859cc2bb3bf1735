/*
 * Holds one shared pool of four threads for the SDK's background tasks; extra tasks wait in its
 * queue.
 */
package com.solsavio.gamesdk.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * SDK后台任务的线程池
 */
public class SolsaVioThreadManager {
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(4);
}
