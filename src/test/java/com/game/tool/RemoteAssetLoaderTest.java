/*
 * Tests RemoteAssetLoader against a local HTTP server that serves the four bytes of BODY only at
 * /e9.ogg and answers 404 for every other path. A downloaded file is written under the temporary
 * cache folder and later opened from there. A 404 throws and leaves no file. Without an active
 * network, getFile gives a file that does not exist and open2 throws FileNotFoundException.
 */
package com.game.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteAssetLoaderTest {

	static final byte[] BODY = "tone".getBytes();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	RemoteAssetLoader loader;

	@Before
	public void setUp() throws Exception {
		Graphics.context = RuntimeEnvironment.getApplication();
		// Port 0 makes the system pick a free port. A length of -1 sends the 404 with no body.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			boolean found = x.getRequestURI().getPath().equals("/e9.ogg");
			x.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
			if (found)
				x.getResponseBody().write(BODY);
			x.close();
		});
		server.start();
		loader = new RemoteAssetLoader();
		// The base url ends in a slash so that asset names resolve beneath it.
		loader.baseUrl = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		loader.cacheDir = tmp.getRoot();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static byte[] read(InputStream in) throws IOException {
		// try-with-resources on the parameter closes the stream even when the read fails.
		try (in) {
			return in.readAllBytes();
		}
	}

	@Test
	public void downloadsOnceAndServesFromTheCache() throws Exception {
		assertArrayEquals(BODY, read(loader.open2("e9.ogg")));
		assertArrayEquals(BODY, Files.readAllBytes(new File(loader.cacheDir, "e9.ogg").toPath()));
		// With the server stopped, the second open can only succeed from the cached file.
		server.stop(0);
		assertArrayEquals(BODY, read(loader.open2("e9.ogg")));
	}

	@Test
	public void missingFileOnTheServerThrows() {
		try {
			loader.getFile("e8.ogg");
			fail("no error for a 404");
		} catch (IOException expected) {
		}
		// The failed download must leave nothing in the cache.
		assertFalse(new File(loader.cacheDir, "e8.ogg").exists());
	}

	@Test
	public void offlineGivesAMissingFile() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Graphics.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(loader.getFile("e9.ogg").exists());
		try {
			loader.open2("e9.ogg");
			fail("opened a file that was never downloaded");
		} catch (FileNotFoundException expected) {
		}
	}
}
