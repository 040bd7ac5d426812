/*
 * Shared static helpers for the Robolectric tests. server() lazily starts one AppServer for the
 * whole JVM, using a fresh temp directory and fixed credentials. signedIn() builds on server(): it
 * asks SessionService for a token, then pumps the main looper until the token is valid.
 * nextStarted() uses the same polling loop to wait for an activity launch. exits() installs
 * ExitTrap only while a Runnable runs, then puts the previous security manager back.
 */
package com.jalleVia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorroto.services.SessionService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.internal.DoNotInstrument;

import server.AppServer;

/**
 * The server stand-in on 127.0.0.1:8080 (api_base), the main looper, and a trap for System.exit.
 */
class TestSupport {
	/**
	 * Shared by every test in the JVM and never stopped or reset here, so later tests see
	 * feedbacks and records that earlier ones posted.
	 */
	static AppServer server;
	static File dataDir;

	static AppServer server() throws IOException {
		if (server == null) {
			dataDir = Files.createTempDirectory("server-data").toFile();
			// HttpServer.create throws IOException if port 8080 is already bound, and no other
			// port is tried.
			server = new AppServer(dataDir, "scanner-client", "scanner-secret").start(8080);
		}
		return server;
	}

	/** Starts the server and waits until the app holds a token from it. */
	static AppServer signedIn() throws IOException {
		server();
		// A token that is still valid is kept, so repeated calls do not request a new one.
		if (!SessionService.getInstance().isValid()) {
			SessionService.getInstance().create();
		}
		idleUntil(() -> SessionService.getInstance().isValid());
		return server;
	}

	/** Runs the main looper until done holds; Robolectric's clock stands still, so tries are counted. */
	static void idleUntil(BooleanSupplier done) {
		// 1000 tries with a 10 ms sleep each means at least about 10 s of real time before
		// failing; the sleep lets the server's own threads answer meanwhile.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity that activity starts. */
	static Intent nextStarted(Activity activity) {
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The peek leaves the intent queued while polling; the get then removes it, so the next
		// call waits for a newer launch.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Refuses System.exit only; left uninstrumented, as it runs inside Robolectric's own calls. */
	@DoNotInstrument
	static class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	/** Runs r with System.exit trapped; true when r called it. */
	static boolean exits(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			r.run();
			return false;
		} catch (RuntimeException e) {
			// The SecurityException may arrive wrapped by callers between r and System.exit, so
			// the cause chain is searched; other failures are rethrown unchanged.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException) {
					return true;
				}
			}
			throw e;
		} finally {
			// Runs even when r throws, so code after this call is never left trapped.
			System.setSecurityManager(old);
		}
	}
}
