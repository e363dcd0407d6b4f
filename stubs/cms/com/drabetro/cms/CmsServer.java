/*
 * CMS stand-in (tests and the start command): stands in for the news CMS the app talks to,
 * http://<host>/mobile/index.php?app=mobile&controller=C&action=A, on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a given port (0 = a free one). It reads GET
 * queries, url-encoded and multipart POST bodies, hands them to Cms, and serves the
 * pictures (/image/), uploads (/upload/), the app package (/download/), video files
 * (/video/) and share pages (/page/) the answers point at.
 * Run on its own: java -cp <test classpath> com.drabetro.cms.CmsServer [port]
 */
package com.drabetro.cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CmsServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final Cms cms;

	private CmsServer(HttpServer server, ExecutorService executor, Cms cms) {
		this.server = server;
		this.executor = executor;
		this.cms = cms;
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the state seeded from cms-seed.json. */
	public static CmsServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		Cms cms;
		HttpServer http;
		try {
			cms = Cms.fromClasspath();
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("CMS stand-in could not start on port " + port, e);
		}
		ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "cms-stand-in");
			t.setDaemon(true);
			return t;
		});
		final CmsServer server = new CmsServer(http, executor, cms);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 127.0.0.1:port, the value for the drabetro.host setting. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	public Cms getCms() {
		return cms;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CmsServer server = start(port);
		System.out.println("CMS stand-in on http://" + server.getHost() + "/mobile/index.php");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			final String base = "http://" + (host == null || host.isEmpty() ? getHost() : host);
			final Map<String, String> params = new LinkedHashMap<String, String>();
			final Map<String, List<Cms.Part>> files = new LinkedHashMap<String, List<Cms.Part>>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, params, files);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			}
			final String ip = ex.getRemoteAddress().getAddress().getHostAddress();
			Cms.Req req = new Cms.Req() {
				public String param(String name) {
					return params.get(name);
				}

				public List<Cms.Part> files(String name) {
					List<Cms.Part> list = files.get(name);
					return list == null ? Collections.<Cms.Part> emptyList() : list;
				}

				public String base() {
					return base;
				}

				public String ip() {
					return ip;
				}
			};

			if ("/mobile/index.php".equals(path)) {
				if (!"mobile".equals(params.get("app"))) {
					send(ex, 404, "application/json; charset=utf-8", null,
							CmsJson.write(Cms.fail("未知的应用")).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Object answer = cms.call(String.valueOf(params.get("controller")), String.valueOf(params.get("action")),
						req);
				if (answer instanceof Cms.Binary) {
					Cms.Binary b = (Cms.Binary) answer;
					send(ex, 200, b.contentType, b.filename, b.bytes);
				} else {
					send(ex, 200, "application/json; charset=utf-8", null,
							CmsJson.write(answer).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/image/") && path.length() > 7) {
				String name = path.substring(7);
				send(ex, 200, CmsImages.contentType(name), null, CmsImages.render(name));
			} else if (path.startsWith("/upload/")) {
				Cms.Upload u = null;
				try {
					u = cms.upload(Integer.parseInt(path.substring(8)));
				} catch (NumberFormatException e) {
					u = null;
				}
				if (u == null) {
					send(ex, 404, "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, u.contentType, null, u.bytes);
				}
			} else if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", path.substring(10),
						("DrabeTro package served by the CMS stand-in").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/video/")) {
				send(ex, 200, "video/mp4", null, ("video " + path.substring(7)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/page/")) {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + path.substring(6)
						+ "</title></head><body><h3>" + path.substring(6) + "</h3></body></html>";
				send(ex, 200, "text/html; charset=utf-8", null, html.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", null,
					CmsJson.write(Cms.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String filename, byte[] bytes)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (filename != null) {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
			Map<String, List<Cms.Part>> files) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				boundary = piece.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = null;
			String filename = null;
			String partType = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					List<Cms.Part> list = files.get(name);
					if (list == null) {
						list = new ArrayList<Cms.Part>();
						files.put(name, list);
					}
					list.add(new Cms.Part(filename, partType, data));
				} else {
					params.put(name, new String(data, charset(partType)));
				}
			}
			at = next;
		}
	}

	private static Charset charset(String type) {
		if (type != null) {
			for (String piece : type.split(";")) {
				piece = piece.trim();
				if (piece.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(piece.substring(8).replace("\"", ""));
					} catch (Exception e) {
						return StandardCharsets.UTF_8;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static String attribute(String header, String key) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
