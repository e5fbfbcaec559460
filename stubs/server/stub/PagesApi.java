package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "pages" area's calls on the app's API host: the house module (23): houses by map region or
 * page, the house detail, the search rows and their choices, the regions, and the filtered query.
 * Seeded from stubs/data/pages.properties.
 */
class PagesApi {

	private static final String[] HOUSE_FIELDS = { "ho_id", "ho_name", "ho_address", "icon", "lat", "lng", "intro1", "intro2" };

	private static final String[] FORM_FIELDS = { "lid", "name", "keyword", "value", "type", "choice", "required", "maxlength" };

	/** The forms sent, in order: the request's parameters. */
	static final List<Map<String, String>> formAnswers = new ArrayList<Map<String, String>>();

	/** The appointments made (htid, time, card_num, name, phone, number) and the bookings sent. */
	static final List<Map<String, String>> appointments = new ArrayList<Map<String, String>>();
	static final List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();

	/** The forum's comments: the seeded ones, then those the members wrote. */
	static final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();

	static void register(final StubServer stub) {
		registerForum(stub);
		registerHospital(stub);
		registerBooking(stub);
		// The form module's questions: get_module_content of a module with stored questions.
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String prefix = "pages.form." + params.get("apid") + ".";
				if (params.containsKey("ho_id") || stub.data.getProperty(prefix + "1.keyword") == null) {
					return null;
				}
				StringBuilder body = new StringBuilder();
				for (int n = 1; stub.data.getProperty(prefix + n + ".keyword") != null; n++) {
					body.append("<list>");
					for (String field : FORM_FIELDS) {
						body.append(StubServer.el(field, stub.data.getProperty(prefix + n + "." + field, "")));
					}
					body.append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		// A filled-in form: kept when every required question has an answer.
		stub.on("/api", "add_questionnaire", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String prefix = "pages.form." + params.get("apid") + ".";
				for (int n = 1; stub.data.getProperty(prefix + n + ".keyword") != null; n++) {
					String answer = params.get(stub.data.getProperty(prefix + n + ".keyword"));
					if ("1".equals(stub.data.getProperty(prefix + n + ".required")) && (answer == null || answer.length() == 0)) {
						return StubServer.message(StubServer.el("code", "0") + StubServer.el("msg", stub.data.getProperty(prefix + n + ".name")));
					}
				}
				formAnswers.add(new HashMap<String, String>(params));
				return StubServer.message(StubServer.el("code", "1"));
			}
		});
		// The houses: type 2 those within the map's width around its centre, type 1 a page of them.
		stub.on("/api", "get_house_list", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				List<Map<String, String>> houses = houses(stub);
				if ("2".equals(params.get("type"))) {
					return houseReply(stub, params, near(houses, params), false);
				}
				return houseReply(stub, params, near(houses, params), true);
			}
		});
		// The filtered query: the list (with start) matches the filter and area; the map also the
		// region in view.
		stub.on("/api", "get_house_query", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
				for (Map<String, String> house : houses(stub)) {
					if (matches(house, params)) {
						houses.add(house);
					}
				}
				boolean list = params.containsKey("start");
				return houseReply(stub, params, list ? houses : near(houses, params), list);
			}
		});
		// One house: the order the other modules' content shares, answered when ho_id is given.
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				if (!params.containsKey("ho_id")) {
					return null;
				}
				for (Map<String, String> house : houses(stub)) {
					if (house.get("ho_id").equals(params.get("ho_id"))) {
						StringBuilder body = new StringBuilder("<get_module_content>");
						body.append(StubServer.el("ho_name", house.get("ho_name")));
						body.append(StubServer.el("address", house.get("ho_address")));
						body.append(StubServer.el("icon", stub.url(house.get("icon"))));
						body.append(StubServer.el("tel", house.get("tel")));
						body.append(StubServer.el("http_link", stub.url(house.get("http_link"))));
						body.append(StubServer.el("content", house.get("content")));
						body.append("</get_module_content>");
						for (String row : house.get("detail").split("\\|")) {
							String[] nv = row.split(":", 2);
							body.append("<list>").append(StubServer.el("name", nv[0])).append(StubServer.el("value", nv[1])).append("</list>");
						}
						return StubServer.message(body.toString());
					}
				}
				return StubServer.message("");
			}
		});
		stub.on("/api", "get_house_search_one", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				for (String hu : stub.data.getProperty("pages.search.rows").split(",")) {
					body.append("<list>").append(StubServer.el("hu_id", hu));
					for (String field : new String[] { "hu_check_type", "hu_set_name", "sys_id", "default_smcoid",
							"default_smsid", "default_smcid", "default_smaid", "lat", "lng" }) {
						String value = stub.data.getProperty("pages.search." + hu + "." + field);
						if (value != null) {
							body.append(StubServer.el(field, value));
						}
					}
					body.append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		stub.on("/api", "get_house_search_two", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String prefix = "pages.search." + params.get("hu_id") + ".";
				StringBuilder body = new StringBuilder();
				if (stub.data.getProperty(prefix + "options") != null) {
					String sysId = stub.data.getProperty(prefix + "sys_id");
					for (String option : stub.data.getProperty(prefix + "options").split(",")) {
						String[] o = option.split(":");
						body.append("<list>").append(StubServer.el("husi_id", o[0])).append(StubServer.el("sys_id", sysId))
								.append(StubServer.el("set_value", o[1])).append(StubServer.el("set_default", o[2])).append("</list>");
					}
				} else if (stub.data.getProperty(prefix + "min") != null) {
					for (String end : stub.data.getProperty(prefix + "min").split(",")) {
						String[] o = end.split(":");
						body.append("<list_min>").append(StubServer.el("hu_min_id", o[0])).append(StubServer.el("value_min", o[1]))
								.append(StubServer.el("set_default", o[2])).append("</list_min>");
					}
					for (String end : stub.data.getProperty(prefix + "max").split(",")) {
						String[] o = end.split(":");
						body.append("<list_max>").append(StubServer.el("hu_max_id", o[0])).append(StubServer.el("value_max", o[1]))
								.append(StubServer.el("set_default", o[2])).append("</list_max>");
					}
				}
				return StubServer.message(body.toString());
			}
		});
		// The regions one level below the deepest id given.
		stub.on("/api", "get_house_sys_map", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				String smcoid = params.get("smcoid");
				String smsid = params.get("smsid");
				String smcid = params.get("smcid");
				if (smcid != null) {
					String areas = stub.data.getProperty("pages.area.city." + smcid, "");
					for (String area : areas.split(",")) {
						String[] a = area.split(":");
						if (a.length == 4) {
							body.append("<list>").append(StubServer.el("smaid", a[0])).append(StubServer.el("area", a[1]))
									.append(StubServer.el("lat", a[2])).append(StubServer.el("lng", a[3])).append("</list>");
						}
					}
				} else if (smsid != null) {
					String cities = stub.data.getProperty("pages.area." + smcoid + "." + smsid + ".cities", "");
					for (String city : cities.split(",")) {
						String[] c = city.split(":");
						if (c.length == 2) {
							body.append("<list>").append(StubServer.el("smcid", c[0])).append(StubServer.el("city", c[1])).append("</list>");
						}
					}
				} else if (smcoid != null) {
					String states = stub.data.getProperty("pages.area." + smcoid + ".states", "");
					for (String state : states.split(",")) {
						String[] s = state.split(":");
						if (s.length == 2) {
							body.append("<list>").append(StubServer.el("smsid", s[0])).append(StubServer.el("state", s[1])).append("</list>");
						}
					}
				} else {
					body.append(StubServer.el("smcoid", stub.data.getProperty("pages.area.country")));
				}
				return StubServer.message(body.toString());
			}
		});
	}

	/** The seeded houses, in order. */
	static List<Map<String, String>> houses(StubServer stub) {
		List<Map<String, String>> houses = new ArrayList<Map<String, String>>();
		for (int n = 1; stub.data.getProperty("pages.house." + n + ".ho_id") != null; n++) {
			Map<String, String> house = new HashMap<String, String>();
			String prefix = "pages.house." + n + ".";
			for (String name : stub.data.stringPropertyNames()) {
				if (name.startsWith(prefix)) {
					house.put(name.substring(prefix.length()), stub.data.getProperty(name));
				}
			}
			houses.add(house);
		}
		return houses;
	}

	/**
	 * The houses within half the range (metres) of lat/lng, nearest first; all of them when the
	 * range or the centre is 0.
	 */
	static List<Map<String, String>> near(List<Map<String, String>> houses, Map<String, String> params) {
		final double lat = number(params.get("lat"));
		final double lng = number(params.get("lng"));
		double range = number(params.get("range"));
		if (range == 0 || (lat == 0 && lng == 0)) {
			return houses;
		}
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> house : houses) {
			if (distance(lat, lng, house) <= range / 2) {
				near.add(house);
			}
		}
		Collections.sort(near, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
			}
		});
		return near;
	}

	/**
	 * Whether a house passes the query: its area (smcid/smaid, when given) and every search item.
	 * Items "hu~husi" of one row are ORed (husi 0 is any), rows are ANDed; a range item
	 * "hu~min_id~max_id_min~max" bounds the row's number (0 is unbounded).
	 */
	static boolean matches(Map<String, String> house, Map<String, String> params) {
		for (String key : new String[] { "smcid", "smaid" }) {
			String want = params.get(key);
			if (want != null && want.length() > 0 && !want.equals(house.get(key))) {
				return false;
			}
		}
		Map<String, List<String>> choices = new HashMap<String, List<String>>();
		for (String item : params.containsKey("search") ? params.get("search").split(",") : new String[0]) {
			if (item.length() == 0) {
				continue;
			}
			if (item.contains("_")) {
				String[] ids = item.substring(0, item.indexOf('_')).split("~");
				String[] values = item.substring(item.indexOf('_') + 1).split("~");
				double value = number(house.get("hu." + ids[0]));
				double min = number(values[0]);
				double max = values.length > 1 ? number(values[1]) : 0;
				if ((min != 0 && value < min) || (max != 0 && value > max)) {
					return false;
				}
			} else {
				String[] hs = item.split("~");
				if (!choices.containsKey(hs[0])) {
					choices.put(hs[0], new ArrayList<String>());
				}
				choices.get(hs[0]).add(hs.length > 1 ? hs[1] : "0");
			}
		}
		for (Map.Entry<String, List<String>> row : choices.entrySet()) {
			if (row.getValue().contains("0")) {
				continue;
			}
			List<String> has = Arrays.asList(house.containsKey("hu." + row.getKey()) ? house.get("hu." + row.getKey()).split(",") : new String[0]);
			boolean any = false;
			for (String husi : row.getValue()) {
				any |= has.contains(husi);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/** The reply the house screen reads: cid and sl_id, then a page (list) or all (map) of list2. */
	static String houseReply(StubServer stub, Map<String, String> params, List<Map<String, String>> houses, boolean list) {
		String apid = params.get("apid");
		StringBuilder body = new StringBuilder();
		body.append(StubServer.el("cid", stub.data.getProperty("pages.house.module." + apid + ".cid", "")));
		body.append(StubServer.el("sl_id", stub.data.getProperty("pages.house.module." + apid + ".sl_id", "")));
		int from = 0;
		int to = houses.size();
		if (list) {
			int page = Integer.parseInt(stub.data.getProperty("pages.house.page"));
			from = Math.min((int) number(params.get("start")), houses.size());
			to = Math.min(from + page, houses.size());
			body.append(StubServer.el("count", "" + (to - from)));
			body.append(StubServer.el("page", "" + page));
		}
		for (Map<String, String> house : houses.subList(from, to)) {
			body.append("<list2>");
			for (String field : HOUSE_FIELDS) {
				body.append(StubServer.el(field, field.equals("icon") ? stub.url(house.get(field)) : house.get(field)));
			}
			body.append("</list2>");
		}
		return StubServer.message(body.toString());
	}

	static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres from lat/lng to the house. */
	static double distance(double lat, double lng, Map<String, String> house) {
		double dLat = Math.toRadians(number(house.get("lat")) - lat);
		double dLng = Math.toRadians(number(house.get("lng")) - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(number(house.get("lat")))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Seeded rows prefix.<n>.<field>, n from 1, as maps. */
	static List<Map<String, String>> rows(StubServer stub, String prefix) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int n = 1; stub.data.getProperty(prefix + n + ".title") != null || stub.data.getProperty(prefix + n + ".content") != null; n++) {
			Map<String, String> row = new HashMap<String, String>();
			for (String name : stub.data.stringPropertyNames()) {
				if (name.startsWith(prefix + n + ".")) {
					row.put(name.substring((prefix + n + ".").length()), stub.data.getProperty(name));
				}
			}
			rows.add(row);
		}
		return rows;
	}

	static List<Map<String, String>> commentsOf(String clId) {
		List<Map<String, String>> of = new ArrayList<Map<String, String>>();
		for (Map<String, String> comment : comments) {
			if (comment.get("cl_id").equals(clId)) {
				of.add(comment);
			}
		}
		return of;
	}

	/** Rows start..start+page of list, as <list> elements of the fields, with <page>. */
	static String page(List<Map<String, String>> list, Map<String, String> params, int page, String... fields) {
		StringBuilder body = new StringBuilder(StubServer.el("page", "" + page));
		int from = Math.min((int) number(params.get("start")), list.size());
		for (Map<String, String> row : list.subList(from, Math.min(from + page, list.size()))) {
			body.append("<list>");
			for (String field : fields) {
				body.append(StubServer.el(field, row.get(field)));
			}
			body.append("</list>");
		}
		return body.toString();
	}

	/** The forum module (15): categories, topics (by category or search), comments, a new comment. */
	static void registerForum(final StubServer stub) {
		synchronized (comments) {
			if (comments.isEmpty()) {
				comments.addAll(rows(stub, "pages.forum.comment."));
			}
		}
		final int page = Integer.parseInt(stub.data.getProperty("pages.forum.page"));
		stub.on("/api", "get_article3_type", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder(StubServer.el("cid", stub.data.getProperty("pages.forum.module." + params.get("apid") + ".cid", "")));
				for (Map<String, String> type : rows(stub, "pages.forum.type.")) {
					int count = 0;
					for (Map<String, String> topic : rows(stub, "pages.forum.topic.")) {
						count += topic.get("clt_id").equals(type.get("clt_id")) ? 1 : 0;
					}
					body.append("<list>").append(StubServer.el("clt_id", type.get("clt_id"))).append(StubServer.el("title", type.get("title")))
							.append(StubServer.el("count", "" + count)).append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		stub.on("/api", "get_article3_topic", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
				String search = params.get("search");
				for (Map<String, String> topic : rows(stub, "pages.forum.topic.")) {
					if ((params.get("clt_id") == null || topic.get("clt_id").equals(params.get("clt_id")))
							&& (search == null || topic.get("title").contains(search) || topic.get("content").contains(search))) {
						topic.put("reply_count", "" + commentsOf(topic.get("cl_id")).size());
						topics.add(topic);
					}
				}
				return StubServer.message(page(topics, params, page, "cl_id", "title", "name", "date", "reply_count"));
			}
		});
		stub.on("/api", "get_article3_comment", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				for (Map<String, String> topic : rows(stub, "pages.forum.topic.")) {
					if (topic.get("cl_id").equals(params.get("cl_id"))) {
						body.append("<topic>").append(StubServer.el("title", topic.get("title")))
								.append(StubServer.el("content", topic.get("content"))).append("</topic>");
					}
				}
				body.append(page(commentsOf(params.get("cl_id")), params, page, "name", "content", "date"));
				return StubServer.message(body.toString());
			}
		});
		// A member's comment: kept when it names a member (card_num) and has text.
		stub.on("/api", "add_article3_comment", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String content = params.get("content");
				if (params.get("card_num") == null || content == null || content.trim().length() == 0) {
					return StubServer.message(StubServer.el("code", "0"));
				}
				Map<String, String> comment = new HashMap<String, String>();
				comment.put("cl_id", params.get("cl_id"));
				comment.put("name", params.get("name"));
				comment.put("card_num", params.get("card_num"));
				comment.put("content", content);
				comment.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
				comments.add(comment);
				return StubServer.message(StubServer.el("code", "1"));
			}
		});
	}

	static int appointmentsIn(String htid, String time) {
		int n = 0;
		for (Map<String, String> a : appointments) {
			n += a.get("htid").equals(htid) && a.get("time").equals(time) ? 1 : 0;
		}
		return n;
	}

	/** The hospital module (19): clinics, their days, a day's sessions, appointments. */
	static void registerHospital(final StubServer stub) {
		stub.on("/api", "get_hospital_list", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String cid = stub.data.getProperty("pages.hospital.module." + params.get("apid") + ".cid", "");
				StringBuilder body = new StringBuilder(StubServer.el("cid", cid));
				for (Map<String, String> c : rows(stub, "pages.hospital.clinic.")) {
					body.append("<list>");
					for (String field : new String[] { "hcid", "title", "address", "tel", "openhour" }) {
						body.append(StubServer.el(field, c.get(field)));
					}
					body.append(StubServer.el("cid", cid)).append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		stub.on("/api", "get_hospital_schedule", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				for (Map<String, String> d : rows(stub, "pages.hospital.schedule.")) {
					if (d.get("hcid").equals(params.get("hcid"))) {
						body.append("<list>").append(StubServer.el("date", d.get("title"))).append(StubServer.el("htid", d.get("htid"))).append("</list>");
					}
				}
				return StubServer.message(body.toString());
			}
		});
		// A day's sessions; list is how many appointments each holds.
		stub.on("/api", "get_hospital_time", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				for (Map<String, String> t : rows(stub, "pages.hospital.time.")) {
					body.append("<list>").append(StubServer.el("htid", params.get("htid"))).append(StubServer.el("time", t.get("title")))
							.append(StubServer.el("txt", t.get("txt"))).append(StubServer.el("list", "" + appointmentsIn(params.get("htid"), t.get("title"))))
							.append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		// An appointment: a member in a session that has room; its number is its place in the session.
		stub.on("/api", "add_hospital_reserve", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				int limit = Integer.parseInt(stub.data.getProperty("pages.hospital.session.limit"));
				String htid = params.get("htid");
				String time = params.get("time");
				if (params.get("card_num") == null || htid == null || time == null || appointmentsIn(htid, time) >= limit) {
					return StubServer.message(StubServer.el("code", "0"));
				}
				Map<String, String> a = new HashMap<String, String>(params);
				a.put("number", "" + (appointmentsIn(htid, time) + 1));
				appointments.add(a);
				return StubServer.message(StubServer.el("code", "1") + StubServer.el("number", a.get("number")));
			}
		});
	}

	/** The booking module (16): what it offers, and the bookings. */
	static void registerBooking(final StubServer stub) {
		stub.on("/api", "get_booking_item", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder(StubServer.el("cid", stub.data.getProperty("pages.booking.module." + params.get("apid") + ".cid", "")));
				for (Map<String, String> item : rows(stub, "pages.booking.item.")) {
					body.append("<list>").append(StubServer.el("bi_id", item.get("bi_id"))).append(StubServer.el("title", item.get("title"))).append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		// A booking of an offered item on a day not past, for at most the item's party size.
		stub.on("/api", "add_booking", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				Map<String, String> item = null;
				for (Map<String, String> i : rows(stub, "pages.booking.item.")) {
					if (i.get("bi_id").equals(params.get("bi_id"))) {
						item = i;
					}
				}
				String error = null;
				java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
				day.setLenient(false);
				try {
					if (item == null) {
						error = "no such item";
					} else if (day.parse(params.get("date")).before(day.parse(day.format(new java.util.Date())))) {
						error = "日期已過";
					} else if (number(params.get("people")) < 1 || number(params.get("people")) > number(item.get("max"))) {
						error = "人數須為 1 到 " + item.get("max") + " 人";
					}
				} catch (Exception e) {
					error = "日期格式錯誤";
				}
				if (error != null) {
					return StubServer.message(StubServer.el("code", "0") + StubServer.el("msg", error));
				}
				bookings.add(new HashMap<String, String>(params));
				return StubServer.message(StubServer.el("code", "1"));
			}
		});
	}
}
