/*
 * start() on a running server only repoints data and mailbox, and both versiones.txt and the
 * message file are reread on every request, so tests can rewrite them without a restart. version()
 * splits each line at its last colon, so "a:b:3" matches app "a:b", and consulta.php also needs a
 * key field. form() drops pairs without "=" or with an empty name.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (stubs/): apps-server.example and backup-server.example
 * (consulta.php, mail.php) and the message file on dl.dropboxusercontent.com. One HTTPS server on
 * 127.0.0.1:443, to which the JVM's hosts file maps those names; its certificate is the one the
 * build makes with keytool (system property stub.keystore).
 * <ul>
 * <li>consulta.php: "OK;app:code" with the code that versiones.txt (lines "package:code") gives
 * for the posted app; an unknown app or a missing field gets "ERROR;...".</li>
 * <li>mensajespersonalizados.txt: the file of that name.</li>
 * <li>mail.php: appends "mail TAB mensaje" to the mailbox file and answers "OK"; a missing mail
 * or message gets "ERROR".</li>
 * </ul>
 */
public final class AppServer {
	private static HttpsServer server;
	private static File data;
	private static File mailbox;

	private AppServer() {
	}

	/** Serves the files of dataDir and delivers mail to mailboxFile; a running server only switches to them. */
	public static synchronized void start(File dataDir, File mailboxFile) throws Exception {
		data = dataDir;
		mailbox = mailboxFile;
		if (server != null)
			return;
		char[] password = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/apps/consulta.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				String app = form.get("app");
				String code = app == null || form.get("key") == null ? null : version(app);
				answer(exchange, code == null ? "ERROR;unknown app" : "OK;" + app + ":" + code);
			}
		});
		server.createContext("/apps/mail.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				String mail = form.get("mail");
				String mensaje = form.get("mensaje");
				if (mail == null || mail.isEmpty() || mensaje == null || mensaje.isEmpty()) {
					answer(exchange, "ERROR");
					return;
				}
				synchronized (AppServer.class) {
					try (Writer out = new FileWriter(mailbox, StandardCharsets.UTF_8, true)) {
						out.write(mail + "\t" + mensaje.replace('\n', ' ') + "\n");
					}
				}
				answer(exchange, "OK");
			}
		});
		server.createContext("/s/example/mensajespersonalizados.txt", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(data, "mensajespersonalizados.txt");
				if (file.exists())
					answer(exchange, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static String version(String app) throws IOException {
		File file = new File(data, "versiones.txt");
		if (!file.exists())
			return null;
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			int colon = line.lastIndexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equals(app))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
