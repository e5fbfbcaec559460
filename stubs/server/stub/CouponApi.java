/*
 * Keeps coupons, claims, bookmarks and members in memory, seeded by reset() from the server's data
 * properties, and answers each coupon order by building its XML reply from them. register() makes
 * the one instance that records() returns and binds every order to one of its methods. Claims and
 * redemptions change state that later lists and status orders read: a claim raises the coupon's
 * taken count and gets a check number, and redeem() looks the claim up by that number.
 * get_module_content answers null for any moid other than 28.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupon module's orders on the app's API host (com.bellero.couponmodule, main-menu module
 * 28): coupons, types, claims, bookmarks and redemptions per member (fb_id = the member's card
 * number), seeded from stubs/data/coupon.properties and kept in memory.
 */
public class CouponApi {

	/** A coupon; taken grows with each claim. */
	public static class Coupon {
		public String sg_id, apid, cid, cst_id, sec_id, title, store, mode, explain, icon, address, intro, limit,
				sdt, edt, write_switch;
		public int total, taken;
	}

	/** A member's claim of a coupon; checkno_status "0" unused, "2" used. */
	public static class Claim {
		public String oid, oct_id, fb_id, cid, apid, sg_id, order_number, checkno, checkno_status, rdt, used;
	}

	/** A member's bookmark. */
	public static class Bookmark {
		public String pgb_id, fb_id, cid, sg_id;
	}

	/** A member's profile as the app uploads it (set_fb_info). */
	public static class Member {
		public String fb_id, fb_name, wmid, photo;
	}

	private static CouponApi sInstance;

	private final StubServer stub;
	public final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	public final List<Claim> claims = new ArrayList<Claim>();
	public final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private int nextOid, nextPgbId;

	private CouponApi(StubServer stub) {
		this.stub = stub;
		reset();
	}

	/** The coupon records of the server of this process. */
	public static CouponApi records() {
		return sInstance;
	}

	/** Back to the seed data: no claims, bookmarks or members. */
	public synchronized void reset() {
		synchronized (stub) {
			coupons.clear();
			claims.clear();
			bookmarks.clear();
			members.clear();
			nextOid = 1;
			nextPgbId = 1;
			for (int n = 1; stub.data.getProperty("coupon." + n + ".apid") != null; n++) {
				String p = "coupon." + n + ".";
				Coupon c = new Coupon();
				c.sg_id = "" + n;
				c.apid = get(p + "apid");
				c.cid = get(p + "cid");
				c.cst_id = get(p + "cst_id");
				c.sec_id = get(p + "sec_id");
				c.title = get(p + "title");
				c.store = get(p + "store");
				c.mode = get(p + "mode");
				c.explain = get(p + "explain");
				c.icon = get(p + "icon");
				c.address = get(p + "address");
				c.intro = get(p + "intro");
				c.limit = get(p + "limit");
				c.total = Integer.parseInt(get(p + "total"));
				c.taken = Integer.parseInt(get(p + "taken"));
				c.sdt = get(p + "sdt");
				c.edt = get(p + "edt");
				c.write_switch = get(p + "write_switch");
				coupons.put(c.sg_id, c);
			}
		}
	}

	private String get(String key) {
		return stub.data.getProperty(key, "");
	}

	private int page() {
		return Integer.parseInt(stub.data.getProperty("coupon.page", "10"));
	}

