// Stand-in for the store's content server: serves the placeholder pack zips of a folder over HTTP on the loopback address.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * GET &lt;base URL&gt;&lt;group&gt;/&lt;title&gt;.zip answers with the file &lt;folder&gt;/&lt;group&gt;/&lt;title&gt;.zip
 * as application/zip (what the app's downloader accepts), or 404. Point
 * SharedConstants.AZURE_HOST at {@link #getBaseUrl()} after {@link #start()}.
 */
public class PackServer {

	private final File folder;
	private HttpServer httpServer;

	/**
	 * Serves the packs kept beside the stand-ins, stubs/packs under the project folder (the
	 * working directory of the build, the tests and the start).
	 */
	public PackServer() {
		this(new File("stubs/packs"));
	}

	public PackServer(File folder) {
		this.folder = folder;
	}

	/**
	 * Binds a free port on 127.0.0.1.
	 */
	public synchronized void start() throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		httpServer.start();
	}

	/**
	 * Ends with "/".
	 */
	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
	}

	public synchronized void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		File file = new File(folder, exchange.getRequestURI().getPath());
		String base = folder.getCanonicalPath() + File.separator;
		boolean found = file.getCanonicalPath().startsWith(base) && file.isFile()
				&& file.getName().endsWith(".zip");
		if (!method.equals("GET")) {
			exchange.sendResponseHeaders(405, -1);
		} else if (!found) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/zip");
			exchange.sendResponseHeaders(200, data.length);
			OutputStream body = exchange.getResponseBody();
			body.write(data);
			body.close();
		}
	}
}
