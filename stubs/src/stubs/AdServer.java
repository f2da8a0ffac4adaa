/*
 * STAND-IN, not the real ad server: a small HTTP server on 127.0.0.1 that speaks the SDK's
 * protocol so that the SDK can run here. It registers devices, answers the config from
 * stubs/config.xml and ads from the ad folders in stubs/ads/, serves the ads' zips, and prints and
 * keeps what app-info and report requests carry.
 *
 * Run from the project's root: java stubs/src/stubs/AdServer.java [port] [data folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
	public static final int DEFAULT_PORT = 8765;

	private static final String SEC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Pattern MAPPING = Pattern.compile(
			"<mapping>\\s*<sizeno>(\\d+)</sizeno>\\s*<width>(\\d+)</width>\\s*<height>(\\d+)</height>\\s*</mapping>");

	private final HttpServer server;
	private final File dataDir;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger nextDevice = new AtomicInteger(1);
	/** did -> sec of every device registered here. */
	private final Map<String, String> devices = new ConcurrentHashMap<>();
	private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	private final List<String> appInfos = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs");
		AdServer server = new AdServer(port, dir);
		System.out.println("stand-in ad server on " + server.address() + ", data from " + dir);
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Map<String, String> devices() {
		return devices;
	}

	/** The decrypted report requests, oldest first. */
	public List<String> reports() {
		return reports;
	}

	/** The decrypted app-info requests, oldest first. */
	public List<String> appInfos() {
		return appInfos;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/zip/")) {
				String tid = path.substring("/zip/".length(), path.length() - ".zip".length());
				File folder = new File(dataDir, "ads/" + tid);
				reply(exchange, folder.isDirectory() ? zip(folder) : null);
				return;
			}
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			// A request that gives the md5 and length of its body must match them.
			if (query.containsKey("md5") && (!md5(body).equals(query.get("md5"))
					|| !String.valueOf(body.length).equals(query.get("len")))) {
				reply(exchange, null);
				return;
			}
			String t = query.get("t");
			if ("1".equals(t)) {
				reply(exchange, deflate(register(inflate(body))));
				return;
			}
			String did = query.get("did");
			String sec = did == null ? null : devices.get(did);
			if (sec == null) {
				System.out.println("refused: device " + did + " is not registered");
				reply(exchange, null);
				return;
			}
			SecretKeySpec key = new SecretKeySpec(sec.getBytes(StandardCharsets.UTF_8), "AES");
			String request = body.length == 0 ? "" : inflate(aes(Cipher.DECRYPT_MODE, key, body));
			String answer;
			if ("7".equals(t)) {
				answer = read(new File(dataDir, "config.xml"));
			} else if ("2".equals(t)) {
				answer = ads(query.get("s"));
			} else if ("3".equals(t) || "6".equals(t)) {
				System.out.println(("3".equals(t) ? "report" : "app info") + " from " + did + ":\n" + request);
				("3".equals(t) ? reports : appInfos).add(request);
				answer = "<response><code>0</code></response>";
			} else {
				reply(exchange, null);
				return;
			}
			reply(exchange, aes(Cipher.ENCRYPT_MODE, key, deflate(answer)));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, null);
		}
	}

	/** A new device: a did and a 16-character sec of its own. */
	private String register(String request) {
		String did = "D" + System.currentTimeMillis() + "-" + nextDevice.getAndIncrement();
		StringBuilder sec = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sec.append(SEC_CHARS.charAt(random.nextInt(SEC_CHARS.length())));
		}
		devices.put(did, sec.toString());
		Matcher m = Pattern.compile("<androidid>(.*?)</androidid>").matcher(request);
		System.out.println("registered " + did + " for android id " + (m.find() ? m.group(1) : "?"));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><register><did>" + did + "</did><sec>" + sec
				+ "</sec></register>";
	}

	/** The tasks of every ad folder whose size number the request's s names. */
	private String ads(String sizes) throws Exception {
		Map<String, String[]> sizeMap = new HashMap<>();
		Matcher m = MAPPING.matcher(read(new File(dataDir, "config.xml")));
		while (m.find()) {
			sizeMap.put(m.group(1), new String[] { m.group(2), m.group(3) });
		}
		List<String> asked = new ArrayList<>();
		for (String s : (sizes == null ? "" : sizes).split(",")) {
			asked.add(s.trim());
		}
		long now = System.currentTimeMillis() / 1000;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
		File[] folders = new File(dataDir, "ads").listFiles();
		if (folders != null) {
			for (File folder : folders) {
				Properties ad = new Properties();
				try (InputStream in = new FileInputStream(new File(folder, "ad.properties"))) {
					ad.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
				}
				String sizeno = ad.getProperty("sizeno");
				if (!asked.contains(sizeno) || !sizeMap.containsKey(sizeno)) {
					continue;
				}
				String tid = folder.getName();
				xml.append("<task><tid>").append(tid).append("</tid><title>").append(ad.getProperty("title"))
						.append("</title><showtype>8</showtype><priority>").append(ad.getProperty("priority"))
						.append("</priority><feetype>0</feetype><viewcount>").append(ad.getProperty("viewcount"))
						.append("</viewcount><showtime>").append(ad.getProperty("showtime"))
						.append("</showtime><stime>").append(now - 3600).append("</stime><etime>")
						.append(now + 30L * 24 * 3600).append("</etime><width>").append(sizeMap.get(sizeno)[0])
						.append("</width><height>").append(sizeMap.get(sizeno)[1]).append("</height><url>")
						.append(address()).append("/zip/").append(tid).append(".zip</url><md5>")
						.append(md5(zip(folder))).append("</md5></task>");
			}
		}
		return xml.append("</response>").toString();
	}

	/** The ad's index.html and msg.xml, zipped. */
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(os)) {
			for (String name : new String[] { "index.html", "msg.xml" }) {
				ZipEntry entry = new ZipEntry(name);
				// A fixed time keeps the zip, and so its md5, the same from one request to the next.
				entry.setTime(0);
				zos.putNextEntry(entry);
				zos.write(Files.readAllBytes(new File(folder, name).toPath()));
				zos.closeEntry();
			}
		}
		return os.toByteArray();
	}

	private static void reply(HttpExchange exchange, byte[] data) throws IOException {
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(data);
			}
		}
		exchange.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] aes(int mode, SecretKeySpec key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	private static byte[] deflate(String text) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try (DeflaterOutputStream dos = new DeflaterOutputStream(os)) {
			dos.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return os.toByteArray();
	}

	private static String inflate(byte[] data) throws IOException {
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
