package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The shops of the cart modules (main-menu modules 14 and 20) on the app's API host, and the card
 * trade host (SOAP, setting app.trade.host). Goods come from stubs/data/shop.properties; carts,
 * orderer details and orders live in memory. A cart belongs to a shop (cid), a kind
 * (plain "shopcar" or card "shopcar2") and an owner: the member (fb_id) if sent, else the device
 * (wmid, else mobile_imei). The trade host declines every card unless a test approved its number.
 */
public class ShopApi {

	static class Goods {
		String sgId, cstId, title, price, oldPrice, icon, count, intro;
	}

	/** One cart line. */
	public static class Line {
		public String ocId, sgId, cstId, title;
		public int price, count;
	}

	public static class Order {
		public String oid, orderNo, cid, owner, status;
		public boolean card;
		public int items, shipping, total;
		public String name, tel, email, address, memo, buySafeNo, approveCode;
		public List<Line> lines = new ArrayList<Line>();
	}

	private static StubServer sStub;
	private static final Map<String, Map<String, Goods>> sGoods = new HashMap<String, Map<String, Goods>>();
	private static final Map<String, List<Line>> sCarts = new HashMap<String, List<Line>>();
	private static final Map<String, String[]> sOrderers = new HashMap<String, String[]>();
	private static final Map<String, Order> sOrders = new LinkedHashMap<String, Order>();
	private static final Set<String> sApprovedCards = new HashSet<String>();
	private static int sNextLine = 1;
	private static int sNextOrder = 1;

