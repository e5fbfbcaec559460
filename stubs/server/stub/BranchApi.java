/*
 * Answers the app's branch-ordering API calls, a SOAP card trade and PayPal's NVP calls from the
 * branch.* entries of the server's data, keeping carts, favourites, orders, questions, reservation
 * slots and PayPal tokens in memory until reset reseeds them. An order is built from its owner's
 * cart, which is then emptied, and reservation stock falls by each line's count. An order turns
 * paid only when the app reports a card trade whose PassCode matches, or a PayPal return naming a
 * token this stub has paid. Both payments decline unless a test sets approveCard or approvePaypal.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The branch ordering module's calls (module 22) on the app's API host, the SOAP card trade host
 * and the PayPal NVP host, answered from stubs/data/branch.properties and the state they change:
 * carts (per member card number, or per device without one), favourites, orders with their
 * payment, tickets, questions and reservation stock. The card trade and PayPal decline unless a
 * test sets approve.
 */
public class BranchApi {

	/** A line of a cart. */
	public static class CartLine {
		public String oc_id, sg_id, cps_id, count, specs, cstm_id;
	}

	/** A placed order: its lines, orderer and payment. */
	public static class Placed {
		public String oid, order_number, owner, cps_id, cpm_id, cpm_title, name, tel, email, address, memo;
		public String rdt, trade = "未付款", BuySafeNo = "", checkno = "", checkno_status = "0", paypal = "";
		public int goods, freight;
		public boolean paid;
		public List<CartLine> lines = new ArrayList<CartLine>();
	}

	/** A question about a goods. */
	public static class Question {
		public String cpq_id, sg_id, cps_id, fb_id, name, problem, answer = "", pdt, adt = "", is_secret;
	}

	/** The stub of the current process (for tests). */
	public static BranchApi sInstance;

	/** Set by a test: the card trade and the PayPal payment approve instead of declining. */
	public boolean approveCard, approvePaypal;

	public final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
	public final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	public final List<Placed> orders = new ArrayList<Placed>();
	public final List<Question> questions = new ArrayList<Question>();
	/** Reservation slots: cstm_id, date, time, act_stock, memo. */
	public final List<Map<String, String>> slots = new ArrayList<Map<String, String>>();
	/** PayPal tokens: amount and, once approved, the payer. */
	public final Map<String, String[]> tokens = new HashMap<String, String[]>();

	private final StubServer stub;
	private int nextId = 1;

	private BranchApi(StubServer stub) {
		this.stub = stub;
		reset();
	}

	/** Back to the seed data: empty carts and favourites, the seeded slots, questions and orders. */
	public void reset() {
		synchronized (stub) {
			approveCard = false;
			approvePaypal = false;
			carts.clear();
			favourites.clear();
			orders.clear();
			tokens.clear();
			slots.clear();
			questions.clear();
			for (int n = 1; prop("slot." + n) != null; n++) {
				String[] f = prop("slot." + n).split("\\|", -1);
				Map<String, String> slot = new LinkedHashMap<String, String>();
				slot.put("cstm_id", Integer.toString(n));
				slot.put("date", f[0]);
				slot.put("time", f[1]);
				slot.put("act_stock", f[2]);
				slot.put("memo", f[3]);
				slots.add(slot);
			}
			for (int n = 1; prop("qa." + n) != null; n++) {
				String[] f = prop("qa." + n).split("\\|", -1);
				Question q = new Question();
				q.cpq_id = Integer.toString(n);
				q.sg_id = f[0];
				q.cps_id = "3";
				q.fb_id = f[1];
				q.name = f[2];
				q.problem = f[3];
				q.answer = f[4];
				q.is_secret = f[5];
				q.pdt = Long.toString(System.currentTimeMillis() / 1000 - 7200);
				q.adt = q.answer.length() > 0 ? Long.toString(System.currentTimeMillis() / 1000 - 3600) : "";
				questions.add(q);
			}
			for (int n = 1; prop("order." + n) != null; n++) {
				String[] f = prop("order." + n).split("\\|", -1);
				Placed o = new Placed();
				o.oid = f[0];
				o.order_number = f[1];
				o.owner = f[2];
				o.cps_id = f[3];
				String[] method = payMethod(f[4]);
				o.cpm_id = method[0];
				o.cpm_title = method[2];
				o.name = f[5];
				o.tel = f[6];
				o.email = "";
				o.address = f[7];
				o.memo = "";
				o.rdt = Long.toString(System.currentTimeMillis() / 1000 - 86400);
				o.trade = "處理中";
				for (String item : f[8].split(",")) {
					CartLine l = new CartLine();
					l.oc_id = Integer.toString(o.lines.size() + 1);
					l.sg_id = item.split(":")[0];
					l.cps_id = o.cps_id;
					l.count = item.split(":")[1];
					l.specs = "";
					l.cstm_id = "";
					o.lines.add(l);
				}
				o.goods = goodsTotal(o.lines);
				o.freight = freight(o.goods);
				orders.add(o);
			}
		}
	}

	private String prop(String name) {
		return stub.data.getProperty("branch." + name);
	}

