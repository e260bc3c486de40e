// Stand-in for the game's servers, which can't be had here: the web pages and the config package.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Plain HTTP on loopback: the stopped-server notice (platformLogo's connect failure), the help
 * page (VersionInfo.helpUrl, HelpDocumentActivity), the recharge notify URL (ChargeActivity POSTs
 * an order and reads JSON ErrorCode, 1 = success), the activities page of the server list and the
 * config package gmres.zip (VersionInfo.pkgUrl, read by Connection.doGet and ZipUtils.unZip).
 */
final class WebServer {

	static final String NOTICE_PATH = "/help/ServerStopped.html";
	static final String HELP_PATH = "/help/index.html";
	static final String RECHARGE_PATH = "/recharge/notify";
	static final String ACTIVITY_PATH = "/activity/index.html";
	static final String PKG_PATH = "/res/gmres.zip";
	static final String APP_PATH = "/app/index.html";

	private final Supplier<byte[]> configPackage;
	/** The recharge notify endpoint: posted form in, JSON answer out. */
	private final java.util.function.UnaryOperator<String> rechargeOrder;
	private HttpServer server;
	private ExecutorService pool;

	WebServer(Supplier<byte[]> configPackage, java.util.function.UnaryOperator<String> rechargeOrder) {
		this.configPackage = configPackage;
		this.rechargeOrder = rechargeOrder;
	}

	void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 20);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "standin-web");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		Log.info("web listening on 127.0.0.1:" + getPort());
	}

	int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	void stop() {
		if (server != null)
			server.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Log.info("web " + method + " " + ex.getRequestURI());
			String body = drain(ex.getRequestBody());
			switch (path) {
			case NOTICE_PATH:
				page(ex, "Server notice", "The game server is stopped for maintenance. Please try again later.");
				break;
			case HELP_PATH:
				page(ex, "Help", "Help pages of the stand-in game server.");
				break;
			case ACTIVITY_PATH:
				page(ex, "Activities", "No activities at the moment.");
				break;
			case APP_PATH:
				page(ex, "Game package", "No newer game package.");
				break;
			case RECHARGE_PATH:
				if ("POST".equals(method))
					send(ex, 200, "application/json; charset=utf-8",
							rechargeOrder.apply(body).getBytes(StandardCharsets.UTF_8));
				else
					page(ex, "Recharge", "Recharge notifications are accepted here.");
				break;
			case PKG_PATH:
				send(ex, 200, "application/zip", configPackage.get());
				break;
			default:
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				break;
			}
		} catch (RuntimeException e) {
			Log.info("web failed: " + e);
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void page(HttpExchange ex, String title, String text) throws IOException {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static String drain(InputStream in) throws IOException {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		in.transferTo(sink);
		return sink.toString(StandardCharsets.UTF_8);
	}
}
