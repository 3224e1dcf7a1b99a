/*
 * Stand-in for Google's URL shortener (urlshortener v1), which is shut down: an HTTPS server on
 * 127.0.0.1 with its own certificate (shortener.p12 next to this file, made with keytool, valid
 * for IP 127.0.0.1). A POST of {"longUrl": ...} stores the long URL under a new short id and
 * answers {"kind": "urlshortener#url", "id": <short URL>, "longUrl": ...} as the old API did.
 * Clients trust it through trust().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortenerServer {

	public static final String KEYSTORE = "stubs/standin/shortener.p12";
	private static final char[] PASSWORD = "standin".toCharArray();

	/** Long URLs by short id. */
	public final Map<String, String> urls = new ConcurrentHashMap<String, String>();

	private final HttpsServer server;
	private final AtomicInteger nextId = new AtomicInteger(1296);

	public ShortenerServer() throws Exception {
		KeyStore keys = keyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> handle(exchange));
		server.start();
	}

	/** An SSL context that trusts this server's certificate. */
	public static SSLContext trust() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		return ssl;
	}

	private static KeyStore keyStore() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		return keys;
	}

	/** The URL to post long URLs to. */
	public String url() {
		return root() + "urlshortener/v1/url";
	}

	private String root() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status;
		String body = null;
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/urlshortener/v1/url")) {
			try {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				exchange.getRequestBody().transferTo(in);
				String longUrl = new JSONObject(in.toString("UTF-8")).getString("longUrl");
				String id = Integer.toString(nextId.getAndIncrement(), 36);
				urls.put(id, longUrl);
				JSONObject answer = new JSONObject();
				answer.put("kind", "urlshortener#url");
				answer.put("id", root() + id);
				answer.put("longUrl", longUrl);
				status = 200;
				body = answer.toString();
			} catch (JSONException e) {
				status = 400;
				body = "{\"error\":{\"code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
			}
		} else {
			// Any other request answers 404 here, including a GET of a short URL, which the public
			// shortener redirected to the long one, and the API's GET of url with shortUrl, which
			// expanded it.
			status = 404;
		}
		TasksServer.send(exchange, status, body);
	}
}
