/*
 * 替身（stand-in）：应用的内容服务器。在本机 127.0.0.1 上按 config.properties 中的 http.url 端口
 * 和各接口路径应答，数据来自 stubs/server/data：markets.tsv（market 表的行，首行为列名，制表符分隔，
 * UTF-8）、files/（标记图片、视频分段、安装包）、pages/（标记页面）、version.properties（最新版本）。
 * 点击数只保存在内存中。从仓库根目录运行：java stubs/server/com/cyranor/stub/ContentServer.java
 * 测试中调用 ensureRunning()。
 */
package com.cyranor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {

	private static final Path CONFIG = Paths.get("src/main/resources/config.properties");
	private static final Path DATA = Paths.get("stubs/server/data").normalize();
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final Pattern MARKET_ID = Pattern.compile("\"marketId\"\\s*:\\s*\"([^\"]*)\"");
	private static final Map<String, Integer> CLICKS = new ConcurrentHashMap<String, Integer>();
	private static Properties config;
	private static boolean started;

	public static void main(String[] args) throws IOException {
		HttpServer server = start();
		System.out.println("ContentServer on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
	}

	/**
	 * 测试用：启动一次（守护线程）；端口已被占用（服务器已在运行）时什么也不做。
	 */
	public static synchronized void ensureRunning() {
		if (started) {
			return;
		}
		// HttpServer 的调度线程继承创建它的线程的守护属性；端口已被占用时 BindException
		FutureTask<HttpServer> task = new FutureTask<HttpServer>(() -> {
			try {
				return start();
			} catch (BindException e) {
				return null;
			}
		});
		Thread starter = new Thread(task);
		starter.setDaemon(true);
		starter.start();
		try {
			task.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	private static HttpServer start() throws IOException {
		Properties props = new Properties();
		try (Reader in = Files.newBufferedReader(CONFIG, UTF_8)) {
			props.load(in);
		}
		config = props;
		int port = URI.create(props.getProperty("http.url")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ContentServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static String endpoint(String name) {
		return config.getProperty("http.sevirce.url." + name);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = params(ex);
			if (path.equals(endpoint("getTrackByGroupId")) || path.equals(endpoint("getAllMarket"))) {
				if (decrypt(p.get("req")) == null) {
					send(ex, 400, TEXT, "bad req");
					return;
				}
				boolean all = path.equals(endpoint("getAllMarket"));
				StringJoiner array = new StringJoiner(",", "[", "]");
				for (Map<String, String> row : rows()) {
					if (all || row.get("groupId").equals(p.get("groupId"))) {
						array.add(object(row));
					}
				}
				send(ex, 200, JSON, array.toString());
			} else if (path.equals(endpoint("recordMarket"))) {
				String req = decrypt(p.get("req"));
				Matcher m = MARKET_ID.matcher(req == null ? "" : req);
				if (!m.find()) {
					send(ex, 400, TEXT, "bad req");
					return;
				}
				CLICKS.merge(m.group(1), 1, Integer::sum);
				send(ex, 200, JSON, "{\"result\":\"1\"}");
			} else if (path.equals("ar/clicks")) {
				send(ex, 200, TEXT, String.valueOf(CLICKS.getOrDefault(p.get("marketId"), 0)));
			} else if (path.equals(endpoint("getMarketHtml"))) {
				String id = p.get("marketId");
				Path page = id == null ? null : inData("pages/" + id + ".html");
				boolean exists = page != null && Files.isRegularFile(page);
				send(ex, 200, JSON, exists ? "{\"marketId\":" + quote(id) + ",\"htmlUrl\":" + quote("pages/" + id + ".html") + "}" : "");
			} else if (path.equals(endpoint("getVersion"))) {
				Properties version = new Properties();
				try (Reader in = Files.newBufferedReader(DATA.resolve("version.properties"), UTF_8)) {
					version.load(in);
				}
				send(ex, 200, JSON, "{\"verCode\":" + quote(version.getProperty("verCode")) + ",\"verName\":"
						+ quote(version.getProperty("verName")) + ",\"apkUrl\":" + quote(version.getProperty("apkUrl")) + "}");
			} else if (path.startsWith("files/") || path.startsWith("pages/")) {
				Path file = inData(path);
				if (file == null || !Files.isRegularFile(file)) {
					send(ex, 404, TEXT, "not found");
					return;
				}
				String type = URLConnection.getFileNameMap().getContentTypeFor(path);
				type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
				send(ex, 200, type, Files.readAllBytes(file));
			} else {
				send(ex, 404, TEXT, "not found");
			}
		} catch (IllegalArgumentException e) {
			// URL 编码错误
			send(ex, 400, TEXT, "bad request");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, TEXT, String.valueOf(e));
		}
	}

	/**
	 * 查询串与表单体中的参数（UTF-8 URL 编码），查询串优先。
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.putIfAbsent(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
		}
		return p;
	}

	/**
	 * 解密 req（DES/ECB/PKCS5Padding，Base64），结果须为 JSON 对象文本，否则返回 null。
	 */
	private static String decrypt(String req) {
		if (req == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(config.getProperty("des.key").getBytes(UTF_8), "DES"));
			String text = new String(cipher.doFinal(Base64.getDecoder().decode(req)), UTF_8).trim();
			return text.startsWith("{") && text.endsWith("}") ? text : null;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * markets.tsv：首行为列名，其后每行一个标记。
	 */
	private static List<Map<String, String>> rows() throws IOException {
		List<String> lines = Files.readAllLines(DATA.resolve("markets.tsv"), UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], values[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * 数据目录内的文件；用 .. 越出数据目录时返回 null。
	 */
	private static Path inData(String relative) {
		Path file = DATA.resolve(relative).normalize();
		return file.startsWith(DATA) ? file : null;
	}

	private static String object(Map<String, String> map) {
		StringJoiner json = new StringJoiner(",", "{", "}");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			json.add(quote(entry.getKey()) + ":" + quote(entry.getValue()));
		}
		return json.toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