	static void register(final StubServer stub) {
		sStub = stub;
		loadGoods();

		// A shop module's categories, a category's goods (storelist, paged by start), or one goods (sg_id).
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String cid = stub.data.getProperty("shop.module." + params.get("apid") + ".cid");
				if (cid == null) {
					return null;
				}
				if (params.get("sg_id") != null) {
					return goodsDetail(cid, params);
				}
				if ("1".equals(params.get("storelist"))) {
					return goodsList(cid, params);
				}
				return categories(cid, params);
			}
		});

		for (final boolean card : new boolean[] { false, true }) {
			final String kind = card ? "shopcar2" : "shopcar";

			stub.on("/api", "get_" + kind + "_message", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String cid = params.get("cid");
					if (!sGoods.containsKey(cid)) {
						return null;
					}
					return StubServer.message(StubServer.el("message", stub.data.getProperty("shop." + cid + ".message")));
				}
			});

			stub.on("/api", "get_" + kind + "_freight", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String cid = params.get("cid");
					if (!sGoods.containsKey(cid)) {
						return null;
					}
					return StubServer.message(StubServer.el("is_free", stub.data.getProperty("shop." + cid + ".is_free"))
							+ StubServer.el("fixed_freight", stub.data.getProperty("shop." + cid + ".fixed_freight"))
							+ StubServer.el("total_amount", stub.data.getProperty("shop." + cid + ".total_amount")));
				}
			});

			// Sets a goods' quantity in the cart (clamped to 1..stock), adding the line if new.
			final StubServer.Order add = new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String cid = params.get("cid");
					Goods goods = sGoods.containsKey(cid) ? sGoods.get(cid).get(params.get("sg_id")) : null;
					if (goods == null) {
						return null;
					}
					int count;
					try {
						count = Integer.parseInt(params.get("user_count"));
					} catch (NumberFormatException e) {
						count = 1;
					}
					count = Math.max(1, Math.min(count, Integer.parseInt(goods.count)));
					List<Line> cart = cart(card, cid, owner(params));
					Line line = null;
					for (Line l : cart) {
						if (l.sgId.equals(goods.sgId)) {
							line = l;
						}
					}
					if (line == null) {
						line = new Line();
						line.ocId = String.valueOf(sNextLine++);
						line.sgId = goods.sgId;
						line.cstId = goods.cstId;
						line.title = goods.title;
						line.price = Integer.parseInt(goods.price);
						cart.add(line);
					}
					line.count = count;
					return StubServer.message(StubServer.el("message", stub.data.getProperty("shop.added")));
				}
			};
			stub.on("/api", "add_" + kind + "_order", add);
			if (!card) {
				// The PayPal store screens' buy (count): into the shop's cart, which their drawer lists.
				stub.on("/api", "add_paypal_order", new StubServer.Order() {
					public String reply(Map<String, String> params) {
						Map<String, String> shop = new HashMap<String, String>(params);
						shop.put("user_count", params.get("count"));
						return add.reply(shop);
					}
				});
			}

			stub.on("/api", "get_" + kind + "_order", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String cid = params.get("cid");
					if (!sGoods.containsKey(cid)) {
						return null;
					}
					List<Line> cart = cart(card, cid, owner(params));
					if (cart.isEmpty()) {
						return StubServer.message(StubServer.el("message", stub.data.getProperty("shop.empty")));
					}
					StringBuilder body = new StringBuilder();
					int items = 0;
					for (Line line : cart) {
						Goods goods = sGoods.get(cid).get(line.sgId);
						body.append("<list>").append(StubServer.el("oc_id", line.ocId)).append(StubServer.el("cid", cid))
								.append(StubServer.el("cst_id", line.cstId)).append(StubServer.el("sg_id", line.sgId))
								.append(StubServer.el("wmid", params.get("wmid"))).append(StubServer.el("title", line.title))
								.append(StubServer.el("price", String.valueOf(line.price)))
								.append(StubServer.el("sg_count", goods.count))
								.append(StubServer.el("user_count", String.valueOf(line.count))).append("</list>");
						items += line.price * line.count;
					}
					body.append(StubServer.el("sg_shipping", String.valueOf(shipping(cid, items))));
					body.append(StubServer.el("sg_total", String.valueOf(items)));
					return StubServer.message(body.toString());
				}
			});

			stub.on("/api", "del_" + kind + "_order", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String prefix = kind + "|";
					for (Map.Entry<String, List<Line>> entry : sCarts.entrySet()) {
						if (!entry.getKey().startsWith(prefix)) {
							continue;
						}
						for (Line line : entry.getValue()) {
							if (line.ocId.equals(params.get("oc_id"))) {
								entry.getValue().remove(line);
								return StubServer.message(StubServer.el("result", "1"));
							}
						}
					}
					return StubServer.message(StubServer.el("result", "0"));
				}
			});

			// The orderer details last sent for this cart, URL-encoded; "null" where none was given.
			stub.on("/api", "get_" + kind + "_order_user_info", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String[] orderer = sOrderers.get(key(card, params.get("cid"), owner(params)));
					String[] fields = { "name", "tel", "email", "address", "memo" };
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < fields.length; i++) {
						body.append(StubServer.el(fields[i], orderer == null ? "" : encode(orderer[i])));
					}
					String tag = "get_" + kind + "_order_user_info";
					return StubServer.message("<" + tag + ">" + body + "</" + tag + ">");
				}
			});

			// A plain order empties the cart; a card order waits for its payment report.
			stub.on("/api", "add_" + kind + "_order_over", new StubServer.Order() {
				public String reply(Map<String, String> params) {
					String cid = params.get("cid");
					if (!sGoods.containsKey(cid)) {
						return null;
					}
					String owner = owner(params);
					List<Line> cart = cart(card, cid, owner);
					if (cart.isEmpty()) {
						return StubServer.message(StubServer.el("message", stub.data.getProperty("shop.empty")));
					}
					Order order = new Order();
					order.oid = String.valueOf(sNextOrder++);
					order.orderNo = "S" + (20000 + Integer.parseInt(order.oid));
					order.card = card;
					order.cid = cid;
					order.owner = owner;
					for (Line line : cart) {
						order.lines.add(line);
						order.items += line.price * line.count;
					}
					order.shipping = shipping(cid, order.items);
					order.total = order.items + order.shipping;
					order.name = params.get("name");
					order.tel = params.get("tel");
					order.email = params.get("email");
					order.address = params.get("address");
					order.memo = params.get("memo");
					order.status = card ? "unpaid" : "ordered";
					sOrders.put(order.oid, order);
					sOrderers.put(key(card, cid, owner),
							new String[] { order.name, order.tel, order.email, order.address, order.memo });
					if (!card) {
						sCarts.remove(key(card, cid, owner));
					}
					return StubServer.message(StubServer.el("oid", order.oid) + (card ? StubServer.el("OrderNo", order.orderNo) : ""));
				}
			});
		}

		// What the app needs to pay a card order at the trade host.
		stub.on("/api", "get_shopcar2_cash_info", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				Order order = orderByNo(params.get("OrderNo"));
				if (order == null) {
					return null;
				}
				String shop = "shop." + order.cid + ".";
				StringBuilder info = new StringBuilder();
				for (Line line : order.lines) {
					info.append(info.length() == 0 ? "" : ", ").append(line.title).append(" x").append(line.count);
				}
				return StubServer.message(StubServer.el("WebNo", stub.data.getProperty(shop + "WebNo"))
						+ StubServer.el("OrderNo", order.orderNo)
						+ StubServer.el("ECPlatform", stub.data.getProperty(shop + "ECPlatform"))
						+ StubServer.el("PassCode", stub.data.getProperty(shop + "PassCode"))
						+ StubServer.el("Tranword", stub.data.getProperty(shop + "Tranword"))
						+ StubServer.el("TotalPrice", String.valueOf(order.total))
						+ StubServer.el("OrderInfo", info.toString()));
			}
		});

		// The app's report of a card payment: the order is paid when the report carries the trade
		// host's own check value, and the card cart is emptied.
		stub.on("/api", "add_shopcar2_order_return_post", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				Order order = sOrders.get(params.get("oid"));
				if (order == null || !order.card) {
					return null;
				}
				String tranword = stub.data.getProperty("shop." + order.cid + ".Tranword");
				String check = sha1(params.get("WebNo") + tranword + params.get("BuySafeNo") + params.get("TotalPrice")
						+ ("null".equals(params.get("RespCode")) ? "" : params.get("RespCode")));
				if ("S".equals(params.get("TranStatus")) && check.equals(params.get("PassCode"))
						&& String.valueOf(order.total).equals(params.get("TotalPrice"))) {
					order.status = "paid";
					order.buySafeNo = params.get("BuySafeNo");
					order.approveCode = params.get("ApproveCode");
					sCarts.remove(key(true, order.cid, order.owner));
					return StubServer.message(StubServer.el("result", "1"));
				}
				return StubServer.message(StubServer.el("result", "0"));
			}
		});

		stub.handle("/trade", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				synchronized (stub) {
					reply = trade(new String(StubServer.readAll(exchange), StandardCharsets.UTF_8));
				}
				StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/* Test hooks: the outcome a test sets for its own card, and what the server now holds. */

	/** The trade host approves this card number from now on (every other one is declined). */
	public static void approveCard(String number) {
		synchronized (sStub) {
			sApprovedCards.add(number);
		}
	}

	public static List<Line> cartOf(boolean card, String cid, String owner) {
		synchronized (sStub) {
			return new ArrayList<Line>(cart(card, cid, owner));
		}
	}

	public static List<Order> ordersOf(String owner) {
		synchronized (sStub) {
			List<Order> orders = new ArrayList<Order>();
			for (Order order : sOrders.values()) {
				if (order.owner.equals(owner)) {
					orders.add(order);
				}
			}
			return orders;
		}
	}

	/* Shop data */

	private static void loadGoods() {
		for (String name : sStub.data.stringPropertyNames()) {
			// shop.<cid>.goods.<sg_id>.title
			String[] parts = name.split("\\.");
			if (parts.length == 5 && parts[0].equals("shop") && parts[2].equals("goods") && parts[4].equals("title")) {
				String prefix = "shop." + parts[1] + ".goods." + parts[3] + ".";
				Goods goods = new Goods();
				goods.sgId = parts[3];
				goods.cstId = sStub.data.getProperty(prefix + "cst_id");
				goods.title = sStub.data.getProperty(prefix + "title");
				goods.price = sStub.data.getProperty(prefix + "price");
				goods.oldPrice = sStub.data.getProperty(prefix + "old_price");
				goods.icon = sStub.data.getProperty(prefix + "icon");
				goods.count = sStub.data.getProperty(prefix + "count");
				goods.intro = sStub.data.getProperty(prefix + "intro");
				if (!sGoods.containsKey(parts[1])) {
					sGoods.put(parts[1], new java.util.TreeMap<String, Goods>());
				}
				sGoods.get(parts[1]).put(goods.sgId, goods);
			}
		}
	}

	private static String categories(String cid, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		String prefix = "shop." + cid + ".type.";
		for (int n = 1; sStub.data.getProperty(prefix + n + ".cst_id") != null; n++) {
			String cstId = sStub.data.getProperty(prefix + n + ".cst_id");
			int sum = 0;
			for (Goods goods : sGoods.get(cid).values()) {
				sum += goods.cstId.equals(cstId) ? 1 : 0;
			}
			body.append("<list>").append(StubServer.el("title", sStub.data.getProperty(prefix + n + ".title")))
					.append(StubServer.el("sum", String.valueOf(sum)))
					.append(StubServer.el("icon", sStub.url(sStub.data.getProperty(prefix + n + ".icon"))))
					.append(StubServer.el("apid", params.get("apid"))).append(StubServer.el("cid", cid))
					.append(StubServer.el("cst_id", cstId)).append(StubServer.el("moid", params.get("moid")))
					.append("</list>");
		}
		return StubServer.message(body.toString());
	}

	private static String goodsList(String cid, Map<String, String> params) {
		int page = Integer.parseInt(sStub.data.getProperty("shop." + cid + ".page", "10"));
		int start;
		try {
			start = Integer.parseInt(params.get("start"));
		} catch (NumberFormatException e) {
			start = 0;
		}
		List<Goods> found = new ArrayList<Goods>();
		for (Goods goods : sGoods.get(cid).values()) {
			if (goods.cstId.equals(params.get("cst_id"))) {
				found.add(goods);
			}
		}
		StringBuilder body = new StringBuilder();
		int count = 0;
		for (int i = start; i < found.size() && count < page; i++, count++) {
			Goods goods = found.get(i);
			body.append("<list>").append(StubServer.el("title", goods.title)).append(StubServer.el("price", goods.price))
					.append(StubServer.el("old_price", goods.oldPrice)).append(StubServer.el("icon", sStub.url(goods.icon)))
					.append(StubServer.el("cid", cid)).append(StubServer.el("cst_id", goods.cstId))
					.append(StubServer.el("sg_id", goods.sgId)).append(StubServer.el("apid", params.get("apid")))
					.append(StubServer.el("moid", params.get("moid"))).append("</list>");
		}
		body.append(StubServer.el("count", String.valueOf(count))).append(StubServer.el("page", String.valueOf(page)));
		return StubServer.message(body.toString());
	}

	private static String goodsDetail(String cid, Map<String, String> params) {
		Goods goods = sGoods.get(cid).get(params.get("sg_id"));
		if (goods == null) {
			return null;
		}
		return StubServer.message("<get_module_content>" + StubServer.el("cst_id", goods.cstId)
				+ StubServer.el("moid", params.get("moid")) + StubServer.el("apid", params.get("apid"))
				+ StubServer.el("cid", cid) + StubServer.el("title", goods.title) + StubServer.el("price", goods.price)
				+ StubServer.el("old_price", goods.oldPrice)
				+ "<intro><![CDATA[" + goods.intro + "]]></intro>" + StubServer.el("icon", sStub.url(goods.icon))
				+ StubServer.el("count", goods.count) + StubServer.el("sg_id", goods.sgId) + "</get_module_content>");
	}

	/** Free shipping when the items' total is over the shop's threshold. */
	private static int shipping(String cid, int items) {
		String shop = "shop." + cid + ".";
		boolean free = !"0".equals(sStub.data.getProperty(shop + "is_free", "0"));
		if (free && items > Integer.parseInt(sStub.data.getProperty(shop + "total_amount"))) {
			return 0;
		}
		return Integer.parseInt(sStub.data.getProperty(shop + "fixed_freight", "0"));
	}

	/* Carts */

	static String owner(Map<String, String> params) {
		String[] keys = { "fb_id", "wmid", "mobile_imei" };
		for (String name : keys) {
			String value = params.get(name);
			if (value != null && value.length() > 0 && !value.equals("null")) {
				return value;
			}
		}
		return "";
	}

	private static String key(boolean card, String cid, String owner) {
		return (card ? "shopcar2" : "shopcar") + "|" + cid + "|" + owner;
	}

	private static List<Line> cart(boolean card, String cid, String owner) {
		String key = key(card, cid, owner);
		if (!sCarts.containsKey(key)) {
			sCarts.put(key, new ArrayList<Line>());
		}
		return sCarts.get(key);
	}

	private static Order orderByNo(String orderNo) {
		for (Order order : sOrders.values()) {
			if (order.card && order.orderNo.equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	/* The trade host */

	/**
	 * Charges a card order: the card data is decrypted with the shop's trade password (WebNo
	 * names the shop); the order must be unpaid and the amount its total, the card approved and
	 * not expired. The result carries PassCode = SHA-1(WebNo + Tranword + BuySafeNo + TotalPrice
	 * + RespCode); a success has no ErrorMessage.
	 */
	private static String trade(String request) {
		Map<String, String> fields = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Element method = (Element) root.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
				fields.put(child.getLocalName(), child.getTextContent());
			}
		} catch (Exception e) {
			return soapFault("Bad request");
		}

		String webNo = fields.get("WebNo");
		String cid = null;
		for (String shop : sGoods.keySet()) {
			if (webNo != null && webNo.equals(sStub.data.getProperty("shop." + shop + ".WebNo"))) {
				cid = shop;
			}
		}
		String tranword = cid == null ? "" : sStub.data.getProperty("shop." + cid + ".Tranword");
		Order order = orderByNo(fields.get("OrderNo"));

		String error = null;
		String card = null;
		try {
			card = decrypt(URLDecoder.decode(fields.get("CardNo"), "UTF-8"), tranword);
		} catch (Exception e) {
			error = "卡片資料錯誤";
		}
		if (error == null && (cid == null || order == null || !order.cid.equals(cid))) {
			error = "查無訂單";
		} else if (error == null && !"unpaid".equals(order.status)) {
			error = "訂單已付款";
		} else if (error == null && !String.valueOf(order.total).equals(fields.get("TotalPrice"))) {
			error = "金額不符";
		} else if (error == null && (card.length() != 24 || card.charAt(21) != '/' || expired(card.substring(19, 21), card.substring(22)))) {
			error = "卡片已過期";
		} else if (error == null && !sApprovedCards.contains(card.substring(0, 16))) {
			error = "授權失敗";
		}

		StringBuilder result = new StringBuilder();
		result.append(StubServer.el("WebNo", webNo)).append(StubServer.el("OrderNo", fields.get("OrderNo")))
				.append(StubServer.el("ECPlatform", fields.get("ECPlatform")))
				.append(StubServer.el("TotalPrice", fields.get("TotalPrice")));
		String buySafeNo = "";
		String respCode;
		if (error == null) {
			// BuySafeNo and ApproveCode are made up here from the order number and Math.random, so
			// they change from run to run and no bank issues them.
			buySafeNo = "B" + fields.get("OrderNo") + (int) (Math.random() * 900 + 100);
			respCode = "00";
			result.append(StubServer.el("BuySafeNo", buySafeNo)).append(StubServer.el("RespCode", respCode))
					.append(StubServer.el("ResponseMSG", "核准")).append(StubServer.el("ApproveCode", "A" + (int) (Math.random() * 90000 + 10000)))
					.append(StubServer.el("TranStatus", "S"));
		} else {
			respCode = "05";
			result.append(StubServer.el("BuySafeNo", "")).append(StubServer.el("RespCode", respCode))
					.append(StubServer.el("ResponseMSG", error)).append(StubServer.el("ApproveCode", ""))
					.append(StubServer.el("TranStatus", "F")).append(StubServer.el("ErrorMessage", error));
		}
		result.append(StubServer.el("PassCode", sha1(webNo + tranword + buySafeNo + fields.get("TotalPrice") + respCode)));
		result.append(StubServer.el("CheckNo", sha1(buySafeNo + fields.get("OrderNo")).substring(0, 8)));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><CreditCardTradeResponse xmlns=\"http://tempuri.org/\"><CreditCardTradeResult>" + result
				+ "</CreditCardTradeResult></CreditCardTradeResponse></soap:Body></soap:Envelope>";
	}

	private static String soapFault(String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	private static boolean expired(String month, String year) {
		Calendar now = Calendar.getInstance();
		int y = 2000 + Integer.parseInt(year);
		int m = Integer.parseInt(month);
		return y < now.get(Calendar.YEAR) || (y == now.get(Calendar.YEAR) && m < now.get(Calendar.MONTH) + 1);
	}

	/** The inverse of the app's tool.TripleDes: Base64 of DESede/ECB/PKCS5Padding, key filled to 24 bytes. */
	static String decrypt(String base64, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		byte[] given = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	static String sha1(String s) {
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

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
