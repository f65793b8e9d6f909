package it.weblink.ascomsaronnoadr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import backend.BackendServer;

/**
 * The host's part, shared by the start (StartApp) and the tests: starts the backend stand-in once and points the
 * JVM proxy at it, waits on the app's worker threads while running the main looper, and starts each activity the
 * app asks for.
 */
public final class Host {

	private static BackendServer backend;

	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		}
		backend.useAsProxy();
		return backend;
	}

	/** Runs the main looper until the condition holds (worker threads post back with runOnUiThread). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the activity starts another one, then creates, starts and resumes it as the system would. */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