	private String prop(String name, String def) {
		return stub.data.getProperty("branch." + name, def);
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** The cart's owner: the member's card number, else the device. */
	private static String owner(Map<String, String> p) {
		return p.get("fb_id") != null ? p.get("fb_id") : "device:" + p.get("mobile_imei");
	}

	private List<CartLine> cart(Map<String, String> p) {
		if (!carts.containsKey(owner(p))) {
			carts.put(owner(p), new ArrayList<CartLine>());
		}
		return carts.get(owner(p));
	}

	private Map<String, String> goods(String sg_id) {
		if (sg_id == null || prop("goods." + sg_id + ".title") == null) {
			return null;
		}
		Map<String, String> g = new LinkedHashMap<String, String>();
		g.put("sg_id", sg_id);
		for (String f : new String[] { "title", "price", "old_price", "count", "intro", "cst_id", "sec_id",
				"order_remarks" }) {
			g.put(f, prop("goods." + sg_id + "." + f, ""));
		}
		g.put("status", prop("goods." + sg_id + ".status", "1"));
		g.put("icon", stub.url("files/goods_" + sg_id + ".png"));
		return g;
	}

	private List<Map<String, String>> allGoods() {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (int n = 1; goods(Integer.toString(n)) != null; n++) {
			all.add(goods(Integer.toString(n)));
		}
		return all;
	}

	private String goodsFields(Map<String, String> g, Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		for (String f : new String[] { "moid", "apid", "cid", "cps_id" }) {
			b.append(StubServer.el(f, p.get(f)));
		}
		for (Map.Entry<String, String> e : g.entrySet()) {
			if (!e.getKey().equals("intro") && !e.getKey().equals("cst_id") && !e.getKey().equals("sec_id")) {
				b.append(StubServer.el(e.getKey(), e.getValue()));
			}
		}
		return b.toString();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** One page from start: "<count>" (items in the page) and "<page>" (page size) first. */
	private String page(List<String> items, Map<String, String> p, boolean withStart) {
		int start = toInt(p.get("start"), 0);
		int size = toInt(prop("page", "10"), 10);
		StringBuilder b = new StringBuilder();
		int end = Math.min(items.size(), start + size);
		if (withStart) {
			b.append(StubServer.el("start", Integer.toString(start)));
		}
		b.append(StubServer.el("count", Integer.toString(Math.max(0, end - start))));
		b.append(StubServer.el("page", Integer.toString(size)));
		for (int i = start; i < end; i++) {
			b.append("<list>").append(items.get(i)).append("</list>");
		}
		return b.toString();
	}

	private int goodsTotal(List<CartLine> lines) {
		int total = 0;
		for (CartLine l : lines) {
			total += toInt(goods(l.sg_id).get("price"), 0) * toInt(l.count, 0);
		}
		return total;
	}

	private int freight(int goodsTotal) {
		return goodsTotal >= toInt(prop("freight.free_from"), Integer.MAX_VALUE) ? 0 : toInt(prop("freight.fixed"), 0);
	}

	private String storeXml(int n, Map<String, String> p) {
		String s = "store." + n + ".";
		String[] area = areaIds(prop(s + "smaid"));
		StringBuilder b = new StringBuilder();
		b.append(StubServer.el("apid", p.get("apid"))).append(StubServer.el("moid", p.get("moid")))
				.append(StubServer.el("cid", "5")).append(StubServer.el("cps_id", prop(s + "cps_id")))
				.append(StubServer.el("title", prop(s + "title"))).append(StubServer.el("address", prop(s + "address")))
				.append(StubServer.el("lat", prop(s + "lat"))).append(StubServer.el("lng", prop(s + "lng")))
				.append(StubServer.el("smcoid", area[0])).append(StubServer.el("smsid", area[1]))
				.append(StubServer.el("smcid", area[2])).append(StubServer.el("smaid", area[3]));
		return b.toString();
	}

	/** country, state, city, area ids of an area. */
	private String[] areaIds(String smaid) {
		for (String key : stub.data.stringPropertyNames()) {
			Matcher m = Pattern.compile("branch\\.region\\.area\\.(\\d+)\\." + smaid).matcher(key);
			if (m.matches()) {
				String smcid = m.group(1);
				for (String k2 : stub.data.stringPropertyNames()) {
					Matcher m2 = Pattern.compile("branch\\.region\\.city\\.(\\d+)\\." + smcid).matcher(k2);
					if (m2.matches()) {
						return new String[] { prop("region.country"), m2.group(1), smcid, smaid };
					}
				}
			}
		}
		return new String[] { "", "", "", smaid };
	}

	/** The region entries under prefix, id to name, by id. */
	private Map<String, String> regions(String prefix) {
		Map<String, String> r = new java.util.TreeMap<String, String>();
		for (String key : stub.data.stringPropertyNames()) {
			if (key.startsWith("branch.region." + prefix) && key.indexOf('.', ("branch.region." + prefix).length()) < 0) {
				r.put(key.substring(("branch.region." + prefix).length()), stub.data.getProperty(key));
			}
		}
		return r;
	}

	private Placed order(String oid) {
		for (Placed o : orders) {
			if (o.oid.equals(oid)) {
				return o;
			}
		}
		return null;
	}

	private String questionXml(Question q) {
		return StubServer.el("cid", "5") + StubServer.el("cps_id", q.cps_id) + StubServer.el("cpq_id", q.cpq_id)
				+ StubServer.el("sg_id", q.sg_id) + StubServer.el("cps_title", storeTitle(q.cps_id))
				+ StubServer.el("wmid", q.fb_id) + StubServer.el("cpg_name", goods(q.sg_id).get("title"))
				+ StubServer.el("wm_name", enc(q.name)) + StubServer.el("wm_pic", stub.url("files/member_" + q.fb_id + ".png"))
				+ StubServer.el("problem", enc(q.problem)) + StubServer.el("pdt", q.pdt)
				+ StubServer.el("answer", enc(q.answer)) + StubServer.el("adt", q.adt.length() > 0 ? q.adt : q.pdt)
				+ StubServer.el("is_secret", q.is_secret) + StubServer.el("is_reply", q.answer.length() > 0 ? "1" : "0");
	}

	private String storeTitle(String cps_id) {
		for (int n = 1; prop("store." + n + ".cps_id") != null; n++) {
			if (prop("store." + n + ".cps_id").equals(cps_id)) {
				return prop("store." + n + ".title");
			}
		}
		return "";
	}

	private String qaList(List<Question> list, Map<String, String> p, boolean withStart) {
		if (list.isEmpty()) {
			return StubServer.el("error", "目前沒有問答");
		}
		List<String> items = new ArrayList<String>();
		for (int i = list.size() - 1; i >= 0; i--) {
			items.add(questionXml(list.get(i)));
		}
		return page(items, p, withStart);
	}

	static void register(final StubServer stub) {
		final BranchApi api = new BranchApi(stub);
		sInstance = api;
		api.registerShop(stub);
		api.registerCart(stub);
		api.registerOrders(stub);
		api.registerQuestions(stub);
		api.registerPayments(stub);
	}

	private void registerShop(final StubServer stub) {
		stub.on("/api", "get_content_shopcar3_message", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				return StubServer.message(StubServer.el("message", prop("message"))
						+ StubServer.el("shopcar3_message", prop("shopcar3_message"))
						+ StubServer.el("shopcar3_file", stub.url(prop("shopcar3_file")))
						+ StubServer.el("shopcar3_sl_id", prop("shopcar3_sl_id")));
			}
		});
		// Regions of a store list: the country, then the states, cities and areas below an id.
		stub.on("/api", "get_shopcar3_sys_map", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				if (!prop("shopcar3_sl_id").equals(p.get("sl_id"))) {
					return StubServer.message("");
				}
				StringBuilder b = new StringBuilder();
				if (p.get("smaid") != null) {
					b.append("<list>").append(StubServer.el("state", prop("region.state." + p.get("smsid"))))
							.append(StubServer.el("city", prop("region.city." + p.get("smsid") + "." + p.get("smcid"))))
							.append(StubServer.el("area", prop("region.area." + p.get("smcid") + "." + p.get("smaid"))))
							.append("</list>");
				} else if (p.get("smcid") != null) {
					for (Map.Entry<String, String> e : regions("area." + p.get("smcid") + ".").entrySet()) {
						b.append("<list>").append(StubServer.el("smaid", e.getKey())).append(StubServer.el("area", e.getValue())).append("</list>");
					}
				} else if (p.get("smsid") != null) {
					for (Map.Entry<String, String> e : regions("city." + p.get("smsid") + ".").entrySet()) {
						b.append("<list>").append(StubServer.el("smcid", e.getKey())).append(StubServer.el("city", e.getValue())).append("</list>");
					}
				} else if (p.get("smcoid") != null) {
					for (Map.Entry<String, String> e : regions("state.").entrySet()) {
						b.append("<list>").append(StubServer.el("smsid", e.getKey())).append(StubServer.el("state", e.getValue())).append("</list>");
					}
				} else {
					b.append(StubServer.el("smcoid", prop("region.country")));
				}
				return StubServer.message(b.toString());
			}
		});
		// Stores near a position (nearest first), or of an area.
		stub.on("/api", "get_content_shopcar3_store", new StubServer.Order() {
			public String reply(final Map<String, String> p) {
				List<Integer> found = new ArrayList<Integer>();
				for (int n = 1; prop("store." + n + ".cps_id") != null; n++) {
					String[] area = areaIds(prop("store." + n + ".smaid"));
					boolean match = (p.get("smsid") == null || p.get("smsid").equals(area[1]))
							&& (p.get("smcid") == null || p.get("smcid").equals(area[2]))
							&& (p.get("smaid") == null || p.get("smaid").equals(area[3]));
					if (match) {
						found.add(n);
					}
				}
				if (p.get("lat") != null && p.get("lng") != null) {
					final double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
					Collections.sort(found, new Comparator<Integer>() {
						public int compare(Integer a, Integer b) {
							return Double.compare(dist(a, lat, lng), dist(b, lat, lng));
						}
					});
				}
				StringBuilder b = new StringBuilder();
				for (int n : found) {
					b.append("<list>").append(storeXml(n, p)).append("</list>");
				}
				return StubServer.message(b.toString());
			}
		});
		stub.on("/api", "get_content_shopcar3_goods_order", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				StringBuilder b = new StringBuilder();
				for (int n = 1; prop("sort." + n) != null; n++) {
					b.append("<list>").append(StubServer.el("go_id", Integer.toString(n))).append(StubServer.el("go_name", prop("sort." + n))).append("</list>");
				}
				return StubServer.message(b.toString());
			}
		});
		stub.on("/api", "get_content_shopcar3_goods_type", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				StringBuilder b = new StringBuilder("<first>" + StubServer.el("cst_id", "0") + StubServer.el("name", "全部") + "</first>");
				for (Map.Entry<String, String> t : sub("type.").entrySet()) {
					b.append("<first>").append(StubServer.el("cst_id", t.getKey())).append(StubServer.el("name", t.getValue()));
					b.append("<second>").append(StubServer.el("sec_id", "0")).append(StubServer.el("name", "全部")).append("</second>");
					for (Map.Entry<String, String> s : sub("type." + t.getKey() + ".sub.").entrySet()) {
						b.append("<second>").append(StubServer.el("sec_id", s.getKey())).append(StubServer.el("name", s.getValue())).append("</second>");
					}
					b.append("</first>");
				}
				return StubServer.message(b.toString());
			}
		});
		// A branch's goods: one page of a type, sort and search; or one goods with its specs.
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(final Map<String, String> p) {
				if (p.get("cps_id") == null) {
					return null;
				}
				if (p.get("sg_id") != null) {
					Map<String, String> g = goods(p.get("sg_id"));
					if (g == null) {
						return StubServer.message("");
					}
					StringBuilder b = new StringBuilder("<get_module_content>" + goodsFields(g, p) + StubServer.el("intro", g.get("intro")) + "</get_module_content>");
					for (int n = 1; prop("goods." + p.get("sg_id") + ".spec." + n) != null; n++) {
						String[] f = prop("goods." + p.get("sg_id") + ".spec." + n).split("\\|");
						b.append("<cpgs>").append(StubServer.el("cpgs_id", f[0])).append(StubServer.el("cpgs_name", f[1]));
						for (String option : f[2].split(",")) {
							String[] o = option.split("=");
							b.append("<ccst>").append(StubServer.el("ccst_id", o[0])).append(StubServer.el("ccst_name", o[1])).append("</ccst>");
						}
						b.append("</cpgs>");
					}
					return StubServer.message(b.toString());
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (Map<String, String> g : allGoods()) {
					boolean type = p.get("cst_id") == null || p.get("cst_id").equals("0") || p.get("cst_id").equals(g.get("cst_id"));
					boolean sub = p.get("sec_id") == null || p.get("sec_id").equals("0") || p.get("sec_id").equals(g.get("sec_id"));
					boolean search = p.get("search") == null || g.get("title").contains(p.get("search"));
					if (type && sub && search) {
						list.add(g);
					}
				}
				if ("1".equals(p.get("go_id"))) {
					Collections.reverse(list);
				} else if ("2".equals(p.get("go_id")) || "3".equals(p.get("go_id"))) {
					final int sign = "2".equals(p.get("go_id")) ? 1 : -1;
					Collections.sort(list, new Comparator<Map<String, String>>() {
						public int compare(Map<String, String> a, Map<String, String> b) {
							return sign * (toInt(a.get("price"), 0) - toInt(b.get("price"), 0));
						}
					});
				}
				List<String> items = new ArrayList<String>();
				for (Map<String, String> g : list) {
					items.add(goodsFields(g, p));
				}
				return StubServer.message(page(items, p, false));
			}
		});
		// The PayPal store screens' message (PaypalStoreListActivity, PaypalCommodityActivity).
		stub.on("/api", "get_paypal_message", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				return StubServer.message(StubServer.el("message", prop("paypal.message")));
			}
		});
		stub.on("/api", "get_shopcar3_freight", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				return StubServer.message(StubServer.el("is_free", "1") + StubServer.el("fixed_freight", prop("freight.fixed"))
						+ StubServer.el("total_amount", prop("freight.free_from")));
			}
		});
		// Reservation: the days with stock (each with its first slot's fields), or a day's slots.
		stub.on("/api", "get_content_shopcar3_time", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				StringBuilder b = new StringBuilder();
				if (p.get("date") != null) {
					for (Map<String, String> s : slots) {
						if (s.get("date").equals(p.get("date")) && toInt(s.get("act_stock"), 0) > 0) {
							b.append("<list>").append(slotXml(s)).append("</list>");
						}
					}
				} else {
					Map<String, List<Map<String, String>>> days = new LinkedHashMap<String, List<Map<String, String>>>();
					for (Map<String, String> s : slots) {
						if (toInt(s.get("act_stock"), 0) > 0) {
							if (!days.containsKey(s.get("date"))) {
								days.put(s.get("date"), new ArrayList<Map<String, String>>());
							}
							days.get(s.get("date")).add(s);
						}
					}
					for (Map.Entry<String, List<Map<String, String>>> d : days.entrySet()) {
						String[] ymd = d.getKey().split("-");
						int stock = 0;
						for (Map<String, String> s : d.getValue()) {
							stock += toInt(s.get("act_stock"), 0);
						}
						java.time.LocalDate date = java.time.LocalDate.parse(d.getKey());
						b.append("<list>").append(slotXml(d.getValue().get(0))).append(StubServer.el("year", ymd[0]))
								.append(StubServer.el("month", ymd[1])).append(StubServer.el("day", ymd[2]))
								.append(StubServer.el("week", date.getDayOfWeek().toString().substring(0, 3)))
								.append(StubServer.el("date", d.getKey())).append(StubServer.el("_date", d.getKey())).append(StubServer.el("sum_act_stock", Integer.toString(stock)))
								.append(StubServer.el("sum_memo", d.getValue().size() + " 個時段")).append("</list>");
					}
					if (days.isEmpty()) {
						b.append(StubServer.el("message", "目前無法預約"));
					}
				}
				return StubServer.message(b.toString());
			}
		});
	}

	/** Entries branch.<prefix><id> (no further dot) by id. */
	private Map<String, String> sub(String prefix) {
		Map<String, String> r = new java.util.TreeMap<String, String>();
		String full = "branch." + prefix;
		for (String key : stub.data.stringPropertyNames()) {
			if (key.startsWith(full) && key.indexOf('.', full.length()) < 0) {
				r.put(key.substring(full.length()), stub.data.getProperty(key));
			}
		}
		return r;
	}

	private String slotXml(Map<String, String> s) {
		long time = java.time.LocalDateTime.parse(s.get("date") + "T" + s.get("time")).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
		return StubServer.el("cstm_id", s.get("cstm_id")) + StubServer.el("time", s.get("time"))
				+ StubServer.el("cstm_time", Long.toString(time)) + StubServer.el("_cstm_time", s.get("date") + " " + s.get("time"))
				+ StubServer.el("act_stock", s.get("act_stock")) + StubServer.el("memo", s.get("memo"));
	}

	private Map<String, String> slot(String cstm_id) {
		for (Map<String, String> s : slots) {
			if (s.get("cstm_id").equals(cstm_id)) {
				return s;
			}
		}
		return null;
	}

	private double dist(int n, double lat, double lng) {
		double dl = Double.parseDouble(prop("store." + n + ".lat")) - lat, dn = Double.parseDouble(prop("store." + n + ".lng")) - lng;
		return dl * dl + dn * dn;
	}

	private void registerCart(final StubServer stub) {
		stub.on("/api", "add_content_shopcar3_order", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				Map<String, String> g = goods(p.get("sg_id"));
				int count = toInt(p.get("count"), 0);
				String msg;
				if (g == null || !"1".equals(g.get("status"))) {
					msg = "商品已停售";
				} else if (count <= 0 || count > toInt(g.get("count"), 0)) {
					msg = "庫存不足";
				} else {
					CartLine line = new CartLine();
					line.oc_id = Integer.toString(nextId++);
					line.sg_id = p.get("sg_id");
					line.cps_id = p.get("cps_id");
					line.count = Integer.toString(count);
					line.specs = p.get("content") == null ? "" : p.get("content");
					line.cstm_id = p.get("cstm_id") == null ? "" : p.get("cstm_id");
					cart(p).add(line);
					msg = "已加入購物車";
				}
				return StubServer.message(StubServer.el("message", msg) + "<add_content_shopcar3_order>"
						+ StubServer.el("count", Integer.toString(cart(p).size())) + "</add_content_shopcar3_order>");
			}
		});
		stub.on("/api", "get_content_shopcar3_order", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				List<CartLine> lines = cart(p);
				if (lines.isEmpty()) {
					return StubServer.message(StubServer.el("message", "購物車是空的"));
				}
				int total = goodsTotal(lines);
				StringBuilder b = new StringBuilder(StubServer.el("sg_total", Integer.toString(total))
						+ StubServer.el("sg_shipping", Integer.toString(freight(total))));
				for (CartLine l : lines) {
					Map<String, String> g = goods(l.sg_id);
					Map<String, String> s = slot(l.cstm_id);
					b.append("<list>").append(StubServer.el("oc_id", l.oc_id)).append(StubServer.el("cps_id", l.cps_id))
							.append(StubServer.el("sg_id", l.sg_id)).append(StubServer.el("title", g.get("title")))
							.append(StubServer.el("price", g.get("price"))).append(StubServer.el("user_count", l.count))
							.append(StubServer.el("order_remarks", g.get("order_remarks"))).append(StubServer.el("cstm_id", l.cstm_id))
							.append(StubServer.el("cstm_name", s == null ? "" : "預約取貨"))
							.append(StubServer.el("cstm_time", s == null ? "" : s.get("date") + " " + s.get("time")))
							.append(StubServer.el("cstm_memo", s == null ? "" : s.get("memo")))
							.append(specsXml(l.specs)).append("</list>");
				}
				return StubServer.message(b.toString());
			}
		});
		stub.on("/api", "get_content_shopcar3_order_count", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				return StubServer.message(StubServer.el("count", Integer.toString(cart(p).size())));
			}
		});
		stub.on("/api", "del_content_shopcar3_order", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				for (List<CartLine> lines : carts.values()) {
					for (int i = 0; i < lines.size(); i++) {
						if (lines.get(i).oc_id.equals(p.get("oc_id"))) {
							lines.remove(i);
							return StubServer.message(StubServer.el("message", "已刪除"));
						}
					}
				}
				return StubServer.message(StubServer.el("message", "找不到商品"));
			}
		});
		stub.on("/api", "get_content_shopcar3_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				Set<String> fav = favourites.containsKey(owner(p)) ? favourites.get(owner(p)) : new LinkedHashSet<String>();
				if (p.get("sg_id") != null) {
					return StubServer.message(StubServer.el("count", fav.contains(p.get("sg_id")) ? "1" : "0"));
				}
				List<String> items = new ArrayList<String>();
				for (String sg_id : fav) {
					Map<String, String> g = goods(sg_id);
					items.add(StubServer.el("sg_id", sg_id) + StubServer.el("cid", p.get("cid")) + StubServer.el("cps_id", p.get("cps_id"))
							+ StubServer.el("sg_name", g.get("title")) + StubServer.el("icon", g.get("icon")) + StubServer.el("sg_price", g.get("price")));
				}
				return StubServer.message(page(items, p, true));
			}
		});
		stub.on("/api", "add_content_shopcar3_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				if (!favourites.containsKey(owner(p))) {
					favourites.put(owner(p), new LinkedHashSet<String>());
				}
				favourites.get(owner(p)).add(p.get("sg_id"));
				return StubServer.message(StubServer.el("message", "已加入收藏"));
			}
		});
		stub.on("/api", "del_content_shopcar3_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				if (favourites.containsKey(owner(p))) {
					favourites.get(owner(p)).remove(p.get("sg_id"));
				}
				return StubServer.message(StubServer.el("message", "已取消收藏"));
			}
		});
	}

	private static String slotTime(Map<String, String> s) {
		return Long.toString(java.time.LocalDateTime.parse(s.get("date") + "T" + s.get("time")).atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
	}

	/** The chosen specs, sent as a JSON array of {cpgs_id, cpgs_name, ccst_id, ccst_name}. */
	private static String specsXml(String json) {
		StringBuilder b = new StringBuilder();
		Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(json);
		while (m.find()) {
			b.append("<cpgs>");
			for (String f : new String[] { "cpgs_id", "cpgs_name", "ccst_id", "ccst_name" }) {
				Matcher v = Pattern.compile("\"" + f + "\"\\s*:\\s*\"?([^\",]*)\"?").matcher(m.group(1));
				b.append(StubServer.el(f, v.find() ? v.group(1) : "-"));
			}
			b.append("</cpgs>");
		}
		return b.toString();
	}

	private String[] payMethod(String cpmc_id) {
		for (int n = 1; prop("pay." + n) != null; n++) {
			String[] f = prop("pay." + n).split("\\|");
			if (f[1].equals(cpmc_id)) {
				return f;
			}
		}
		return null;
	}

	private void registerOrders(final StubServer stub) {
		stub.on("/api", "get_content_cash_pay", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				StringBuilder b = new StringBuilder();
				for (int n = 1; prop("pay." + n) != null; n++) {
					String[] f = prop("pay." + n).split("\\|");
					b.append("<list>").append(StubServer.el("title", f[2])).append(StubServer.el("is_cash", "1".equals(f[0]) || "2".equals(f[0]) ? "1" : "0"))
							.append(StubServer.el("cpm_id", f[0])).append("</list>");
				}
				return StubServer.message(b.toString());
			}
		});
		stub.on("/api", "get_content_cash_pay_method", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				StringBuilder b = new StringBuilder();
				for (int n = 1; prop("pay." + n) != null; n++) {
					String[] f = prop("pay." + n).split("\\|");
					b.append("<list>").append(StubServer.el("cpm_id", f[0])).append(StubServer.el("title", f[2]))
							.append(StubServer.el("is_cash", "1".equals(f[0]) || "2".equals(f[0]) ? "1" : "0"))
							.append(StubServer.el("cpmc_id", f[1])).append("</list>");
				}
				return StubServer.message(b.toString());
			}
		});
		// The orderer's details: of the member's last order, else of the member record.
		stub.on("/api", "get_content_shopcar3_order_user_info", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				String m = "member." + p.get("fb_id") + ".";
				String[] v = { prop(m + "name", ""), prop(m + "tel", ""), prop(m + "email", "null"), prop(m + "address", "null"), "null" };
				for (Placed o : orders) {
					if (o.owner.equals(owner(p))) {
						v = new String[] { o.name, o.tel, o.email, o.address, o.memo };
					}
				}
				return StubServer.message("<get_content_shopcar3_order_user_info>" + StubServer.el("name", enc(v[0]))
						+ StubServer.el("tel", enc(v[1])) + StubServer.el("email", enc(v[2])) + StubServer.el("address", enc(v[3]))
						+ StubServer.el("memo", enc(v[4])) + "</get_content_shopcar3_order_user_info>");
			}
		});
		// The order: from the cart's lines, which leave the cart; card and PayPal orders wait for payment.
		stub.on("/api", "add_content_shopcar3_order_over", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				List<CartLine> lines = cart(p);
				String[] method = payMethod(p.get("cpmc_id"));
				if (lines.isEmpty() || method == null) {
					return StubServer.message(StubServer.el("message", lines.isEmpty() ? "購物車是空的" : "付款方式錯誤"));
				}
				Placed o = new Placed();
				o.oid = Integer.toString(100 + orders.size() + 1);
				o.order_number = "B" + (20261216000L + orders.size() + 1);
				o.owner = owner(p);
				o.cps_id = lines.get(0).cps_id;
				o.cpm_id = method[0];
				o.cpm_title = method[2];
				o.name = p.get("name");
				o.tel = p.get("tel");
				o.email = p.get("email");
				o.address = p.get("address");
				o.memo = p.get("memo");
				o.rdt = Long.toString(System.currentTimeMillis() / 1000);
				o.lines.addAll(lines);
				o.goods = goodsTotal(lines);
				o.freight = freight(o.goods);
				o.trade = "1".equals(o.cpm_id) || "2".equals(o.cpm_id) ? "未付款" : "處理中";
				for (CartLine l : lines) {
					Map<String, String> s = slot(l.cstm_id);
					if (s != null) {
						s.put("act_stock", Integer.toString(toInt(s.get("act_stock"), 0) - toInt(l.count, 0)));
					}
				}
				lines.clear();
				orders.add(o);
				return StubServer.message(StubServer.el("message", "訂單已送出") + StubServer.el("oid", o.oid)
						+ StubServer.el("order_number", o.order_number));
			}
		});
		stub.on("/api", "get_content_shopcar3_order_find", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				if (p.get("oid") != null) {
					Placed o = order(p.get("oid"));
					if (o == null || !o.owner.equals(owner(p))) {
						return StubServer.message("");
					}
					return StubServer.message("<get_content_shopcar3_order_find>" + detailXml(o) + "</get_content_shopcar3_order_find>");
				}
				List<String> items = new ArrayList<String>();
				for (int i = orders.size() - 1; i >= 0; i--) {
					Placed o = orders.get(i);
					if (o.owner.equals(owner(p))) {
						items.add(StubServer.el("oid", o.oid) + StubServer.el("rdt", o.rdt) + StubServer.el("order_number", o.order_number)
								+ StubServer.el("shipping", "0") + StubServer.el("total", Integer.toString(o.goods + o.freight))
								+ StubServer.el("checkno_status", o.checkno_status) + StubServer.el("oct_id", o.oid));
					}
				}
				return StubServer.message(page(items, p, true));
			}
		});
	}

	private String detailXml(Placed o) {
		StringBuilder b = new StringBuilder();
		String[][] f = { { "order_number", o.order_number }, { "trade", o.trade }, { "rdt", o.rdt }, { "shipping", "0" },
				{ "sdt", "0" }, { "sales_memo", "" }, { "price_shipping", Integer.toString(o.freight) },
				{ "total", Integer.toString(o.goods + o.freight) }, { "price", Integer.toString(o.goods) },
				{ "cpm_title", o.cpm_title }, { "name", o.name }, { "tel", o.tel }, { "email", o.email }, { "address", o.address },
				{ "memo", o.memo }, { "qr_pic", stub.url("files/qr_" + o.oid + ".png") }, { "BuysafeNo", o.BuySafeNo },
				{ "checkno", o.checkno }, { "checkno_status", o.checkno_status }, { "use_intro", "憑券至門市兌換" },
				{ "uniform_number", "12345678" }, { "company_address", "台北市中正區忠孝西路一段 1 號" }, { "company_tel", "02-1234-5678" },
				{ "person_charge", "林店長" }, { "tickets_publisher", storeTitle(o.cps_id) } };
		for (String[] e : f) {
			b.append(StubServer.el(e[0], e[1]));
		}
		for (CartLine l : o.lines) {
			Map<String, String> g = goods(l.sg_id);
			Map<String, String> s = slot(l.cstm_id);
			b.append("<list>").append(StubServer.el("sg_name", g.get("title"))).append(StubServer.el("sg_price", g.get("price")))
					.append(StubServer.el("sg_count", l.count)).append(StubServer.el("cstm_id", l.cstm_id))
					.append(StubServer.el("cstm_name", s == null ? "" : "預約取貨")).append(StubServer.el("cstm_time", s == null ? "" : slotTime(s)))
					.append(StubServer.el("cstm_memo", s == null ? "" : s.get("memo"))).append(specsXml(l.specs)).append("</list>");
		}
		return b.toString();
	}

	private void registerQuestions(final StubServer stub) {
		// A goods' questions: everybody's public ones and the member's own.
		stub.on("/api", "get_content_shopcar3_qa", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				List<Question> list = new ArrayList<Question>();
				for (Question q : questions) {
					boolean goods = p.get("sg_id") == null || p.get("sg_id").equals(q.sg_id);
					boolean visible = "0".equals(q.is_secret) || q.fb_id.equals(p.get("fb_id"));
					if (goods && visible) {
						list.add(q);
					}
				}
				return StubServer.message(qaList(list, p, false));
			}
		});
		// The member's questions (cpq_id "0"), or the member's questions on the goods of one.
		stub.on("/api", "get_content_shopcar3_user_qa", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				String sg_id = p.get("sg_id");
				for (Question q : questions) {
					if (q.cpq_id.equals(p.get("cpq_id"))) {
						sg_id = q.sg_id;
					}
				}
				List<Question> list = new ArrayList<Question>();
				for (Question q : questions) {
					if (q.fb_id.equals(p.get("fb_id")) && (sg_id == null || sg_id.equals(q.sg_id))) {
						list.add(q);
					}
				}
				return StubServer.message(qaList(list, p, true));
			}
		});
		stub.on("/api", "add_content_shopcar3_qa", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				if (goods(p.get("sg_id")) == null || p.get("problem") == null || p.get("problem").trim().length() == 0) {
					return StubServer.message(StubServer.el("message", "請輸入問題內容"));
				}
				Question q = new Question();
				q.cpq_id = Integer.toString(questions.size() + 1);
				q.sg_id = p.get("sg_id");
				q.cps_id = p.get("cps_id");
				q.fb_id = owner(p);
				q.name = prop("member." + p.get("fb_id") + ".name", "會員");
				q.problem = p.get("problem");
				q.is_secret = "1".equals(p.get("is_secret")) ? "1" : "0";
				q.pdt = Long.toString(System.currentTimeMillis() / 1000);
				questions.add(q);
				return StubServer.message(StubServer.el("message", "問題已送出"));
			}
		});
	}

	private static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tag(String body, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</(?:\\w+:)?" + name + ">").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	private Placed orderByNumber(String number) {
		for (Placed o : orders) {
			if (o.order_number.equals(number)) {
				return o;
			}
		}
		return null;
	}

	private void registerPayments(final StubServer stub) {
		// The card trade's merchant data for an order waiting for payment.
		stub.on("/api", "get_shopcar3_cash_info", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				Placed o = orderByNumber(p.get("OrderNo"));
				if (o == null) {
					return StubServer.message("");
				}
				return StubServer.message(StubServer.el("WebNo", prop("cash.WebNo")) + StubServer.el("OrderNo", o.order_number)
						+ StubServer.el("ECPlatform", prop("cash.ECPlatform")) + StubServer.el("PassCode", sha1(prop("cash.WebNo") + o.order_number))
						+ StubServer.el("TotalTickets", Integer.toString(o.lines.size())) + StubServer.el("Tranword", prop("cash.Tranword"))
						+ StubServer.el("TotalPrice", Integer.toString(o.goods + o.freight)) + StubServer.el("OrderInfo", "線上訂購 " + o.order_number));
			}
		});
		// The app reports the card trade's result: the order is paid when the trade approved.
		stub.on("/api", "add_shopcar3_order_return_post", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				Placed o = order(p.get("oid"));
				boolean ok = o != null && "S".equals(p.get("TranStatus"))
						&& sha1(prop("cash.WebNo") + prop("cash.Tranword") + p.get("BuySafeNo") + p.get("TotalPrice") + p.get("RespCode")).equals(p.get("PassCode"));
				if (ok) {
					o.paid = true;
					o.trade = "已付款";
					o.BuySafeNo = p.get("BuySafeNo");
					o.checkno = p.get("CheckNo");
				}
				return StubServer.message(StubServer.el("message", ok ? "付款完成" : "付款失敗"));
			}
		});
		stub.on("/api", "add_shopcar3_order2_return", new StubServer.Order() {
			public String reply(Map<String, String> p) {
				Placed o = order(p.get("oid"));
				String content = p.get("content") == null ? "" : p.get("content");
				if (o != null) {
					o.paypal = content;
					for (Map.Entry<String, String[]> t : tokens.entrySet()) {
						if (content.contains("TOKEN=" + t.getKey()) && "paid".equals(t.getValue()[2])) {
							o.paid = true;
							o.trade = "已付款";
						}
					}
				}
				return StubServer.message(StubServer.el("message", "ok"));
			}
		});
		// SOAP card trade of the branch orders (their WebNo): declines unless a test set
		// approveCard. Another module's trades go to the trade host registered before.
		final HttpHandler other = stub.handler("/trade");
		stub.handle("/trade", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] request = StubServer.readAll(exchange);
				String body = new String(request, StandardCharsets.UTF_8);
				String webNo = tag(body, "WebNo"), price = tag(body, "TotalPrice"), orderNo = tag(body, "OrderNo");
				if (!webNo.equals(prop("cash.WebNo")) && other != null) {
					exchange.setStreams(new java.io.ByteArrayInputStream(request), null);
					other.handle(exchange);
					return;
				}
				String reply;
				synchronized (stub) {
					Placed o = orderByNumber(orderNo);
					boolean ok = approveCard && o != null && !o.paid && tag(body, "CardNo").length() > 0
							&& price.equals(Integer.toString(o.goods + o.freight));
					String buySafeNo = "BS" + orderNo, respCode = ok ? "00" : "51";
					StringBuilder r = new StringBuilder();
					r.append(StubServer.el("WebNo", webNo)).append(StubServer.el("BuySafeNo", buySafeNo)).append(StubServer.el("TotalPrice", price))
							.append(StubServer.el("RespCode", respCode)).append(StubServer.el("ResponseMSG", ok ? "Approved" : "Declined"))
							.append(StubServer.el("ApproveCode", ok ? "A12345" : "N"))
							.append(StubServer.el("PassCode", sha1(webNo + prop("cash.Tranword") + buySafeNo + price + respCode)))
							.append(StubServer.el("TranStatus", ok ? "S" : "F")).append(StubServer.el("ECPlatform", tag(body, "ECPlatform")))
							.append(StubServer.el("OrderNo", orderNo)).append(StubServer.el("CheckNo", ok ? "C" + orderNo : "N"));
					if (!ok) {
						r.append(StubServer.el("ErrorMessage", "交易被拒絕"));
					}
					reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
							+ "<TradeResponse xmlns=\"http://tempuri.org/\"><TradeResult>" + r + "</TradeResult></TradeResponse></soap:Body></soap:Envelope>";
				}
				StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		});
		// PayPal NVP: a token for an amount, the payer once approved, and the payment, which fails
		// unless a test set approvePaypal.
		stub.handle("/paypal", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// All NVP fields come from the URL's query string, and the USER, PWD, SIGNATURE
				// and VERSION fields are never read. PayPal, unlike this stub, rejects a call
				// without valid API credentials.
				Map<String, String> p = StubServer.parse(exchange.getRequestURI().getRawQuery());
				String reply;
				synchronized (stub) {
					String method = p.get("METHOD") == null ? "" : p.get("METHOD");
					String[] t = tokens.get(p.get("TOKEN"));
					if (method.equals("SetExpressCheckout")) {
						// Tokens here are sequential ("EC-1000", "EC-1001", and so on, by the
						// number of tokens held), where PayPal issues opaque tokens. Only AMT is
						// kept from this call; the return and cancel URLs it would carry are
						// ignored.
						String token = "EC-" + (1000 + tokens.size());
						tokens.put(token, new String[] { p.get("AMT"), "", "" });
						reply = "TOKEN=" + token + "&ACK=Success";
					} else if (method.equals("GetExpressCheckoutDetails") && t != null) {
						// The payer's email, name, status and country are fixed values, unlike
						// PayPal, which returns the details of the buyer who signed in. PAYERID
						// only appears after approveToken has recorded a payer for the token.
						reply = "TOKEN=" + p.get("TOKEN") + "&ACK=Success&EMAIL=buyer%40mail.example" + (t[1].length() > 0 ? "&PAYERID=" + t[1] : "")
								+ "&PAYERSTATUS=verified&FIRSTNAME=Ming&LASTNAME=Wang&COUNTRYCODE=TW";
					} else if (method.equals("DoExpressCheckoutPayment") && t != null) {
						// The amount sent with this call is not checked, and a token already
						// marked paid can be paid again and succeed. PayPal charges the amount
						// given here and refuses a second payment on a completed token.
						boolean ok = approvePaypal && t[1].length() > 0 && t[1].equals(p.get("PAYERID"));
						if (ok) {
							t[2] = "paid";
						}
						// AMT echoes the amount stored by SetExpressCheckout, and the currency is
						// always TWD whatever the request asked for, where PayPal reports the
						// amount and currency of this payment.
						reply = "TOKEN=" + p.get("TOKEN") + "&ACK=" + (ok ? "Success" : "Failure") + (ok ? "&TRANSACTIONID=TX" + p.get("TOKEN") : "")
								+ "&AMT=" + (ok ? t[0] : "0") + "&FEEAMT=0&TAXAMT=0&CURRENCYCODE=TWD&PAYMENTSTATUS=" + (ok ? "Completed" : "None");
					} else {
						// Every failure here, whether an unknown method or an unknown token, gets
						// the same error code, where PayPal gives a code for each kind of error.
						reply = "ACK=Failure&L_ERRORCODE0=10001";
					}
				}
				StubServer.send(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		});
		// The approval page; its approve link records the buyer and sends the browser to the return URL.
		stub.handle("/paypal-login", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = StubServer.parse(exchange.getRequestURI().getRawQuery());
				String token = p.get("token") == null ? "" : p.get("token");
				// Approval needs no sign-in here; opening the approve link is enough to approve
				// the token.
				if (exchange.getRequestURI().getPath().endsWith("/approve")) {
					// The payer id is always the fixed "PAYER1", so every approved token has the
					// same payer.
					approveToken(token, "PAYER1");
					// The redirect goes to a fixed success address rather than to the return URL
					// the merchant gave in SetExpressCheckout, which is where PayPal sends the
					// buyer. The cancel link likewise points to a fixed address.
					exchange.getResponseHeaders().set("Location", "https://success?token=" + token + "&PayerID=PAYER1");
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				}
				String page = "<html><body><p>PayPal</p><a id=\"approve\" href=\"" + stub.base() + "/paypal-login/approve?token=" + token
						+ "\">Approve</a> <a id=\"cancel\" href=\"https://cancel?token=" + token + "\">Cancel</a></body></html>";
				StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The buyer approves a token on the approval page (what the page's link does). */
	public void approveToken(String token, String payerId) {
		synchronized (stub) {
			if (tokens.containsKey(token)) {
				tokens.get(token)[1] = payerId;
			}
		}
	}
}
