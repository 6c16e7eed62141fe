/*
 * Each test gets a fresh server and system property from before, and after stops the server. Tests
 * reach the server's address and paging controls through this rule. waitFor drives the main looper
 * until work posted from background threads shows its result.
 */
package com.gq.jsph.mobile.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import hospital.HospitalServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A test rule: starts the replacement hospital server in-process for each test, points the app's
 * setting at it, and waits for the app's asynchronous work on the main looper.
 */
public final class TestServer extends ExternalResource {

	private HospitalServer server;

	@Override
	protected void before() throws Exception {
		// Started on port 0 with a fixed data file; the base URL is read back from the server and
		// published as the doctor.server property.
		server = HospitalServer.start(0, Paths.get("stubs/server/hospital/hospital-data.xml"));
		System.setProperty("doctor.server", server.baseUrl());
		// A device's active network is named (HttpThread reads the name); Robolectric's has none.
		ReflectionHelpers.setField(((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "WIFI");
	}

	public String baseUrl() {
		return server.baseUrl();
	}

	/** See HospitalServer.pageContacts. */
	public void pageContacts(int rows, int failing) {
		server.pageContacts(rows, failing);
	}

	public void stop() {
		server.stop();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first delivers any results already posted to the main thread before the
			// condition is checked. The deadline is tested only after each check, so a condition
			// met at the last moment still passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