	private static int start(Map<String, String> params) {
		try {
			return Integer.parseInt(params.get("start"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	/** An element only when there is a value: the app reads every element it finds. */
	private static String opt(String name, String value) {
		return empty(value) ? "" : StubServer.el(name, value);
	}

	private static String cdata(String name, String html) {
		return "<" + name + "><![CDATA[" + html.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">";
	}

	static void register(final StubServer stub) {
		final CouponApi api = new CouponApi(stub);
		sInstance = api;

		// The list, a search (search) and one coupon (sg_id) of a coupon module.
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				if (!"28".equals(params.get("moid"))) {
					return null;
				}
				return params.containsKey("sg_id") ? api.detail(params) : api.list(params);
			}
		});
		stub.on("/api", "get_content_coupon_goods_type", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.types(params.get("cid"));
			}
		});
		stub.on("/api", "get_content_coupon_message", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return StubServer.message("<get_content_coupon_message>"
						+ opt("message", api.get("coupon.message." + params.get("apid"))) + "</get_content_coupon_message>");
			}
		});
		stub.on("/api", "get_content_coupon_ask_status", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				boolean claimed = api.claimOf(params.get("fb_id"), params.get("cid"), params.get("sg_id")) != null;
				return StubServer.message("<get_content_coupon_ask_status>" + StubServer.el("code", claimed ? "1" : "0")
						+ StubServer.el("message", claimed ? "已領取" : "尚未領取") + "</get_content_coupon_ask_status>");
			}
		});
		stub.on("/api", "add_content_coupon_order_over", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.claim(params);
			}
		});
		stub.on("/api", "get_content_coupon_order_find", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return params.containsKey("oid") ? api.claimDetail(params) : api.claimList(params);
			}
		});
		stub.on("/api", "update_content_coupon_order_status", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.redeem(params);
			}
		});
		stub.on("/api", "get_content_coupon_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return params.containsKey("sg_id") ? api.isBookmarked(params) : api.bookmarkList(params);
			}
		});
		stub.on("/api", "add_content_coupon_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.addBookmark(params);
			}
		});
		stub.on("/api", "del_content_coupon_goods_bookmarks", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.delBookmark(params);
			}
		});
		stub.on("/api", "set_fb_info", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return api.setMember(params);
			}
		});
	}

	/** Coupons of the module in the type / sub type or matching the search, a page from start. */
	String list(Map<String, String> params) {
		String cst = params.get("cst_id"), sec = params.get("sec_id"), search = params.get("search");
		List<Coupon> found = new ArrayList<Coupon>();
		for (Coupon c : coupons.values()) {
			if (c.apid.equals(params.get("apid")) && (cst == null || c.cst_id.equals(cst))
					&& (sec == null || c.sec_id.equals(sec))
					&& (search == null || c.title.contains(search) || c.store.contains(search) || c.explain.contains(search))) {
				found.add(c);
			}
		}
		StringBuilder body = new StringBuilder("<get_module_content>" + StubServer.el("page", "" + page()));
		for (int i = start(params); i < found.size() && i < start(params) + page(); i++) {
			Coupon c = found.get(i);
			body.append("<list>").append(StubServer.el("sg_id", c.sg_id)).append(StubServer.el("moid", "28"))
					.append(StubServer.el("apid", c.apid)).append(StubServer.el("cid", c.cid))
					.append(opt("title", c.title)).append(opt("store", c.store)).append(opt("mode", c.mode))
					.append(opt("explain", c.explain)).append(StubServer.el("icon", stub.url(c.icon)))
					.append(StubServer.el("limit", c.limit)).append(StubServer.el("count", "" + (c.total - c.taken)))
					.append("</list>");
		}
		return StubServer.message(body.append("</get_module_content>").toString());
	}

	String detail(Map<String, String> params) {
		Coupon c = coupons.get(params.get("sg_id"));
		StringBuilder body = new StringBuilder("<get_module_content>");
		if (c != null && c.apid.equals(params.get("apid"))) {
			body.append(StubServer.el("sg_id", c.sg_id)).append(opt("title", c.title)).append(opt("mode", c.mode))
					.append(opt("store", c.store)).append(opt("address", c.address))
					.append(StubServer.el("count", "" + c.total)).append(StubServer.el("ask_count", "" + c.taken))
					.append(StubServer.el("limit", c.limit)).append(StubServer.el("icon", stub.url(c.icon)))
					.append(cdata("intro", c.intro)).append(StubServer.el("sdt", c.sdt)).append(StubServer.el("edt", c.edt));
		}
		return StubServer.message(body.append("</get_module_content>").toString());
	}

	String types(String cid) {
		StringBuilder body = new StringBuilder("<get_content_coupon_goods_type>");
		for (int n = 1; stub.data.getProperty("coupon.type." + cid + "." + n + ".cst_id") != null; n++) {
			String p = "coupon.type." + cid + "." + n + ".";
			body.append("<first>").append(StubServer.el("cst_id", get(p + "cst_id"))).append(StubServer.el("name", get(p + "name")));
			for (int m = 1; stub.data.getProperty(p + "sub." + m + ".sec_id") != null; m++) {
				body.append("<second>").append(StubServer.el("sec_id", get(p + "sub." + m + ".sec_id")))
						.append(StubServer.el("name", get(p + "sub." + m + ".name"))).append("</second>");
			}
			body.append("</first>");
		}
		return StubServer.message(body.append("</get_content_coupon_goods_type>").toString());
	}

	public Claim claimOf(String fbId, String cid, String sgId) {
		for (Claim claim : claims) {
			if (claim.fb_id.equals(fbId) && claim.cid.equals(cid) && claim.sg_id.equals(sgId)) {
				return claim;
			}
		}
		return null;
	}

	/** One claim a member per coupon, while some are left. */
	String claim(Map<String, String> params) {
		String fbId = params.get("fb_id");
		Coupon c = coupons.get(params.get("sg_id"));
		String error = null;
		if (empty(fbId)) {
			error = "請先登入會員";
		} else if (c == null || !c.cid.equals(params.get("cid")) || !c.apid.equals(params.get("apid"))) {
			error = "查無此優惠券";
		} else if (claimOf(fbId, c.cid, c.sg_id) != null) {
			error = "您已領取過此優惠券";
		} else if ("1".equals(c.limit) && c.taken >= c.total) {
			error = "優惠券已領完";
		}
		if (error != null) {
			return StubServer.message("<add_content_coupon_order_over>" + StubServer.el("error", error)
					+ "</add_content_coupon_order_over>");
		}
		Claim claim = new Claim();
		claim.oid = "" + nextOid++;
		claim.oct_id = c.sg_id;
		claim.fb_id = fbId;
		claim.cid = c.cid;
		claim.apid = c.apid;
		claim.sg_id = c.sg_id;
		claim.rdt = "" + System.currentTimeMillis() / 1000;
		claim.order_number = "C" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + String.format("%04d", Integer.parseInt(claim.oid));
		claim.checkno = StubServer.md5(claim.order_number + fbId).substring(0, 8).toUpperCase();
		claim.checkno_status = "0";
		claims.add(claim);
		c.taken++;
		return StubServer.message("<add_content_coupon_order_over>" + StubServer.el("order_number", claim.order_number)
				+ StubServer.el("message", "領取成功") + "</add_content_coupon_order_over>");
	}

	/** The member's claims in the module, newest first, a page from start. */
	String claimList(Map<String, String> params) {
		List<Claim> found = new ArrayList<Claim>();
		for (Claim claim : claims) {
			if (claim.fb_id.equals(params.get("fb_id")) && claim.cid.equals(params.get("cid")) && claim.apid.equals(params.get("apid"))) {
				found.add(0, claim);
			}
		}
		StringBuilder body = new StringBuilder("<get_content_coupon_order_find>" + StubServer.el("page", "" + page()));
		for (int i = start(params); i < found.size() && i < start(params) + page(); i++) {
			Claim claim = found.get(i);
			Coupon c = coupons.get(claim.sg_id);
			body.append("<list>").append(StubServer.el("oid", claim.oid)).append(StubServer.el("oct_id", claim.oct_id))
					.append(opt("name", c.title)).append(opt("mode", c.mode)).append(opt("explain", c.explain))
					.append(StubServer.el("rdt", claim.rdt)).append(StubServer.el("order_number", claim.order_number))
					.append(StubServer.el("checkno_status", claim.checkno_status)).append("</list>");
		}
		return StubServer.message(body.append("</get_content_coupon_order_find>").toString());
	}

	/** One of the member's claims: the order's fields, and the coupon's in its list. */
	String claimDetail(Map<String, String> params) {
		StringBuilder body = new StringBuilder("<get_content_coupon_order_find>");
		for (Claim claim : claims) {
			if (claim.oid.equals(params.get("oid")) && claim.oct_id.equals(params.get("oct_id"))
					&& claim.fb_id.equals(params.get("fb_id")) && claim.cid.equals(params.get("cid"))) {
				Coupon c = coupons.get(claim.sg_id);
				body.append(StubServer.el("qr_pic", stub.url("files/qr_" + claim.checkno + ".png")))
						.append(StubServer.el("rdt", claim.rdt)).append(StubServer.el("order_number", claim.order_number))
						.append(StubServer.el("sdt", c.sdt)).append(StubServer.el("edt", c.edt))
						.append(StubServer.el("coupon_write_switch", c.write_switch)).append("<list>")
						.append(opt("sg_name", c.title)).append(opt("sg_mode", c.mode)).append(opt("sg_explain", c.explain))
						.append(opt("sg_store", c.store)).append(opt("sg_address", c.address)).append(cdata("sg_intro", c.intro))
						.append(StubServer.el("checkno", claim.checkno)).append(StubServer.el("checkno_status", claim.checkno_status))
						.append("</list>");
			}
		}
		return StubServer.message(body.append("</get_content_coupon_order_find>").toString());
	}

	/** Marks an unused claim used; the reply's checkno_status 1 tells it worked. */
	String redeem(Map<String, String> params) {
		String ok = "0", message = "查無此優惠券";
		for (Claim claim : claims) {
			if (claim.checkno.equals(params.get("checkno"))) {
				if (!"1".equals(coupons.get(claim.sg_id).write_switch)) {
					message = "此優惠券請至店家使用";
				} else if (!claim.checkno_status.equals("0")) {
					message = "此優惠券已使用";
				} else if ("2".equals(params.get("checkno_status"))) {
					claim.checkno_status = "2";
					claim.used = "" + System.currentTimeMillis() / 1000;
					ok = "1";
					message = "優惠券已使用";
				}
			}
		}
		return StubServer.message("<update_content_coupon_order_status>" + StubServer.el("checkno_status", ok)
				+ StubServer.el("message", message) + "</update_content_coupon_order_status>");
	}

	public Bookmark bookmarkOf(String fbId, String cid, String sgId) {
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.fb_id.equals(fbId) && bookmark.cid.equals(cid) && bookmark.sg_id.equals(sgId)) {
				return bookmark;
			}
		}
		return null;
	}

	String isBookmarked(Map<String, String> params) {
		boolean marked = bookmarkOf(params.get("fb_id"), params.get("cid"), params.get("sg_id")) != null;
		return StubServer.message("<get_content_coupon_goods_bookmarks>" + StubServer.el("count", marked ? "1" : "0")
				+ "</get_content_coupon_goods_bookmarks>");
	}

	/** The member's bookmarks in the category, newest first, a page from start. */
	String bookmarkList(Map<String, String> params) {
		List<Bookmark> found = new ArrayList<Bookmark>();
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.fb_id.equals(params.get("fb_id")) && bookmark.cid.equals(params.get("cid"))) {
				found.add(0, bookmark);
			}
		}
		StringBuilder body = new StringBuilder("<get_content_coupon_goods_bookmarks>" + StubServer.el("count", "" + found.size())
				+ StubServer.el("page", "" + page()));
		for (int i = start(params); i < found.size() && i < start(params) + page(); i++) {
			Coupon c = coupons.get(found.get(i).sg_id);
			body.append("<list>").append(StubServer.el("sg_id", c.sg_id)).append(StubServer.el("icon", stub.url(c.icon)))
					.append(opt("sg_name", c.title)).append(opt("sg_mode", c.mode)).append(opt("sg_explain", c.explain))
					.append(opt("sg_store", c.store)).append("</list>");
		}
		return StubServer.message(body.append("</get_content_coupon_goods_bookmarks>").toString());
	}

	String addBookmark(Map<String, String> params) {
		String fbId = params.get("fb_id");
		Coupon c = coupons.get(params.get("sg_id"));
		String id = "0", message;
		if (empty(fbId)) {
			message = "請先登入會員";
		} else if (c == null || !c.cid.equals(params.get("cid"))) {
			message = "查無此優惠券";
		} else {
			Bookmark bookmark = bookmarkOf(fbId, c.cid, c.sg_id);
			message = bookmark == null ? "已加入收藏" : "已在收藏中";
			if (bookmark == null) {
				bookmark = new Bookmark();
				bookmark.pgb_id = "" + nextPgbId++;
				bookmark.fb_id = fbId;
				bookmark.cid = c.cid;
				bookmark.sg_id = c.sg_id;
				bookmarks.add(bookmark);
			}
			id = bookmark.pgb_id;
		}
		return StubServer.message("<add_content_coupon_goods_bookmarks>" + StubServer.el("pgb_id", id)
				+ StubServer.el("message", message) + "</add_content_coupon_goods_bookmarks>");
	}

	String delBookmark(Map<String, String> params) {
		Bookmark bookmark = bookmarkOf(params.get("fb_id"), params.get("cid"), params.get("sg_id"));
		if (bookmark != null) {
			bookmarks.remove(bookmark);
		}
		return StubServer.message("<del_content_coupon_goods_bookmarks>"
				+ StubServer.el("pgb_id", bookmark == null ? "0" : bookmark.pgb_id)
				+ StubServer.el("message", bookmark == null ? "不在收藏中" : "已取消收藏") + "</del_content_coupon_goods_bookmarks>");
	}

	/** Stores the member's profile under its card number. */
	String setMember(Map<String, String> params) {
		String fbId = params.get("fb_id");
		if (empty(fbId)) {
			return StubServer.message("<set_fb_info>" + StubServer.el("status", "0") + "</set_fb_info>");
		}
		Member member = members.containsKey(fbId) ? members.get(fbId) : new Member();
		member.fb_id = fbId;
		member.fb_name = params.get("fb_name");
		member.wmid = params.get("wmid");
		if (params.containsKey("profile_imageurl")) {
			member.photo = params.get("profile_imageurl");
		}
		members.put(fbId, member);
		return StubServer.message("<set_fb_info>" + StubServer.el("status", "1") + "</set_fb_info>");
	}
}
