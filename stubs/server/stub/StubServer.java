package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, which is not to be had: one HTTP server on this machine with one
 * path per host the app calls (see stubs/hosts.properties). State lives in memory, seeded from
 * stubs/data, and every reply is computed from it and from the request. Runs alone with main(), or
 * in-process for the tests and the start with startInProcess().
 */
public class StubServer {

	/**
	 * One server call: the request's parameters in, the reply's body out. Several areas share some
	 * orders (get_module_content): a handler answers null for a request that is not its own, and the
	 * next handler of the order is asked.
	 */
	public interface Order {
		String reply(Map<String, String> params);
	}

	private static StubServer sInstance;

	public final Properties data = new Properties();
	private final Map<String, Map<String, List<Order>>> orders = new HashMap<String, Map<String, List<Order>>>();
	private final Map<String, String> secrets = new HashMap<String, String>();
	private final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
	private HttpServer server;
	private int port;

	public StubServer(int port) throws IOException {
		this.port = port;
		for (File file : new File("stubs/data").listFiles()) {
			if (file.getName().endsWith(".properties")) {
				Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
				data.load(in);
				in.close();
			}
		}
		AppApi.register(this);
		LcrmApi.register(this);
		CouponApi.register(this);
		ContentApi.register(this);
		CarApi.register(this);
		ShopApi.register(this);
		BranchApi.register(this);
		PagesApi.register(this);
		start();
	}

	/**
	 * The server of this process, started on a free port once, with the host settings pointed at it.
	 */
	public static synchronized StubServer startInProcess() throws IOException {
		if (sInstance == null) {
			sInstance = new StubServer(0);
			sInstance.loadSettings();
		}
		return sInstance;
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8078);
		stub.loadSettings();
		System.out.println("stub server on " + stub.base());
	}

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	/** Loads stubs/hosts.properties into system properties, every host pointing at this server. */
	public void loadSettings() throws IOException {
		Properties hosts = new Properties();
		Reader in = new InputStreamReader(new FileInputStream("stubs/hosts.properties"), StandardCharsets.UTF_8);
		hosts.load(in);
		in.close();
		for (String name : hosts.stringPropertyNames()) {
			System.setProperty(name, hosts.getProperty(name).replace("${stub}", base()));
		}
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = server.getAddress().getPort();
		for (final String path : orders.keySet()) {
			server.createContext(path, new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange, path);
				}
			});
		}
		for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
			server.createContext(entry.getKey(), entry.getValue());
		}
		server.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.endsWith(".html")) {
					send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", placeholder(path));
				}
			}
		});
		server.start();
	}

	/** Stops answering; start() opens the same port again. */
	public synchronized void stop() {
		server.stop(0);
	}

	/**
	 * Adds a call that the host at path answers when its parameter "order" names it; its auth_id is
	 * checked with the setting secret. Register before start().
	 */
	public void on(String path, String secret, String order, Order handler) {
		if (!orders.containsKey(path)) {
			orders.put(path, new HashMap<String, List<Order>>());
		}
		if (!orders.get(path).containsKey(order)) {
			orders.get(path).put(order, new ArrayList<Order>());
		}
		secrets.put(path, secret);
		orders.get(path).get(order).add(handler);
	}

	public void on(String path, String order, Order handler) {
		on(path, "module.secret", order, handler);
	}

	/** A host with a protocol of its own (JSON, SOAP, multipart). Register before start(). */
	public void handle(String path, HttpHandler handler) {
		handlers.put(path, handler);
	}

	/** The handler registered so far for path (one that shares a host hands on what is not its own). */
	HttpHandler handler(String path) {
		return handlers.get(path);
	}

	private void answer(HttpExchange exchange, String path) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(readAll(exchange), StandardCharsets.UTF_8)));
		}
		List<Order> order = orders.get(path) == null ? null : orders.get(path).get(params.get("order"));
		if (order != null && !validKey(params.get("auth_id"), System.getProperty(secrets.get(path), ""))) {
			send(exchange, 403, "text/plain", "auth_id".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply = null;
		synchronized (this) {
			for (int i = 0; order != null && i < order.size() && reply == null; i++) {
				reply = order.get(i).reply(params);
			}
		}
		if (reply == null) {
			send(exchange, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's key: md5 of the server time in 100 s steps and the shared secret; the step before counts too. */
	static boolean validKey(String key, String secret) {
		long step = System.currentTimeMillis() / 1000 / 100;
		return key != null && (key.equals(md5(step + secret)) || key.equals(md5((step - 1) + secret)));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.length() == 0) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = exchange.getRequestBody().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A plain placeholder picture: one solid colour, from the file's name. */
	private static byte[] placeholder(String name) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A value for an XML reply, escaped. */
	static String el(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</" + name + ">";
	}

	/** A reply document. */
	static String message(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><message>" + body + "</message>";
	}

	/** A URL the stub serves itself, for a stored path without a scheme. */
	String url(String stored) {
		return stored == null || stored.length() == 0 || stored.contains("://") ? stored : base() + "/" + stored;
	}
}
