/*
 * Stand-in for the app's backend server, which can't be had here. It does the backend's work in
 * memory, for as long as it runs: it keeps each user's items from the app's multipart posts, lists
 * them with their after-tax values and each side's total and share, deletes them and serves their
 * photos. It listens on this machine at the port of parseJSON.baseURL. Start it with
 *     java stubs/server/backend/BackendServer.java
 * The tests start it in-process.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle routes each request by path: image paths skip JSON, add and edit turn the multipart body
 * into string fields plus the raw property_image bytes, and a RuntimeException from parsing
 * becomes a 400 reply. All state lives in static maps reached through synchronized methods, and
 * ids come from nextId, so a deleted id is never reused. In list, ownership 0 counts toward me, 1
 * toward spouse, and 2 or 3 half to each; a price of 100 with tax 20 gives 80. me's percent is
 * rounded and spouse gets the rest, so the two sum to 100 unless both totals are zero.
 */
public class BackendServer {
	public static final int PORT = 8086;
	static final String[] FIELDS = { "user_id", "title", "description", "property_type",
			"ownership", "item_texed", "price", "tax" };
	static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	static final Map<Integer, Map<String, String>> items = new LinkedHashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static int nextId = 1;
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + PORT + "/");
	}

	/** Starts the server once; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", BackendServer::handle);
			server.start();
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/propertyimages/")) {
			byte[] image = image(path.substring("/propertyimages/".length()));
			send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
			return;
		}
		int status = 200;
		String answer;
		try {
			if (path.equals("/property_list")) {
				answer = list(query.get("user_id"));
			} else if (path.equals("/add_property") || path.equals("/edit_property")) {
				Map<String, byte[]> parts = multipart(exchange);
				Map<String, String> fields = new HashMap<>();
				for (Map.Entry<String, byte[]> part : parts.entrySet()) {
					fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
				}
				answer = save(fields, parts.get("property_image"), path.equals("/edit_property"));
			} else if (path.equals("/delete_property")) {
				answer = delete(query.get("id"));
			} else {
				status = 404;
				answer = error("Unknown request.");
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = error("Bad request: " + e.getMessage());
		}
		send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The user's items, with after-tax values, each side's total and its percent of the sum. */
	public static synchronized String list(String userId) {
		if (userId == null || userId.isEmpty() || userId.equals("null")) {
			return error("No user id given.");
		}
		StringBuilder rows = new StringBuilder();
		double me = 0, spouse = 0;
		for (Map<String, String> item : items.values()) {
			if (!userId.equals(item.get("user_id"))) {
				continue;
			}
			double price = Double.parseDouble(item.get("price"));
			double tax = Double.parseDouble(item.get("tax"));
			double value = price - price * tax / 100;
			switch (item.get("ownership")) {
			case "0":
				me += value;
				break;
			case "1":
				spouse += value;
				break;
			case "2":
			case "3":
				me += value / 2;
				spouse += value / 2;
				break;
			}
			rows.append(rows.length() == 0 ? "{" : ",{")
					.append(pairs("id", item.get("id"), "title", item.get("title"), "tax", money(tax),
							"newprice", money(value), "property_image", item.get("property_image"),
							"taxprice", money(value), "price", money(price), "property_type",
							item.get("property_type"), "ownership", item.get("ownership")))
					.append("}");
		}
		long mePercent = me + spouse == 0 ? 0 : Math.round(100 * me / (me + spouse));
		long spousePercent = me + spouse == 0 ? 0 : 100 - mePercent;
		return "{\"successMsg\":[" + rows + "]," + pairs("me", money(me), "spouse", money(spouse),
				"me_percent", String.valueOf(mePercent), "spouse_percent",
				String.valueOf(spousePercent)) + "}";
	}

	/** Adds an item, or with edit changes the item of the given id; a null image keeps the old one. */
	public static synchronized String save(Map<String, String> fields, byte[] image, boolean edit) {
		String userId = fields.get("user_id");
		if (userId == null || userId.isEmpty()) {
			return error("No user id given.");
		}
		// Numbers are checked before anything is stored.
		Double.parseDouble(fields.get("price"));
		Double.parseDouble(fields.get("tax"));
		Map<String, String> item;
		if (edit) {
			item = items.get(Integer.valueOf(fields.get("id")));
			if (item == null || !userId.equals(item.get("user_id"))) {
				return error("No such property.");
			}
		} else {
			item = new HashMap<>();
			item.put("id", String.valueOf(nextId));
			item.put("property_image", "");
			items.put(nextId++, item);
		}
		for (String field : FIELDS) {
			if (fields.containsKey(field)) {
				item.put(field, fields.get(field));
			}
		}
		if (image != null) {
			String name = "property" + item.get("id") + "_" + images.size() + ".jpg";
			images.put(name, image);
			item.put("property_image", name);
		}
		return "{" + pairs("successMsg", "Property saved.", "id", item.get("id")) + "}";
	}

	public static synchronized String delete(String id) {
		if (id == null || items.remove(Integer.valueOf(id)) == null) {
			return error("No such property.");
		}
		return "{" + pairs("successMsg", "Property deleted.") + "}";
	}

	public static synchronized byte[] image(String name) {
		return images.get(name);
	}

	/** The named parts of a multipart/form-data body, each as its bytes. */
	static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// A leading CRLF lets the first delimiter match like the others.
		byte[] body = exchange.getRequestBody().readAllBytes();
		body = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
		Map<String, byte[]> parts = new HashMap<>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headers = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headers);
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
			if (next < 0 || content < 0 || content > next) {
				break;
			}
			Matcher name = PART_NAME.matcher(new String(body, headers, content - headers,
					StandardCharsets.ISO_8859_1));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, content + 4, next));
			}
			start = next;
		}
		return parts;
	}

	static byte[] concat(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	static String error(String message) {
		return "{" + pairs("errMsg", message) + "}";
	}

	/** "name":"value" pairs joined by commas, with the values' JSON escapes. */
	static String pairs(String... namesAndValues) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.append(i == 0 ? "\"" : ",\"").append(namesAndValues[i]).append("\":\"");
			for (char c : namesAndValues[i + 1].toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
		return json.toString();
	}
}
