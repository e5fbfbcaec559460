package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/**
 * The member library's hosts: the CRM host (setting crm.host; a form POST to xmlapi/getXML.php,
 * `order` names the call, auth_id checked with the setting lcrm.secret except on get_time; the
 * photo upload is multipart) and the exchange host (setting exchange.api.host; JSON). Members,
 * their notifications, points, codes and exchanges live in memory, seeded from stubs/data/lcrm.properties.
 */
public class LcrmApi {

	static final String[] ACCOUNT_FIELDS = { "m_id", "enable", "cert_enable", "email", "card_num", "points", "photo", "name",
			"qrcode", "join_time", "level_icon", "level_enable_status", "level", "fb_id", "email_auth", "phone_auth", "phone",
			"field_check" };

	private static LcrmApi sInstance;

	private final StubServer stub;
	/** The members in joining order; each a map of AccountObject fields, "password" and "field.<id>". */
	public final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
	/** Notifications per m_id: s_id, date, title, content. */
	public final Map<String, List<String[]>> notifies = new HashMap<String, List<String[]>>();
	/** Points records per m_id: p_id, date, event, points, calculate, content. */
	public final Map<String, List<String[]>> points = new HashMap<String, List<String[]>>();
	/** The verification codes sent, by m_id + "/" + email or phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** The exchange requests received: their parameters. */
	public final List<Map<String, String>> exchanges = new ArrayList<Map<String, String>>();
	/** The photo files received, by m_id. */
	public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	/** How many photos were received. */
	public int photoCount;
	private final Random random = new Random();
	private int nextId = 6001;

	private LcrmApi(StubServer stub) {
		this.stub = stub;
		for (int n = 1; stub.data.getProperty("lcrm.member." + n + ".m_id") != null; n++) {
			Map<String, String> member = new LinkedHashMap<String, String>();
			String prefix = "lcrm.member." + n + ".";
			for (String name : stub.data.stringPropertyNames()) {
				if (name.startsWith(prefix)) {
					member.put(name.substring(prefix.length()), stub.data.getProperty(name));
				}
			}
			members.add(member);
		}
		for (String name : new TreeSet<String>(stub.data.stringPropertyNames())) {
			String[] key = name.split("\\.");
			if (key.length == 4 && (key[1].equals("notify") || key[1].equals("point"))) {
				Map<String, List<String[]>> map = key[1].equals("notify") ? notifies : points;
				if (!map.containsKey(key[2])) {
					map.put(key[2], new ArrayList<String[]>());
				}
				List<String> row = new ArrayList<String>();
				row.add(key[2] + key[3]);
				for (String part : stub.data.getProperty(name).split("\\|")) {
					row.add(part);
				}
				map.get(key[2]).add(row.toArray(new String[0]));
			}
		}
	}

	/** The member library's state in the running stub server. */
	public static LcrmApi get() {
		return sInstance;
	}

