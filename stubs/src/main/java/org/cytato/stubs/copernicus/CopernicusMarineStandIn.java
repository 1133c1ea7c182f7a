/*
 * Stand-in for the Copernicus Marine services, which can't be had here: the CMEMS product
 * catalogue and a Motu server, in one small HTTP server on 127.0.0.1 answering from the data
 * files in copernicus-standin/. describeProduct gives a dataset's metadata file; productdownload
 * checks a request against the dataset and registers it under a new id; getreqstatus tells what
 * became of it and, when done, where a small text file stating the request is served. It
 * computes no gridded data and asks for no credentials.
 */
package org.cytato.stubs.copernicus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CopernicusMarineStandIn implements HttpHandler {

	private static final String DATA = "/copernicus-standin/";
	private static final String XML = "application/xml";
	private static final String FILES = "/motu-web/files/";

	private final String base;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<String, String> statuses = new ConcurrentHashMap<>();
	private final Map<String, String> files = new ConcurrentHashMap<>();

	private CopernicusMarineStandIn(String base) {
		this.base = base;
	}

	/**
	 * Starts the stand-in on 127.0.0.1 at the given port (0: any free one): the catalogue at
	 * /catalogue, Motu at /motu-web/Motu.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		CopernicusMarineStandIn standIn = new CopernicusMarineStandIn("http://127.0.0.1:" + server.getAddress().getPort());
		server.createContext("/catalogue", ex -> reply(ex, 200, XML, read("catalogue.xml").replace("${motu}", standIn.base + "/motu-web/Motu")));
		server.createContext("/motu-web/Motu", standIn);
		server.createContext(FILES, ex -> {
			String file = standIn.files.get(ex.getRequestURI().getPath().substring(FILES.length()));
			reply(ex, file == null ? 404 : 200, "text/plain", file == null ? "no such file" : file);
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		String base = "http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort();
		System.out.println("Copernicus Marine stand-in: catalogue at " + base + "/catalogue, Motu at " + base + "/motu-web/Motu");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
			String action = String.valueOf(first(q, "action"));
			if (action.equals("describeProduct")) {
				String metadata = dataset(q);
				if (metadata == null)
					reply(ex, 404, XML, "<productMetadataInfo msg=\"unknown service or product\"/>");
				else
					reply(ex, 200, XML, metadata);
			} else if (action.equals("productdownload")) {
				reply(ex, 200, XML, download(q));
			} else if (action.equals("getreqstatus")) {
				String id = String.valueOf(first(q, "requestid"));
				reply(ex, 200, XML, statuses.getOrDefault(id, status(id, "ERROR", "unknown request id", null)));
			} else {
				reply(ex, 400, "text/plain", "unknown action " + action);
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", e.toString());
		}
	}

	private String download(Map<String, List<String>> q) {
		String id = String.valueOf(ids.incrementAndGet());
		String error;
		try {
			error = check(q);
		} catch (Exception e) {
			error = "invalid request: " + e.getMessage();
		}
		if (error != null) {
			statuses.put(id, status(id, "ERROR", error, null));
			return statuses.get(id);
		}
		StringBuilder file = new StringBuilder("Request " + id + " served by the Copernicus Marine stand-in (no data computed)\n");
		q.forEach((name, values) -> file.append(name).append('=').append(String.join(",", values)).append('\n'));
		files.put(id + ".txt", file.toString());
		// The request is stored as DONE at once, so the first getreqstatus already reports it
		// finished with its file URI, whereas a real Motu server reports it as pending or in
		// progress while it extracts the data.
		statuses.put(id, status(id, "DONE", "OK", base + FILES + id + ".txt"));
		return status(id, "PENDING", "request queued", null);
	}

	// what the request asks outside the dataset, or null
	private static String check(Map<String, List<String>> q) throws Exception {
		String metadata = dataset(q);
		if (metadata == null)
			return "unknown service or product";
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(metadata)));
		Set<String> names = new HashSet<>();
		NodeList variables = d.getElementsByTagName("variable");
		for (int i = 0; i < variables.getLength(); i++)
			names.add(((Element) variables.item(i)).getAttribute("name"));
		for (String v : q.getOrDefault("variable", List.of())) {
			if (!names.contains(v))
				return "unknown variable " + v;
		}
		String outside = null;
		NodeList axes = d.getElementsByTagName("axis");
		for (int i = 0; i < axes.getLength() && outside == null; i++) {
			Element a = (Element) axes.item(i);
			String dim = a.getAttribute("name").startsWith("lon") ? "x" : a.getAttribute("name").startsWith("lat") ? "y" : "z";
			outside = outside(q, dim, Double.parseDouble(a.getAttribute("lower")), Double.parseDouble(a.getAttribute("upper")));
		}
		String[] times = d.getElementsByTagName("availableTimes").item(0).getTextContent().trim().split(";");
		return outside != null ? outside : outside(q, "t", millis(times[0]), millis(times[times.length - 1]));
	}

	private static String outside(Map<String, List<String>> q, String dim, double lower, double upper) {
		for (String bound : new String[] { dim + "_lo", dim + "_hi" }) {
			String value = first(q, bound);
			double v = value == null ? lower : dim.equals("t") ? millis(value) : Double.parseDouble(value);
			if (v < lower || v > upper)
				return bound + " " + value + " is outside the dataset";
		}
		return null;
	}

	// 2016-01-01T12:00:00Z or 2016-01-01 12:00:00, in UTC
	private static double millis(String time) {
		String t = time.trim().replace(' ', 'T');
		return Instant.parse(t.endsWith("Z") ? t : t + "Z").toEpochMilli();
	}

	// the metadata file of the requested dataset, or null
	private static String dataset(Map<String, List<String>> q) throws IOException {
		String service = first(q, "service");
		String product = first(q, "product");
		if (service == null || product == null || !(service + product).matches("[\\w-]+"))
			return null;
		return read("motu/" + service + "/" + product + ".xml");
	}

	private static String status(String id, String status, String msg, String remoteUri) {
		return String.format("<statusModeResponse requestId=\"%s\" status=\"%s\" msg=\"%s\"%s/>", escape(id), status, escape(msg),
				remoteUri == null ? "" : " remoteUri=\"" + remoteUri + "\"");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String first(Map<String, List<String>> q, String name) {
		return q.containsKey(name) ? q.get(name).get(0) : null;
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> out = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nv = pair.split("=", 2);
			out.computeIfAbsent(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
					.add(nv.length < 2 ? "" : URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
		}
		return out;
	}

	private static String read(String name) throws IOException {
		try (InputStream in = CopernicusMarineStandIn.class.getResourceAsStream(DATA + name)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
