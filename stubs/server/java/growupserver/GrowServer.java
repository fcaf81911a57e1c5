/*
 * Stand-in for the app's HTTP server (MyApplication.common_host for /api/v2/... and
 * MyApplication.host_zgl for /zgl_v2/... and /static/...). JDK only, on a loopback port.
 * It keeps what the app sends in memory (Store) and computes each reply from it.
 * Start: see README. Routes live in AccountRoutes, ProfileRoutes, TaskRoutes, MineRoutes and StatsRoutes.
 */
package growupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class GrowServer {

	/** One API path: returns the reply object (Map, List...) that is sent as JSON. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	public final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final HttpServer http;

	public GrowServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		AccountRoutes.register(this);
		ProfileRoutes.register(this);
		TaskRoutes.register(this);
		MineRoutes.register(this);
		StatsRoutes.register(this);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public GrowServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Route route = routes.get(path);
			byte[] file = route == null ? staticFile(path) : null;
			if (route != null) {
				Req req = new Req(this, ex);
				Object reply = route.handle(req);
				body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
				String text = new String(body, StandardCharsets.UTF_8);
				System.out.println(ex.getRequestMethod() + " " + path + " " + req.params + " -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
			} else if (file != null) {
				body = file;
				type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
			} else {
				code = 404;
				body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Files under /static/ come from the classpath folder static/, uploads from the store. */
	private byte[] staticFile(String path) throws IOException {
		if (!path.startsWith("/static/")) {
			return null;
		}
		String name = path.substring("/static/".length());
		byte[] uploaded = store.files.get(name);
		if (uploaded != null) {
			return uploaded;
		}
		InputStream in = GrowServer.class.getResourceAsStream("/static/" + name);
		return in == null ? null : Req.readAll(in);
	}

	/** {"status":0,"response":response} */
	public static Map<String, Object> ok(Object response) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", 0);
		reply.put("response", response);
		return reply;
	}

	/** {"error":error,"desc":desc}: ContainUtil.containError shows desc as a toast. */
	public static Map<String, Object> error(String error, String desc) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", error);
		reply.put("desc", desc);
		return reply;
	}

	/** A map from key, value pairs, in order. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("growup.port", 8765);
		GrowServer server = new GrowServer(port).start();
		System.out.println("growup server stand-in on " + server.url());
	}
}
