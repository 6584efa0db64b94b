/*
 * Checks that clearCache reaches the server bean through the handler the pool is configured with.
 * It also checks that, without a configured handler, clearCache fails with a fixed message.
 */
package com.vallatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ejbserver.FundamentalDataServer;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClearFundamentalDataCacheTest {

	@Test
	void clearsTheServersCacheThroughThePooledHandler() throws Exception {
		ClearFundamentalDataCache.getInstance().clearCache();
		// Exactly one clear is expected; this holds because the second test works in its own class
		// loader and never touches this BEAN.
		assertEquals(1, FundamentalDataServer.BEAN.clears());
	}

	/** Settings naming no class for the pool, read first by a class loader of their own. */
	@Test
	void aMissingHandlerIsAnError(@TempDir Path conf) throws Exception {
		Files.writeString(conf.resolve("environment.properties"), "java.naming.factory.initial=ejbserver.FundamentalDataServer\n");
		List<URL> urls = new ArrayList<URL>(List.of(conf.toUri().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(Path.of(entry).toUri().toURL());
		}
		// With the platform loader as parent, the application loader is kept out, so the class is
		// loaded afresh with its own statics and finds the temporary environment.properties before
		// the shipped one.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Class<?> type = loader.loadClass(ClearFundamentalDataCache.class.getName());
			Object clear = type.getMethod("getInstance").invoke(null);
			// A reflective call wraps the thrown exception, so the message is read from its cause.
			InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> type.getMethod("clearCache").invoke(clear));
			assertEquals("FundamenatalDataHandler is NULL ", e.getCause().getMessage());
		}
	}
}
