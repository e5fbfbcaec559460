package stub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content modules on the app's API host (tw.dorlenor.com.a78 article, article list and search,
 * album, map list and one place, message board and replies, comments, recommended links), answered
 * from stubs/data/content.properties, read into memory at the start. Posts change the memory: a
 * comment or message appears in the next list. Lists page by start and content.page.
 */
public class ContentApi {

	/** Articles by cid, each a map of its fields. */
	public static final Map<String, Map<String, String>> articles = new LinkedHashMap<String, Map<String, String>>();
	/** Comments by the cid of their item, oldest first. */
	public static final Map<String, List<Map<String, String>>> comments = new HashMap<String, List<Map<String, String>>>();
	/** Board messages by apid, oldest first; a message's replies under "reply" in replies. */
	public static final Map<String, List<Map<String, String>>> messages = new HashMap<String, List<Map<String, String>>>();
	public static final Map<String, List<Map<String, String>>> replies = new HashMap<String, List<Map<String, String>>>();
	private static int sNextId = 90000;
	private static StubServer sStub;

	private static final String[] MESSAGE_FIELDS = { "moid", "apid", "cid", "ct_id", "user_name", "user_pic", "answer", "user_time", "ct_count" };
	private static final String[] REPLY_FIELDS = { "moid", "apid", "cid", "ct_id", "re_ct_id", "user_name", "user_pic", "answer", "user_time" };
	private static final String[] PLACE_FIELDS = { "cid", "title", "lat", "lng", "address", "memo", "tel", "icon" };

