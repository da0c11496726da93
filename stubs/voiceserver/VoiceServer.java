// Stand-in for the app's voice server, which can't be had here. It serves the files of one folder
// the way FileDownloader asks for them, as a form POST of op, app, fname, ex, off and len:
// op=size answers the file's length as text, op=dn the file's bytes from off (len bytes, or up to
// the end when len is 0). X-dn-result-code is 0 on success; otherwise it is nonzero and
// X-dn-result-str says why. Start: java -cp target/classes voiceserver.VoiceServer PORT FOLDER
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class VoiceServer implements HttpHandler {
	private final File folder;

	public VoiceServer(File folder) {
		this.folder = folder;
	}

	/** Serves the folder on this machine's loopback address at the given port. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new VoiceServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("voice server stand-in on port " + args[0] + ", serving " + args[1]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String op = form.get("op");
		File file = new File(folder, new File(String.valueOf(form.get("fname"))).getName());
		byte[] answer = null;
		if (file.isFile() && "size".equals(op))
			answer = String.valueOf(file.length()).getBytes("UTF-8");
		else if (file.isFile() && "dn".equals(op))
			answer = read(file, form.get("off"), form.get("len"));
		if (answer == null) {
			exchange.getResponseHeaders().set("X-dn-result-code", file.isFile() ? "2" : "1");
			exchange.getResponseHeaders().set("X-dn-result-str", file.isFile() ? "bad request" : "no such file");
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.getResponseHeaders().set("X-dn-result-code", "0");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}

	private static byte[] read(File file, String off, String len) throws IOException {
		long from, count;
		try {
			from = Long.parseLong(off);
			count = Long.parseLong(len);
		} catch (NumberFormatException e) {
			return null;
		}
		if (count == 0)
			count = file.length() - from;
		if (from < 0 || count < 0 || from + count > file.length())
			return null;
		byte[] data = new byte[(int) count];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		raf.seek(from);
		raf.readFully(data);
		raf.close();
		return data;
	}
}
