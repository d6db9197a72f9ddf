package com.cyranor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyranor.stub.ContentServer;
import com.evreno.util.MyProperties;
import com.evreno.util.http.AjaxCon;

import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests: the stub server, waiting for worker threads, following intents. */
public class AppTest {

	public static void startServer() {
		ContentServer.ensureRunning();
	}

	/** The clicks that the server has recorded for a market. */
	public static int clicks(String marketId) throws Exception {
		return Integer.parseInt(AjaxCon.get(MyProperties.getValue("http.url") + "ar/clicks",
				Collections.singletonMap("marketId", marketId), null).trim());
	}

	/** Runs the step while the server cannot be reached (it cannot be stopped in this JVM: every
	 * connection goes to a closed port instead). */
	public static void unreachable(Callable<?> step) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(dead);
			}

			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
			}
		});
		try {
			step.call();
		} finally {
			ProxySelector.setDefault(saved);
		}
	}

	/** Idles the main looper until the condition holds (worker threads post back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started, waited for and opened. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}
}