	static void register(final StubServer stub) {
		sStub = stub;
		load(stub);
		final int page = Integer.parseInt(stub.data.getProperty("content.page"));

		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String apid = params.get("apid");
				String cid = params.get("cid");
				String own = stub.data.getProperty("content." + apid + ".article");
				String ids = stub.data.getProperty("content." + apid + ".articles");
				// One article: the item of a list (by cid), or module 1's own.
				if ((own != null || ids != null) && (cid != null || ids == null)) {
					String id = cid != null ? cid : own;
					return StubServer.message(articles.containsKey(id) ? "<list>" + article(stub, id, params) + "</list>" : "");
				}
				// A module's articles, or those whose title or content holds the search words.
				if (ids != null) {
					List<String> items = new ArrayList<String>();
					String search = params.get("search");
					for (String id : ids.split(",")) {
						Map<String, String> a = articles.get(id);
						if (search == null || a.get("title").contains(search) || a.get("content").contains(search)) {
							items.add("<list>" + article(stub, id, params) + "</list>");
						}
					}
					return StubServer.message(page(items, params, page, false));
				}
				// An album's pictures, a map module's places, the links.
				List<String> items = records(stub, "content." + apid + ".picture.", new String[] { "title", "icon" }, params);
				if (!items.isEmpty()) {
					return StubServer.message(page(items, params, page, false));
				}
				items = records(stub, "content." + apid + ".place.", PLACE_FIELDS, params);
				if (!items.isEmpty()) {
					return StubServer.message(page(items, params, page, true));
				}
				items = records(stub, "content." + apid + ".link.", new String[] { "reco_title", "reco_link", "icon" }, params);
				if (!items.isEmpty()) {
					return StubServer.message(join(items));
				}
				// The message board: newest first, the board's cid before the list.
				if (messages.containsKey(apid)) {
					List<String> rows = new ArrayList<String>();
					List<Map<String, String>> list = messages.get(apid);
					for (int i = list.size() - 1; i >= 0; i--) {
						rows.add("<list>" + encoded(list.get(i), MESSAGE_FIELDS) + "</list>");
					}
					return StubServer.message(StubServer.el("cid", stub.data.getProperty("content." + apid + ".cid"))
							+ page(rows, params, page, false));
				}
				return null;
			}
		});

		// What a scanned QR code stands for; nothing for a code not stored.
		stub.on("/api", "get_qrcode_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String prefix = "content.qrcode." + params.get("code") + ".";
				if (stub.data.getProperty(prefix + "moid") == null) {
					return StubServer.message("");
				}
				StringBuilder item = new StringBuilder("<list>").append(StubServer.el("aid", params.get("aid")));
				for (String field : new String[] { "moid", "apid", "cid", "title", "clt_id", "cl_id" }) {
					item.append(StubServer.el(field, value(stub.data.getProperty(prefix + field))));
				}
				return StubServer.message(item.append("</list>").toString());
			}
		});

		// The comments on an item, oldest first.
		stub.on("/api", "get_content_reply", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				List<String> rows = new ArrayList<String>();
				for (Map<String, String> comment : list(comments, params.get("cid"))) {
					rows.add("<list>" + StubServer.el("user_icon", stub.url(comment.get("user_icon")))
							+ StubServer.el("user_name", encode(comment.get("user_name")))
							+ StubServer.el("user_time", comment.get("user_time"))
							+ StubServer.el("user_memo", encode(comment.get("user_memo")))
							+ StubServer.el("apid", params.get("apid")) + StubServer.el("moid", params.get("moid"))
							+ StubServer.el("cid", params.get("cid")) + StubServer.el("ct_id", comment.get("ct_id")) + "</list>");
				}
				return StubServer.message(page(rows, params, page, false));
			}
		});

		// A member's comment, by the profile the device sent with update_fb_info.
		stub.on("/api", "add_content_reply", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				Map<String, String> member = AppApi.members.get(params.get("wmid"));
				if (member == null || params.get("content") == null || params.get("content").length() == 0) {
					return "Error";
				}
				Map<String, String> comment = new HashMap<String, String>();
				comment.put("ct_id", "" + sNextId++);
				comment.put("user_name", value(member.get("name")));
				comment.put("user_icon", value(member.get("photo")));
				comment.put("user_memo", params.get("content"));
				comment.put("user_time", now());
				list(comments, params.get("cid")).add(comment);
				return StubServer.message(StubServer.el("code", "1"));
			}
		});

		// A member's message on a board, or with ct_id a reply to one of its messages.
		stub.on("/api", "add_content_message", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				Map<String, String> member = AppApi.members.get(params.get("wmid"));
				List<Map<String, String>> board = messages.get(params.get("apid"));
				if (member == null || board == null || params.get("content") == null || params.get("content").length() == 0) {
					return "Error";
				}
				Map<String, String> message = new HashMap<String, String>();
				message.put("moid", params.get("moid"));
				message.put("apid", params.get("apid"));
				message.put("cid", params.get("cid"));
				message.put("ct_id", "" + sNextId++);
				message.put("user_name", value(member.get("name")));
				message.put("user_pic", value(member.get("photo")));
				message.put("answer", params.get("content"));
				message.put("user_time", now());
				String parent = params.get("ct_id");
				if (parent == null) {
					message.put("ct_count", "0");
					board.add(message);
				} else {
					Map<String, String> parentMessage = find(board, parent);
					if (parentMessage == null) {
						return "Error";
					}
					message.put("re_ct_id", parent);
					list(replies, parent).add(message);
					parentMessage.put("ct_count", "" + list(replies, parent).size());
				}
				return StubServer.message(StubServer.el("code", "1"));
			}
		});

		// The replies to a board message, oldest first.
		stub.on("/api", "get_content_message_reply", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				List<String> rows = new ArrayList<String>();
				for (Map<String, String> reply : list(replies, params.get("ct_id"))) {
					rows.add("<list>" + encoded(reply, REPLY_FIELDS) + "</list>");
				}
				return StubServer.message(page(rows, params, page, false));
			}
		});
	}

	/** Back to the seed records (for tests, each of which starts from them). */
	public static void reload() {
		synchronized (sStub) {
			load(sStub);
		}
	}

	/** Reads the seed records into memory, afresh. */
	static void load(StubServer stub) {
		articles.clear();
		comments.clear();
		messages.clear();
		replies.clear();
		for (String name : stub.data.stringPropertyNames()) {
			String[] parts = name.split("\\.");
			if (name.startsWith("content.article.")) {
				if (!articles.containsKey(parts[2])) {
					articles.put(parts[2], new HashMap<String, String>());
				}
				articles.get(parts[2]).put(parts[3], stub.data.getProperty(name));
			}
		}
		for (String cid : new ArrayList<String>(articles.keySet())) {
			for (int n = 1; stub.data.getProperty("content.comment." + cid + "." + n + ".user_name") != null; n++) {
				Map<String, String> comment = new HashMap<String, String>();
				for (String field : new String[] { "user_name", "user_icon", "user_memo", "user_time" }) {
					comment.put(field, stub.data.getProperty("content.comment." + cid + "." + n + "." + field));
				}
				comment.put("ct_id", "" + sNextId++);
				list(comments, cid).add(comment);
			}
		}
		for (String name : stub.data.stringPropertyNames()) {
			if (name.matches("content\\.\\d+\\.cid")) {
				String apid = name.split("\\.")[1];
				String cid = stub.data.getProperty(name);
				List<Map<String, String>> board = list(messages, apid);
				for (int n = 1; stub.data.getProperty("content." + apid + ".message." + n + ".ct_id") != null; n++) {
					String prefix = "content." + apid + ".message." + n + ".";
					Map<String, String> message = seed(stub, prefix, apid, cid);
					board.add(message);
					for (int m = 1; stub.data.getProperty(prefix + "reply." + m + ".ct_id") != null; m++) {
						Map<String, String> reply = seed(stub, prefix + "reply." + m + ".", apid, cid);
						reply.put("re_ct_id", message.get("ct_id"));
						list(replies, message.get("ct_id")).add(reply);
					}
					message.put("ct_count", "" + list(replies, message.get("ct_id")).size());
				}
			}
		}
	}

	private static Map<String, String> seed(StubServer stub, String prefix, String apid, String cid) {
		Map<String, String> message = new HashMap<String, String>();
		for (String field : new String[] { "ct_id", "user_name", "user_pic", "answer", "user_time" }) {
			String value = stub.data.getProperty(prefix + field);
			message.put(field, value);
		}
		message.put("moid", "8");
		message.put("apid", apid);
		message.put("cid", cid);
		return message;
	}

	private static String article(StubServer stub, String cid, Map<String, String> params) {
		Map<String, String> a = articles.get(cid);
		return StubServer.el("title", a.get("title")) + StubServer.el("content", a.get("content"))
				+ StubServer.el("icon", stub.url(a.get("icon"))) + StubServer.el("moid", params.get("moid"))
				+ StubServer.el("apid", params.get("apid")) + StubServer.el("cid", cid)
				+ StubServer.el("lat", value(a.get("lat"))) + StubServer.el("lng", value(a.get("lng")));
	}

	/** The numbered records under prefix (1, 2, ...), each with the request's moid and apid. */
	private static List<String> records(StubServer stub, String prefix, String[] fields, Map<String, String> params) {
		List<String> items = new ArrayList<String>();
		for (int n = 1; stub.data.getProperty(prefix + n + "." + fields[0]) != null; n++) {
			StringBuilder item = new StringBuilder("<list>");
			for (String field : fields) {
				String value = value(stub.data.getProperty(prefix + n + "." + field));
				item.append(StubServer.el(field, field.equals("icon") || field.equals("reco_link") ? stub.url(value) : value));
			}
			item.append(StubServer.el("moid", params.get("moid"))).append(StubServer.el("apid", params.get("apid")));
			items.add(item.append("</list>").toString());
		}
		return items;
	}

	/** The page of items from start, with the page size, and for the map list the count sent. */
	private static String page(List<String> items, Map<String, String> params, int size, boolean count) {
		int start = params.get("start") == null ? 0 : Integer.parseInt(params.get("start"));
		List<String> shown = items.subList(Math.min(start, items.size()), Math.min(start + size, items.size()));
		return (count ? StubServer.el("count", "" + shown.size()) : "") + StubServer.el("page", "" + size) + join(shown);
	}

	/** The fields, each URL-encoded once (the objects that read them decode once). */
	private static String encoded(Map<String, String> record, String[] fields) {
		StringBuilder out = new StringBuilder();
		for (String field : fields) {
			// pictures as full addresses when sent: the seed data loads before the port is known
			String v = field.equals("user_pic") ? sStub.url(record.get(field)) : record.get(field);
			out.append(StubServer.el(field, encode(value(v))));
		}
		return out.toString();
	}

	private static Map<String, String> find(List<Map<String, String>> board, String ct_id) {
		for (Map<String, String> message : board) {
			if (message.get("ct_id").equals(ct_id)) {
				return message;
			}
		}
		return null;
	}

	private static List<Map<String, String>> list(Map<String, List<Map<String, String>>> lists, String key) {
		if (!lists.containsKey(key)) {
			lists.put(key, new ArrayList<Map<String, String>>());
		}
		return lists.get(key);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String join(List<String> items) {
		StringBuilder out = new StringBuilder();
		for (String item : items) {
			out.append(item);
		}
		return out.toString();
	}

	private static String value(String value) {
		return value == null ? "" : value;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