	static void register(StubServer stub) {
		final LcrmApi api = new LcrmApi(stub);
		sInstance = api;
		stub.handle("/crm/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				api.crm(exchange);
			}
		});
		stub.handle("/exchange/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				api.exchange(exchange);
			}
		});
	}

	public Map<String, String> member(String key, String value) {
		for (Map<String, String> member : members) {
			if (value != null && value.length() > 0 && value.equals(member.get(key))) {
				return member;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- CRM host

	private void crm(HttpExchange exchange) throws IOException {
		byte[] body = StubServer.readAll(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params;
		if (type != null && type.startsWith("multipart/form-data")) {
			params = multipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else {
			params = StubServer.parse(exchange.getRequestURI().getRawQuery());
			params.putAll(StubServer.parse(new String(body, StandardCharsets.UTF_8)));
		}
		String order = params.get("order");
		if (!"get_time".equals(order) && !StubServer.validKey(params.get("auth_id"), System.getProperty("lcrm.secret", ""))) {
			StubServer.send(exchange, 403, "text/plain", "auth_id".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply;
		synchronized (this) {
			reply = order == null ? null : crmReply(order, params);
		}
		if (reply == null) {
			StubServer.send(exchange, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String doc(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><r>" + body + "</r>";
	}

	private static String status(String code, String message) {
		return doc(StubServer.el("statusCode", code) + StubServer.el("message", message));
	}

	private String account(String tag, Map<String, String> member) {
		StringBuilder body = new StringBuilder("<" + tag + ">");
		for (String field : ACCOUNT_FIELDS) {
			String value = member.get(field);
			if (field.equals("photo") && (value == null || value.length() == 0)) {
				value = "files/lcrm_photo_" + member.get("m_id") + ".png";
			} else if (field.equals("qrcode")) {
				value = "files/qr_" + member.get("card_num") + ".png";
			} else if (field.equals("level_icon")) {
				value = "files/level_" + member.get("level") + ".png";
			}
			body.append(StubServer.el(field, field.equals("photo") || field.equals("qrcode") || field.equals("level_icon") ? stub.url(value) : value));
		}
		return body.append("</" + tag + ">").toString();
	}

	private String crmReply(String order, Map<String, String> p) {
		String data;
		if (order.equals("get_time")) {
			return doc("<get_time><time>" + System.currentTimeMillis() / 1000 + "</time></get_time>");
		} else if (order.equals("login")) {
			String email = p.containsKey("email") ? p.get("email") : p.get("account");
			Map<String, String> member = member("email", email);
			if (member == null || !member.get("password").equals(p.get("password"))) {
				return status("G001", "Wrong email or password");
			}
			return doc(StubServer.el("statusCode", "G000") + account("login", member));
		} else if (order.equals("fb_login")) {
			Map<String, String> member = member("fb_id", p.get("fb_id"));
			if (member == null) {
				member = member("email", p.get("email"));
			}
			if (member == null) {
				member = newMember(p.get("email"), "", p.get("nickname"));
			}
			member.put("fb_id", p.get("fb_id"));
			return doc(StubServer.el("statusCode", "H000") + account("fb_login", member));
		} else if (order.equals("email_check")) {
			return member("email", p.get("email")) == null ? status("N000", "This email can be used")
					: status("N001", "This email is already registered");
		} else if (order.equals("member_explain")) {
			return doc(StubServer.el("statusCode", "P000") + StubServer.el("explain_link", stub.url(stub.data.getProperty("lcrm.explain_link"))));
		} else if (order.equals("get_privacy_policy")) {
			return doc(StubServer.el("statusCode", "P000") + StubServer.el("content", stub.data.getProperty("lcrm.privacy")));
		} else if (order.equals("get_top_banner")) {
			return doc(StubServer.el("pic", stub.url(stub.data.getProperty("lcrm.banner"))));
		} else if (order.equals("require_member_field")) {
			StringBuilder body = new StringBuilder(StubServer.el("certification_type", stub.data.getProperty("lcrm.certification_type")));
			for (int n = 1; stub.data.getProperty("lcrm.field." + n + ".field_type") != null; n++) {
				body.append(field(n, null));
			}
			return doc(body.toString());
		} else if (order.equals("get_sys_map")) {
			return doc(regions(p.get("smcid")));
		} else if (order.equals("join_member")) {
			return join(p);
		} else if (order.equals("send_certification_member")) {
			Map<String, String> member = member("m_id", p.get("m_id"));
			String to = p.get("email") != null ? p.get("email") : p.get("phone");
			if (member == null || to == null || to.length() == 0) {
				return status("C001", "The code could not be sent");
			}
			codes.put(member.get("m_id") + "/" + to, String.valueOf(100000 + random.nextInt(900000)));
			return status("C000", "The verification code was sent to " + to);
		} else if (order.equals("v_code_check")) {
			Map<String, String> member = member("m_id", p.get("m_id"));
			boolean byMail = p.get("email") != null;
			String to = byMail ? p.get("email") : p.get("phone");
			String code = member == null ? null : codes.get(member.get("m_id") + "/" + to);
			if (code == null || !code.equals(p.get("v_code"))) {
				return status("D001", "The verification code is wrong");
			}
			codes.remove(member.get("m_id") + "/" + to);
			member.put(byMail ? "email" : "phone", to);
			member.put(byMail ? "email_auth" : "phone_auth", "1");
			member.put("cert_enable", "1");
			member.put("field_check", "1");
			return status("D000", "Verified");
		} else if (order.equals("forget_pass")) {
			Map<String, String> member = member("email", p.get("email"));
			if (member == null) {
				member = member("phone", p.get("email"));
			}
			return member == null ? status("L001", "No member has this email") : status("L000", "Your password was sent to " + p.get("email"));
		} else if (order.equals("get_member_module_list")) {
			StringBuilder body = new StringBuilder();
			for (int n = 1; (data = stub.data.getProperty("lcrm.module." + n)) != null; n++) {
				String[] m = data.split("\\|");
				body.append("<list>").append(StubServer.el("moid", m[0])).append(StubServer.el("apid", m[1]))
						.append(StubServer.el("title", m[2])).append(StubServer.el("icon", stub.url(m[3]))).append("</list>");
			}
			return doc(body.toString());
		} else if (order.equals("get_module_content")) {
			return moduleContent(p);
		} else if (order.equals("upload_photo")) {
			Map<String, String> member = member("m_id", p.get("m_id"));
			if (member == null || !p.containsKey("pic")) {
				return "<r><statusCode>V001</statusCode></r>";
			}
			photoCount++;
			member.put("photo", "files/lcrm_photo_" + member.get("m_id") + "_" + photoCount + ".png");
			photos.put(member.get("m_id"), p.get("pic").getBytes(StandardCharsets.ISO_8859_1));
			return "<r><statusCode>V000</statusCode></r>";
		}
		return null;
	}

	private Map<String, String> newMember(String email, String password, String name) {
		Map<String, String> member = new LinkedHashMap<String, String>();
		String id = String.valueOf(nextId++);
		member.put("m_id", id);
		member.put("email", email == null ? "" : email);
		member.put("password", password);
		member.put("name", name == null ? "" : name);
		member.put("card_num", "LC000" + id);
		member.put("points", "0");
		member.put("level", "Basic");
		member.put("level_enable_status", "0");
		member.put("enable", "1");
		member.put("cert_enable", "3".equals(stub.data.getProperty("lcrm.certification_type")) ? "1" : "0");
		member.put("field_check", member.get("cert_enable"));
		member.put("email_auth", "0");
		member.put("phone_auth", "0");
		member.put("join_time", new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()));
		members.add(member);
		return member;
	}

	private String join(Map<String, String> p) {
		String[] ids = p.get("field_id_clump") == null ? new String[0] : p.get("field_id_clump").split(",", -1);
		String[] values = p.get("value_clump") == null ? new String[0] : p.get("value_clump").split(",", -1);
		if (ids.length != values.length) {
			return status("B002", "The form does not match");
		}
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < ids.length; i++) {
			form.put(ids[i], values[i]);
		}
		String email = form.get("2");
		if (email == null || email.length() == 0 || form.get("3") == null || form.get("3").length() == 0) {
			return status("B002", "Email and password are needed");
		}
		if (member("email", email) != null) {
			return status("B001", "This email is already registered");
		}
		Map<String, String> member = newMember(email, form.get("3"), form.get("1"));
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (entry.getKey().equals("4")) {
				member.put("phone", entry.getValue());
			} else if (!entry.getKey().equals("2") && !entry.getKey().equals("3") && !entry.getKey().equals("1")) {
				member.put("field." + entry.getKey(), entry.getValue());
			}
		}
		putRegion(member, p);
		return status("B000", "Welcome! Your membership was created.");
	}

	private static void putRegion(Map<String, String> member, Map<String, String> p) {
		for (String id : new String[] { "smcoid", "smsid", "smcid", "smaid" }) {
			if (p.get(id) != null) {
				member.put(id, p.get(id));
			}
		}
	}

	/** One form field row; with a member, its current value. */
	private String field(int n, Map<String, String> member) {
		String prefix = "lcrm.field." + n + ".";
		String id = stub.data.getProperty(prefix + "field_id");
		StringBuilder row = new StringBuilder("<list>");
		for (String name : new String[] { "field_type", "field_id", "is_required", "show_title", "hint_title" }) {
			row.append(StubServer.el(name, stub.data.getProperty(prefix + name, "")));
		}
		String type = stub.data.getProperty(prefix + "field_type");
		if (member != null) {
			String value = id.equals("4") ? member.get("phone") : member.get("field." + id);
			if (type.equals("4")) {
				value = value == null ? "0" : String.valueOf(itemIndex(stub.data.getProperty(prefix + "items"), value));
			}
			row.append(StubServer.el("field_value", value == null ? "" : value));
		}
		for (String name : new String[] { "smcoid", "smsid", "smcid", "smaid" }) {
			String value = member == null ? null : member.get(name);
			row.append(StubServer.el("default_" + name, value == null ? "0" : value));
		}
		if (stub.data.getProperty(prefix + "items") != null) {
			for (String item : stub.data.getProperty(prefix + "items").split(",")) {
				String[] pair = item.split(":");
				row.append("<item>").append(StubServer.el("id", pair[0])).append(StubServer.el("title", pair[1])).append("</item>");
			}
		}
		return row.append("</list>").toString();
	}

	private static int itemIndex(String items, String id) {
		String[] list = items.split(",");
		for (int i = 0; i < list.length; i++) {
			if (list[i].split(":")[0].equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/** Cities of Taiwan when no city is given, else the areas of that city. */
	private String regions(String smcid) {
		StringBuilder body = new StringBuilder();
		boolean cities = smcid == null || smcid.length() == 0 || smcid.equals("0");
		for (String name : new TreeSet<String>(stub.data.stringPropertyNames())) {
			String[] key = name.split("\\.");
			if (cities && key.length == 3 && key[1].equals("city")) {
				body.append("<list>").append(StubServer.el("smcoid", "1")).append(StubServer.el("smsid", "1"))
						.append(StubServer.el("smcid", key[2])).append(StubServer.el("smaid", "0"))
						.append(StubServer.el("city", stub.data.getProperty(name))).append("</list>");
			} else if (!cities && key.length == 4 && key[1].equals("area") && key[2].equals(smcid)) {
				body.append("<list>").append(StubServer.el("smcoid", "1")).append(StubServer.el("smsid", "1"))
						.append(StubServer.el("smcid", smcid)).append(StubServer.el("smaid", key[3]))
						.append(StubServer.el("area", stub.data.getProperty(name))).append("</list>");
			}
		}
		return body.toString();
	}

	private String moduleContent(Map<String, String> p) {
		String moid = p.get("moid") == null ? "" : p.get("moid");
		Map<String, String> member = member("m_id", p.get("m_id"));
		if (moid.equals("5") || moid.equals("6") || member == null) {
			String url = null;
			for (int n = 1; stub.data.getProperty("lcrm.module." + n) != null; n++) {
				if (stub.data.getProperty("lcrm.module." + n).split("\\|")[1].equals(p.get("apid"))) {
					url = stub.data.getProperty("lcrm.module." + n + ".url");
				}
			}
			return url == null ? status("M001", "No such page") : doc(StubServer.el("url", stub.url(url)));
		}
		String mid = member.get("m_id");
		if (moid.equals("1")) {
			List<String[]> list = notifies.containsKey(mid) ? notifies.get(mid) : new ArrayList<String[]>();
			if (p.get("del_msid") != null) {
				for (String id : p.get("del_msid").split(",")) {
					for (int i = list.size() - 1; i >= 0; i--) {
						if (list.get(i)[0].equals(id)) {
							list.remove(i);
						}
					}
				}
				return status("S102", "Deleted");
			}
			if (p.get("s_id") != null) {
				for (String[] row : list) {
					if (row[0].equals(p.get("s_id"))) {
						return doc("<get_module_content>" + StubServer.el("title", row[2]) + StubServer.el("date", row[1])
								+ StubServer.el("content", row[3]) + "</get_module_content>");
					}
				}
				return status("S101", "No such notification");
			}
			StringBuilder body = new StringBuilder(StubServer.el("statusCode", "S100"));
			for (String[] row : page(list, p.get("start"))) {
				body.append("<list>").append(StubServer.el("s_id", row[0])).append(StubServer.el("title", row[2]))
						.append(StubServer.el("date", row[1])).append("</list>");
			}
			return doc(body.append(StubServer.el("page", stub.data.getProperty("lcrm.page"))).toString());
		} else if (moid.equals("2")) {
			String type = p.get("type");
			if (type == null) {
				String[][] rows = { { "1", member.get("field_check"), "Member data" }, { "2", member.get("email_auth"), "Email verification" },
						{ "3", member.get("phone_auth"), "Mobile verification" }, { "4", "1", "Change password" } };
				StringBuilder body = new StringBuilder();
				for (String[] row : rows) {
					body.append("<list>").append(StubServer.el("type", row[0])).append(StubServer.el("status", row[1]))
							.append(StubServer.el("title", row[2])).append("</list>");
				}
				return doc(body.toString());
			} else if (type.equals("1") && p.get("field_id_clump") != null) {
				String[] ids = p.get("field_id_clump").split(",", -1);
				String[] values = p.get("value_clump") == null ? new String[0] : p.get("value_clump").split(",", -1);
				for (int i = 0; i < ids.length && i < values.length; i++) {
					if (ids[i].equals("1")) {
						member.put("name", values[i]);
					} else if (ids[i].equals("4")) {
						member.put("phone", values[i]);
					} else if (ids[i].length() > 0) {
						member.put("field." + ids[i], values[i]);
					}
				}
				putRegion(member, p);
				return status("S200", "Your member data was saved");
			} else if (type.equals("1")) {
				StringBuilder body = new StringBuilder("<get_module_content>");
				body.append("<name>").append(StubServer.el("field_type", "1")).append(StubServer.el("field_id", "1"))
						.append(StubServer.el("show_title", "Name")).append(StubServer.el("field_value", member.get("name"))).append("</name>");
				body.append("<email>").append(StubServer.el("field_type", "1")).append(StubServer.el("field_id", "2"))
						.append(StubServer.el("show_title", "Email")).append(StubServer.el("field_value", member.get("email"))).append("</email>");
				body.append("<phone>").append(StubServer.el("field_type", "0")).append("</phone>");
				for (int n = 1; stub.data.getProperty("lcrm.field." + n + ".field_type") != null; n++) {
					if (!stub.data.getProperty("lcrm.field." + n + ".field_id").equals("1")) {
						body.append(field(n, member));
					}
				}
				return doc(body.append("</get_module_content>").toString());
			} else if (type.equals("4") && p.get("password") != null) {
				if (p.get("password").length() == 0) {
					return status("S205", "Please enter a new password");
				}
				member.put("password", p.get("password"));
				return status("S204", "Your password was changed");
			} else if (type.equals("4")) {
				return doc(StubServer.el("statusCode", "S203") + StubServer.el("nowpsd", member.get("password")));
			}
		} else if (moid.equals("3")) {
			if ("1".equals(p.get("type"))) {
				if (member.get("fb_id") != null && member.get("fb_id").length() > 0) {
					return status("S301", "A Facebook account is already connected");
				}
				member.put("fb_id", p.get("fb_id"));
				return status("S300", "Connected");
			}
			member.put("fb_id", "");
			return status("S302", "Disconnected");
		} else if (moid.equals("4")) {
			List<String[]> list = points.containsKey(mid) ? points.get(mid) : new ArrayList<String[]>();
			if (p.get("p_id") != null) {
				for (String[] row : list) {
					if (row[0].equals(p.get("p_id"))) {
						return doc("<get_module_content>" + StubServer.el("content_title", row[2]) + StubServer.el("date", row[1])
								+ StubServer.el("content", row[5]) + "</get_module_content>");
					}
				}
				return status("S402", "No such record");
			}
			List<String[]> rows = page(list, p.get("start"));
			if (rows.isEmpty()) {
				return status("S401", "No points record yet");
			}
			StringBuilder body = new StringBuilder(StubServer.el("statusCode", "S400"));
			for (String[] row : rows) {
				body.append("<list>").append(StubServer.el("p_id", row[0])).append(StubServer.el("date", row[1]))
						.append(StubServer.el("event", row[2])).append(StubServer.el("points", row[3]))
						.append(StubServer.el("calculate", row[4])).append("</list>");
			}
			return doc(body.append(StubServer.el("page", stub.data.getProperty("lcrm.page"))).toString());
		}
		return status("M001", "No such module");
	}

	private List<String[]> page(List<String[]> list, String start) {
		int from = start == null || start.length() == 0 ? 0 : Integer.parseInt(start);
		int size = Integer.parseInt(stub.data.getProperty("lcrm.page"));
		return new ArrayList<String[]>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	/** The parts of a multipart body: form fields as text, a file part as its bytes in ISO-8859-1. */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			params.put(key, part.substring(0, head).contains("filename=") ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return params;
	}

	// ---------------------------------------------------------------- exchange host

	private void exchange(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubServer.parse(exchange.getRequestURI().getRawQuery());
		p.putAll(StubServer.parse(new String(StubServer.readAll(exchange), StandardCharsets.UTF_8)));
		String call = exchange.getRequestURI().getPath().substring("/exchange/".length());
		String reply;
		synchronized (this) {
			reply = exchangeReply(call, p);
		}
		if (reply == null) {
			StubServer.send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String q(String s) {
		return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	private String product(String num, boolean detail) {
		String[] v = stub.data.getProperty("exchange.product." + num).split("\\|");
		return "{\"productNum\":" + q(num) + ",\"productName\":" + q(v[1]) + ",\"productBonus\":" + q(v[2]) + ",\"productImg\":"
				+ q(stub.url(v[3])) + (detail ? ",\"productDescription\":" + q(v[4]) : "") + "}";
	}

	private String event(String num, boolean detail) {
		String[] v = stub.data.getProperty("exchange.event." + num).split("\\|");
		return "{\"eventNum\":" + q(num) + ",\"eventsType\":" + q(v[0]) + ",\"eventTypeName\":" + q(v[1]) + ",\"eventName\":" + q(v[2])
				+ ",\"eventBonus\":" + q(v[3]) + ",\"eventImg\":" + q(stub.url(v[4]))
				+ (detail ? ",\"eventImg220\":" + q(stub.url(v[4])) + ",\"eventDescription\":" + q(v[5]) + ",\"eventActiveUrl\":" + q(stub.url(v[6])) : "")
				+ "}";
	}

	private String exchangeReply(String call, Map<String, String> p) {
		if (call.equals("ProductApi/ProductList") || call.equals("EventApi/EventList")) {
			boolean products = call.startsWith("Product");
			StringBuilder list = new StringBuilder();
			String prefix = products ? "exchange.product." : "exchange.event.";
			for (String name : new TreeSet<String>(stub.data.stringPropertyNames())) {
				if (name.startsWith(prefix) && (!products || stub.data.getProperty(name).startsWith(p.get("Category") + "|"))) {
					String num = name.substring(prefix.length());
					list.append(list.length() > 0 ? "," : "").append(products ? product(num, false) : event(num, false));
				}
			}
			return "{\"status\":\"0000\",\"data\":[" + list + "]}";
		} else if (call.equals("ProductApi/ProductContent")) {
			return stub.data.getProperty("exchange.product." + p.get("Itemcode")) == null ? "{\"status\":\"0001\",\"message\":\"No such product\"}"
					: "{\"status\":\"0000\",\"data\":" + product(p.get("Itemcode"), true) + "}";
		} else if (call.equals("EventApi/EventContent")) {
			return stub.data.getProperty("exchange.event." + p.get("mid")) == null ? "{\"status\":\"0001\",\"message\":\"No such event\"}"
					: "{\"status\":\"0000\",\"data\":" + event(p.get("mid"), true) + "}";
		} else if (call.equals("ProductApi/ExchangeRequest")) {
			Map<String, String> member = member("card_num", p.get("cid"));
			String product = stub.data.getProperty("exchange.product." + p.get("pNum"));
			if (member == null || product == null) {
				return "{\"status\":\"0001\",\"message\":\"No such member or product\"}";
			}
			int bonus = Integer.parseInt(product.split("\\|")[2]);
			int have = Integer.parseInt(member.get("points"));
			if (have < bonus) {
				return "{\"status\":\"0002\",\"message\":\"Not enough points\"}";
			}
			member.put("points", String.valueOf(have - bonus));
			Map<String, String> record = new LinkedHashMap<String, String>(p);
			record.put("exchangeNum", "X" + (exchanges.size() + 1));
			exchanges.add(record);
			return "{\"status\":\"0000\",\"message\":\"Exchange request sent\",\"exchangeNum\":" + q(record.get("exchangeNum")) + "}";
		} else if (call.equals("ProductApi/ExchangeCancel")) {
			for (Map<String, String> record : exchanges) {
				if (record.get("exchangeNum").equals(p.get("exchangeNum")) && !"1".equals(record.get("cancelled"))) {
					Map<String, String> member = member("card_num", record.get("cid"));
					int bonus = Integer.parseInt(stub.data.getProperty("exchange.product." + record.get("pNum")).split("\\|")[2]);
					member.put("points", String.valueOf(Integer.parseInt(member.get("points")) + bonus));
					record.put("cancelled", "1");
					return "{\"status\":\"0000\"}";
				}
			}
			return "{\"status\":\"0001\",\"message\":\"No such exchange\"}";
		}
		return null;
	}
}
