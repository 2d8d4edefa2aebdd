/*
 * Holds one eagerly created cached thread pool for the app, handed out through a singleton; the
 * pool creates threads on demand and reuses idle ones.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	private static BackgroundExecutor instance = new BackgroundExecutor();

	private ExecutorService executor;

	private BackgroundExecutor() {
		executor = Executors.newCachedThreadPool();
	}

	public static BackgroundExecutor getInstance() {
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
}
