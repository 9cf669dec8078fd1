// Stand-in for the WF server (adapters snds, snds_breeze and mapm) that no registry serves: a small HTTP server on loopback
// that does each procedure's work on the data of stubs/wfserver-data.json. Started by the tests and by the README's start command.
package wfstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFServerStandIn {
	public static final File DATA_FILE = new File(System.getProperty("wfstandin.data", "stubs/wfserver-data.json"));

	private static final File TAXPAYERS = new File(System.getenv().getOrDefault("PROSODY_DATA", "target/prosody"), "taxpayers.jsonl");

	/** The data the procedures work on; tests may read and change it. */
	public final JSONObject data;
	private final HttpServer server;
	private final Random random = new Random();
	/** The captcha code last drawn by get_inv_capture_img. */
	private volatile String captcha;
	/** How many lines of TAXPAYERS are in data's users. */
	private int taxpayersRead;

	public WFServerStandIn(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getCaptcha() {
		return captcha;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		WFServerStandIn s = new WFServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8280);
		System.out.println("WF server stand-in at " + s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/invoke")) {
				JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				JSONArray p = req.getJSONArray("parameters");
				String[] params = new String[p.length()];
				for (int i = 0; i < params.length; i++) {
					params[i] = p.isNull(i) ? null : p.getString(i);
				}
				JSONObject result = invoke(req.getString("adapter"), req.getString("procedure"), params);
				if (result == null) {
					send(ex, 404, "text/plain", ("no procedure " + req.getString("adapter") + "/" + req.getString("procedure")).getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (!result.has("isSuccessful")) {
					result.put("isSuccessful", true);
				}
				result.put("authRequired", false);
				send(ex, 200, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/")) {
				String file = path.substring("/images/".length());
				for (JSONObject img : list(data.getJSONArray("bannerImages"))) {
					if (img.getString("file").equals(file)) {
						send(ex, 200, "image/png", png(320, 120, Color.decode(img.getString("color")), null));
						return;
					}
				}
				send(ex, 404, "text/plain", new byte[0]);
			} else if (path.startsWith("/download/")) {
				String file = path.substring("/download/".length());
				JSONObject packages = data.getJSONObject("packages");
				for (Iterator<String> names = packages.keys(); names.hasNext();) {
					if (packages.getJSONObject(names.next()).getString("file").equals(file)) {
						send(ex, 200, "application/vnd.android.package-archive", ("package " + file).getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
				send(ex, 404, "text/plain", new byte[0]);
			} else if (path.equals("/pages/invoice_image")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				JSONObject inv = findInvoice(q.get("billCode"), q.get("queryCode"));
				if (inv == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/png", png(400, 240, new Color(0xFFF8E1), inv.getString("INVNO")));
				}
			} else if (path.startsWith("/pages/")) {
				String body = page(path.substring("/pages/".length()));
				if (body == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized JSONObject invoke(String adapter, String procedure, String[] p) throws Exception {
		switch (adapter + "/" + procedure) {
		case "snds/getBannerImages": {
			JSONArray images = new JSONArray();
			for (JSONObject img : list(data.getJSONArray("bannerImages"))) {
				images.put(baseUrl() + "/images/" + img.getString("file"));
			}
			return new JSONObject().put("images", images);
		}
		case "mapm/getLatestPackageInfo": {
			JSONObject pkg = data.getJSONObject("packages").optJSONObject(p[0]);
			if (pkg == null) {
				return new JSONObject().put("isSuccessful", false).put("msg", "没有找到相应的应用包！");
			}
			return new JSONObject(pkg.toString()).put("url", baseUrl() + "/download/" + pkg.getString("file"));
		}
		case "snds_breeze/getUserInfo":
		case "snds_breeze/getTaxpayer":
			return resultSet(match(users(), "phone", p[0]));
		case "snds_breeze/getCaptureInfo": {
			JSONObject codes = data.getJSONObject("captureCodes");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (codes.has(p[0])) {
				rows.add(new JSONObject().put("status", codes.getInt(p[0])));
				// A code that was unused is used once it has been checked.
				if (codes.getInt(p[0]) == 0) {
					codes.put(p[0], 1);
				}
			}
			return resultSet(rows);
		}
		case "snds_breeze/getFjList":
			return resultSet(list(data.getJSONObject("fj").optJSONArray(p[0])));
		case "snds_breeze/getSwsList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray names = data.getJSONObject("sws").optJSONArray(p[0]);
			for (int i = 0; names != null && i < names.length(); i++) {
				rows.add(new JSONObject().put("sssws", names.getString(i)));
			}
			return resultSet(rows);
		}
		case "snds_breeze/getZgyList":
			return resultSet(list(data.getJSONObject("zgy").optJSONArray(p[0])));
		case "snds_breeze/changePassword": {
			List<JSONObject> users = match(users(), "phone", p[0]);
			if (users.isEmpty() || !users.get(0).getString("password").equals(p[1])) {
				return new JSONObject().put("isSuccessful", false).put("msg", "原密码错误。");
			}
			users.get(0).put("password", p[2]);
			return new JSONObject().put("msg", "密码修改成功。");
		}
		case "snds_breeze/getPostsNextList":
			return page(match(data.getJSONArray("posts"), "channel", p[0]), null, p[1]);
		case "snds_breeze/searchPostsNextList":
			return page(match(data.getJSONArray("posts"), "channel", p[1]), p[0], p[2]);
		case "snds_breeze/getPost":
			return resultSet(match(data.getJSONArray("posts"), "id", p[0]));
		case "snds_breeze/getPostQybh": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject post : match(data.getJSONArray("qybh"), "channel", p[0])) {
				if (post.getString("user").isEmpty() || post.getString("user").equals(p[1])) {
					rows.add(post);
				}
			}
			return resultSet(rows.isEmpty() ? rows : rows.subList(rows.size() - 1, rows.size()));
		}
		case "snds_breeze/getReportLettersNextList": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject letter : match(data.getJSONArray("letters"), "channel", p[1])) {
				if (letter.getString("post_author").equals(p[0])) {
					rows.add(letter);
				}
			}
			return page(rows, null, p[2]);
		}
		case "snds_breeze/getReportLetter":
			return resultSet(match(data.getJSONArray("letters"), "id", p[0]));
		case "snds_breeze/insertReportLetter":
			return insertLetter(p);
		case "snds_breeze/getLatestPublishedSurvey": {
			JSONObject survey = data.getJSONObject("survey");
			JSONArray answers = new JSONArray();
			for (JSONObject a : match(data.getJSONArray("surveyAnswers"), "username", p[0])) {
				answers.put(a);
			}
			return new JSONObject().put("paper", survey.getJSONObject("paper")).put("questions", survey.getJSONArray("questions")).put("answers", answers);
		}
		case "snds_breeze/submitSurveyAnswers": {
			JSONArray stored = data.getJSONArray("surveyAnswers");
			for (JSONObject a : list(new JSONObject(p[0]).getJSONArray("answers"))) {
				for (int i = stored.length() - 1; i >= 0; i--) {
					JSONObject old = stored.getJSONObject(i);
					if (old.getString("username").equals(a.getString("username")) && old.getInt("qstId") == a.getInt("qstId")) {
						stored.remove(i);
					}
				}
				stored.put(a);
			}
			return new JSONObject();
		}
		case "snds_breeze/getZqrl":
			return zqrl();
		case "snds/sc_bszn_lm":
			return new JSONObject().put("items", data.getJSONArray("bszn"));
		case "snds/sc_bszn_list":
			for (JSONObject lm : list(data.getJSONArray("bszn"))) {
				if (lm.getString("href").equals(p[0])) {
					return listPage(lm.getJSONArray("items"), p[1]);
				}
			}
			return new JSONObject().put("isSuccessful", false).put("msg", "栏目不存在。");
		case "snds/sc_cjwt":
			return listPage(data.getJSONArray("cjwt"), p[0]);
		case "snds/sc_fwlj":
			return new JSONObject().put("items", data.getJSONArray("fwlj"));
		case "snds/get_inv_capture_img":
			captcha = String.format("%04d", random.nextInt(10000));
			return new JSONObject().put("base64", Base64.getEncoder().encodeToString(png(100, 40, Color.WHITE, captcha)));
		case "snds/inv_barcode_query": {
			List<JSONObject> inv = match(data.getJSONArray("invoices"), "barcode", p[0]);
			if (inv.isEmpty()) {
				return new JSONObject().put("errmsg", "未查到该条码对应的发票。");
			}
			JSONObject i = inv.get(0);
			return new JSONObject().put("paramOne", i.getString("INVCODE")).put("invoiceno", i.getString("INVNO")).put("opendate", i.getString("OPENDATE"))
					.put("totalamount", i.getString("INVSUM")).put("taxpayerid", i.getString("TAXPAYERID"))
					.put("securitynum", i.getString("SECURITYNUM")).put("querycode", i.getString("INVCODE"));
		}
		case "snds/fpyz_third": {
			JSONObject inv = findInvoice(p[0], p[1]);
			if (captcha == null || !captcha.equals(p[2])) {
				return new JSONObject().put("returnCode", "002").put("msg", "验证码错误。");
			} else if (inv == null) {
				return new JSONObject().put("returnCode", "001").put("msg", "查无此票。");
			}
			return new JSONObject().put("returnCode", "000").put("mainMap", inv);
		}
		default:
			return null;
		}
	}

	private JSONObject insertLetter(String[] p) throws IOException, JSONException {
		JSONArray letters = data.getJSONArray("letters");
		int id = 1000 + letters.length() + 1;
		List<JSONObject> author = match(users(), "phone", p[0]);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		letters.put(new JSONObject().put("id", id).put("post_author", p[0]).put("post_type", p[1]).put("post_title", p[2])
				.put("post_content", p[3]).put("post_public", p[4]).put("channel", p[5]).put("post_to", p[6])
				.put("post_to_user", p[7]).put("post_to_phone", p[8]).put("post_to_address", p[9])
				.put("post_author_name", author.isEmpty() ? p[0] : author.get(0).getString("name"))
				.put("post_author_company", author.isEmpty() ? "" : author.get(0).getString("qyqc"))
				.put("post_date", date).put("content_date", date).put("post_modified", date).put("comment", ""));
		List<JSONObject> row = new ArrayList<JSONObject>();
		row.add(new JSONObject().put("id", String.valueOf(id)));
		return resultSet(row);
	}

	/** The rows with id below minId, newest (highest id) first, one page of postPageSize. */
	private JSONObject page(List<JSONObject> rows, String titlePart, String minId) throws JSONException {
		long min = Long.parseLong(minId);
		List<JSONObject> out = new ArrayList<JSONObject>();
		rows.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
		for (JSONObject row : rows) {
			if (row.getInt("id") < min && (titlePart == null || row.getString("post_title").contains(titlePart))
					&& out.size() < data.getInt("postPageSize")) {
				out.add(row);
			}
		}
		return resultSet(out);
	}

	/** One page (1-based) of items, with its pageinfo. */
	private JSONObject listPage(JSONArray items, String page) throws JSONException {
		int perPage = data.getInt("bsznPageSize");
		int current = Math.max(1, Integer.parseInt(page));
		JSONArray out = new JSONArray();
		for (int i = (current - 1) * perPage; i < Math.min(items.length(), current * perPage); i++) {
			out.put(items.getJSONObject(i));
		}
		return new JSONObject().put("items", out).put("pageinfo", new JSONObject().put("records_count", String.valueOf(items.length()))
				.put("records_per_page", String.valueOf(perPage)).put("current_page", String.valueOf(current)));
	}

	/** The filing items for this month and the next. */
	private JSONObject zqrl() throws JSONException {
		JSONArray months = new JSONArray();
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < 2; i++) {
			months.put(new JSONObject().put("zqyf", new SimpleDateFormat("yyyy-MM").format(cal.getTime())).put("items", data.getJSONArray("zqrlItems")));
			cal.add(Calendar.MONTH, 1);
		}
		return new JSONObject().put("zqrl", months);
	}

	private JSONObject findInvoice(String invNo, String queryCode) throws JSONException {
		for (JSONObject inv : match(data.getJSONArray("invoices"), "INVNO", invNo)) {
			if (inv.getString("INVCODE").equals(queryCode)) {
				return inv;
			}
		}
		return null;
	}

	/** The page body of an href given by the guide, the FAQ or the service links. */
	private String page(String href) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>(list(data.getJSONArray("cjwt")));
		items.addAll(list(data.getJSONArray("fwlj")));
		for (JSONObject lm : list(data.getJSONArray("bszn"))) {
			items.addAll(list(lm.getJSONArray("items")));
		}
		for (JSONObject item : items) {
			if (item.getString("href").equals(href)) {
				return item.getString("body");
			}
		}
		return null;
	}

	private static JSONObject resultSet(List<JSONObject> rows) throws JSONException {
		return new JSONObject().put("resultSet", new JSONArray(rows));
	}

	/**
	 * The users of the data file, then the taxpayers registered on prosody since: its
	 * mod_wf_taxpayers (stubs/prosody) writes one JSON line per new account.
	 */
	private JSONArray users() throws IOException, JSONException {
		JSONArray users = data.getJSONArray("users");
		if (TAXPAYERS.exists()) {
			String[] lines = new String(Files.readAllBytes(TAXPAYERS.toPath()), StandardCharsets.UTF_8).split("\n", -1);
			// The last piece is empty, or a line still being written.
			for (; taxpayersRead < lines.length - 1; taxpayersRead++) {
				users.put(new JSONObject(lines[taxpayersRead]));
			}
		}
		return users;
	}

	private static List<JSONObject> match(JSONArray rows, String key, String value) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : list(rows)) {
			if (row.has(key) && row.getString(key).equals(value)) {
				out.add(row);
			}
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	/** A solid image, with the text drawn in seven-segment digits when given (digits only). */
	private static byte[] png(int w, int h, Color background, String digits) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		// Segments a-g of each digit: top, top right, bottom right, bottom, bottom left, top left, middle.
		int[] segs = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		for (int i = 0; digits != null && i < digits.length(); i++) {
			int c = digits.charAt(i) - '0';
			if (c < 0 || c > 9) {
				continue;
			}
			int x = 6 + i * 22, y = 6, s = 12, t = 3;
			int m = segs[c];
			if ((m & 1) != 0) g.fillRect(x, y, s, t);
			if ((m & 2) != 0) g.fillRect(x + s, y, t, s);
			if ((m & 4) != 0) g.fillRect(x + s, y + s, t, s);
			if ((m & 8) != 0) g.fillRect(x, y + 2 * s, s, t);
			if ((m & 16) != 0) g.fillRect(x, y + s, t, s);
			if ((m & 32) != 0) g.fillRect(x, y, t, s);
			if ((m & 64) != 0) g.fillRect(x, y + s, s, t);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
