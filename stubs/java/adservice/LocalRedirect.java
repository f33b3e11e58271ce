/*
 * The setting that points the SDK's hosts at the ad-service stand-in: every http and https URL
 * opened in this JVM goes to http://127.0.0.1:<port> with the same path and query. The SDK keeps
 * its own URLs. The port lives in a system property, since java.net.URL is shared by every
 * Robolectric sandbox while static fields are not.
 */
package adservice;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class LocalRedirect {

	static final String PORT_PROPERTY = "adservice.port";

	private LocalRedirect() {
	}

	public static synchronized void install(int port) throws MalformedURLException {
		System.setProperty(PORT_PROPERTY, String.valueOf(port));
		if (System.getProperty(PORT_PROPERTY + ".redirecting") != null) {
			return;
		}
		// Made before the factory, so it keeps the JDK's own http handler
		final URL local = new URL("http://127.0.0.1/");
		URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL(local, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile()).openConnection();
			}
		});
		System.setProperty(PORT_PROPERTY + ".redirecting", "true");
	}
}
