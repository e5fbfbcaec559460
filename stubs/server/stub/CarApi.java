package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the car rental server (tw.dorlenor.com.a78 tool.Utility.getCarAPIHost, setting
 * app.car.host): one GET endpoint whose numbered parameter "order" names the call (0-21). Every
 * call but the clock (0) carries auth_id, the app's key with the module.secret; a bad key is
 * answered with the text the app retries on. Plans, locations, car models, fleets, members,
 * points and orders live in memory, seeded from stubs/data/car.properties.
 */
public class CarApi {

	/** A member; verified once the SMS code was confirmed. */
	public static class Member {
		public String loginId, password, memberId, name, mobile, email, checkCode;
		public int points;
		public boolean verified;
	}

	/** A reservation: a member's (paid by card) or a guest's (staff call back). */
	public static class Order {
		public String id, member, guestName, guestPhone, guestEmail, product, model, location, returnLocation, devices;
		public Date pickup, ret;
		public int usedPoint, price;
		/** pending (waits for the card), paid, failed, cancelled, reserved (a guest's) */
		public String state;
	}

	private static final String[] STATE_TEXT = { "pending", "待付款", "paid", "已付款", "failed", "付款失敗",
			"cancelled", "已取消並退款", "reserved", "預約處理中" };
	private static final String AUTH_FAILED = "驗證失敗";

	private static StubServer sStub;
	private static final Map<String, Member> sMembers = new LinkedHashMap<String, Member>();
	private static final List<Order> sOrders = new ArrayList<Order>();
	/** The texts the server sent by SMS, each "login_id: text". */
	private static final List<String> sSms = new ArrayList<String>();
	private static final Random sRandom = new Random();
	private static int sOrderSeq;

	static void register(final StubServer stub) {
		sStub = stub;
		reset();
		stub.handle("/car", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = StubServer.parse(exchange.getRequestURI().getRawQuery());
				String reply = reply(params);
				if (reply == null) {
					StubServer.send(exchange, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
				} else {
					StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		// The portal's change-password page (setting portal.host), shown in the app's WebView.
		stub.handle("/portal/app/scr_app_001.aspx", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String result = "";
				if ("POST".equals(exchange.getRequestMethod())) {
					result = changePassword(StubServer.parse(new String(StubServer.readAll(exchange), StandardCharsets.UTF_8)));
				}
				String page = "<html><head><meta charset=\"utf-8\"><title>變更密碼</title></head><body>"
						+ (result.length() > 0 ? "<p>" + result + "</p>" : "")
						+ "<form method=\"post\">帳號（身分證字號）<input name=\"login_id\"/><br/>"
						+ "舊密碼<input type=\"password\" name=\"old_pwd\"/><br/>"
						+ "新密碼<input type=\"password\" name=\"new_pwd\"/><br/>"
						+ "<input type=\"submit\" value=\"變更密碼\"/></form></body></html>";
				StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
		TrustPayGateway.register(stub);
	}

	/** The portal form: the old password sets a new one. */
	static synchronized String changePassword(Map<String, String> form) {
		Member member = sMembers.get(form.get("login_id"));
		if (member == null || !member.password.equals(form.get("old_pwd"))) {
			return "帳號或密碼錯誤";
		}
		if (empty(form.get("new_pwd"))) {
			return "請輸入新密碼";
		}
		member.password = form.get("new_pwd");
		return "密碼已變更";
	}

	/** Back to the seed data: members, their points and the orders. */
	public static synchronized void reset() {
		sMembers.clear();
		sOrders.clear();
		sSms.clear();
		sOrderSeq = 0;
		for (int n = 1; prop("car.member." + n + ".login_id") != null; n++) {
			String key = "car.member." + n + ".";
			Member member = new Member();
			member.loginId = prop(key + "login_id");
			member.password = prop(key + "login_pwd");
			member.memberId = prop(key + "member_id");
			member.name = prop(key + "name");
			member.mobile = prop(key + "mobile");
			member.email = prop(key + "email");
			member.points = Integer.parseInt(prop(key + "points"));
			member.verified = "Y".equals(prop(key + "verified"));
			sMembers.put(member.loginId, member);
		}
		for (int n = 1; prop("car.order." + n + ".id") != null; n++) {
			String key = "car.order." + n + ".";
			Order order = new Order();
			order.id = prop(key + "id");
			order.member = prop(key + "member");
			order.product = prop(key + "product");
			order.model = prop(key + "model");
			order.location = prop(key + "location");
			order.returnLocation = order.location;
			order.pickup = dayFromToday(Integer.parseInt(prop(key + "pickup_days")), prop(key + "pickup_time"));
			order.ret = dayFromToday(Integer.parseInt(prop(key + "return_days")), prop(key + "return_time"));
			order.devices = prop(key + "devices");
			order.usedPoint = Integer.parseInt(prop(key + "used_point"));
			order.price = rate(order.product, order.model) * days(order.pickup, order.ret)
					- order.usedPoint * Integer.parseInt(prop("car.point_discount"));
			order.state = prop(key + "state");
			sOrders.add(order);
		}
		TrustPayGateway.reset();
	}

	/** Changes a seed record for a test (a fleet, the window); null removes it. */
	public static synchronized void setData(String name, String value) {
		if (value == null) {
			sStub.data.remove(name);
		} else {
			sStub.data.setProperty(name, value);
		}
	}

	public static synchronized Member member(String loginId) {
		return sMembers.get(loginId);
	}

	public static synchronized List<Order> orders() {
		return new ArrayList<Order>(sOrders);
	}

	public static synchronized List<String> sms() {
		return new ArrayList<String>(sSms);
	}

	/** The text the app shows for an order's state. */
	public static String stateText(String state) {
		for (int i = 0; i < STATE_TEXT.length; i += 2) {
			if (STATE_TEXT[i].equals(state)) {
				return STATE_TEXT[i + 1];
			}
		}
		return state;
	}

	static synchronized String reply(Map<String, String> p) {
		String order = p.get("order");
		if (order == null) {
			return null;
		}
		if (!order.equals("0") && !StubServer.validKey(p.get("auth_id"), System.getProperty("module.secret", ""))) {
			return doc(StubServer.el("message", AUTH_FAILED));
		}
		switch (Integer.parseInt(order)) {
		case 0:
			return doc(StubServer.el("time", Long.toString(System.currentTimeMillis() / 1000)));
		case 1:
			return login(p);
		case 2:
			return products(p);
		case 3:
			return list(p.get("product_id"), "locations", "location", "car.location.");
		case 4:
			return list(p.get("product_id"), "models", "carmodel", "car.model.");
		case 5:
			return rentTime();
		case 6:
			return total(p);
		case 7:
			return stock(p);
		case 8:
			return point(p);
		case 10:
			return doc(StubServer.el("point_discount", prop("car.point_discount")));
		case 11:
			return addOrder(p, true);
		case 12:
			return payResult(p);
		case 13:
			return orderList(p);
		case 14:
			return cancel(p);
		case 15:
			return doc(StubServer.el("member_rule", prop("car.member_rule")));
		case 16:
			return signIn(p);
		case 17:
			return addOrder(p, false);
		case 18:
			return sendPassword(p);
		case 19:
			return devices();
		case 20:
			return resendCode(p);
		case 21:
			return confirmCode(p);
		default:
			return null;
		}
	}

	private static String login(Map<String, String> p) {
		Member member = sMembers.get(p.get("login_id"));
		if (member == null || !member.password.equals(p.get("login_pwd"))) {
			return no("login_status", "帳號或密碼錯誤");
		}
		if (!member.verified) {
			return no("login_status", "帳號尚未完成簡訊驗證");
		}
		return doc(StubServer.el("login_status", "Y") + StubServer.el("member_id", member.memberId));
	}

	/** The member whose login_id and login_pwd the request carries, or null. */
	private static Member owner(Map<String, String> p) {
		Member member = sMembers.get(p.get("login_id"));
		return member != null && member.verified && member.password.equals(p.get("login_pwd")) ? member : null;
	}

	private static String point(Map<String, String> p) {
		Member member = owner(p);
		if (member == null) {
			return doc(StubServer.el("message", "帳號或密碼錯誤"));
		}
		return doc(StubServer.el("point", Integer.toString(member.points)));
	}

	/** Plans: a guest (member=2) gets the ones not kept for members. */
	private static String products(Map<String, String> p) {
		StringBuilder body = new StringBuilder();
		for (int n = 1; prop("car.product." + n + ".id") != null; n++) {
			String key = "car.product." + n + ".";
			if ("1".equals(p.get("member")) || !"Y".equals(prop(key + "member_only"))) {
				body.append("<product>").append(StubServer.el("product_id", prop(key + "id")))
						.append(StubServer.el("product_name", prop(key + "name"))).append("</product>");
			}
		}
		return doc(body.toString());
	}

	/** A plan's locations or car models, as id and name pairs. */
	private static String list(String productId, String field, String tag, String names) {
		StringBuilder body = new StringBuilder();
		for (String id : productList(productId, field)) {
			body.append("<" + tag + ">").append(StubServer.el(tag + "_id", id))
					.append(StubServer.el(tag + "_name", prop(names + id))).append("</" + tag + ">");
		}
		return doc(body.toString());
	}

	private static String rentTime() {
		StringBuilder body = new StringBuilder();
		int start = Integer.parseInt(prop("car.window.start"));
		String first = sStub.data.getProperty("car.window.first_date", dateText(dayFromToday(start, "00:00")));
		String last = sStub.data.getProperty("car.window.last_date",
				dateText(dayFromToday(start + Integer.parseInt(prop("car.window.days")), "00:00")));
		body.append(StubServer.el("start_date", first));
		body.append(StubServer.el("end_date", last));
		for (String hour : prop("car.hours").split(",")) {
			body.append(StubServer.el("wk_hours", hour));
		}
		return doc(body.toString());
	}

	private static String devices() {
		StringBuilder body = new StringBuilder();
		for (int n = 1; prop("car.device." + n + ".id") != null; n++) {
			body.append("<devices>").append(StubServer.el("id", prop("car.device." + n + ".id")))
					.append(StubServer.el("nme", prop("car.device." + n + ".name"))).append("</devices>");
		}
		return doc(body.toString());
	}

	private static String total(Map<String, String> p) {
		String problem = checkRental(p, true);
		if (problem != null) {
			return doc(StubServer.el("message", problem));
		}
		return doc(StubServer.el("price", Integer.toString(price(p))));
	}

	private static String stock(Map<String, String> p) {
		String problem = checkRental(p, false);
		if (problem == null && free(p.get("location_id"), p.get("carmodel_id"), pickup(p), returned(p)) <= 0) {
			problem = "此時段該車型已無空車，請選擇其他時段或車型";
		}
		if (problem != null) {
			return doc(StubServer.el("car_stock", "N") + StubServer.el("message", problem));
		}
		return doc(StubServer.el("car_stock", "Y"));
	}

	/** Member order (11, unpaid until the card is charged) or guest reservation (17). */
	private static String addOrder(Map<String, String> p, boolean byMember) {
		Member member = null;
		int used = 0;
		if (byMember) {
			member = owner(p);
			if (member == null) {
				return no("order_status", "帳號或密碼錯誤");
			}
		} else if (empty(p.get("name")) || empty(p.get("phone_no")) || empty(p.get("email"))) {
			return no("order_status", "請填寫姓名、電話與 Email");
		}
		String location = byMember ? p.get("location_id") : p.get("pickup_location_id");
		Map<String, String> rental = new LinkedHashMap<String, String>(p);
		rental.put("location_id", location);
		String problem = checkRental(rental, true);
		if (problem == null && !byMember && !productList(p.get("product_id"), "locations").contains(p.get("return_location_id"))) {
			problem = "請選擇還車地點";
		}
		if (problem == null && !devicesKnown(p.get("attachment"))) {
			problem = "配件資料有誤";
		}
		if (problem == null && byMember) {
			String text = p.get("used_point") == null ? "" : p.get("used_point");
			if (!text.matches("\\d*")) {
				problem = "紅利點數有誤";
			} else {
				used = text.length() == 0 ? 0 : Integer.parseInt(text);
				if (used > member.points) {
					problem = "紅利點數不足";
				} else if (used > Integer.parseInt(prop("car.max_points"))) {
					problem = "每筆訂單最多折抵 " + prop("car.max_points") + " 點";
				}
			}
		}
		if (problem == null && free(location, p.get("carmodel_id"), pickup(rental), returned(rental)) <= 0) {
			problem = "此時段該車型已無空車，請選擇其他時段或車型";
		}
		if (problem != null) {
			return no("order_status", problem);
		}
		Order order = new Order();
		order.id = "C" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", ++sOrderSeq);
		order.product = p.get("product_id");
		order.model = p.get("carmodel_id");
		order.location = location;
		order.returnLocation = byMember ? location : p.get("return_location_id");
		order.pickup = pickup(rental);
		order.ret = returned(rental);
		order.devices = p.get("attachment") == null ? "" : p.get("attachment");
		order.usedPoint = used;
		order.price = Math.max(0, price(rental) - used * Integer.parseInt(prop("car.point_discount")));
		if (byMember) {
			order.member = member.loginId;
			order.state = "pending";
		} else {
			order.guestName = p.get("name");
			order.guestPhone = p.get("phone_no");
			order.guestEmail = p.get("email");
			order.state = "reserved";
		}
		sOrders.add(order);
		return doc(StubServer.el("order_status", "Y") + StubServer.el("order_id", order.id)
				+ StubServer.el("order_price", Integer.toString(order.price)));
	}

	/** What the card dialog ended with: 00 pays the order and spends its points, else it is void. */
	private static String payResult(Map<String, String> p) {
		Order order = order(p.get("order_id"));
		if (order == null || order.member == null) {
			return no("order_status", "查無此訂單");
		}
		if (!order.state.equals("pending")) {
			return no("order_status", "此訂單已完成付款程序");
		}
		Member member = sMembers.get(order.member);
		if ("00".equals(p.get("retcode")) && member.points >= order.usedPoint) {
			member.points -= order.usedPoint;
			order.state = "paid";
		} else {
			order.state = "failed";
		}
		return doc(StubServer.el("order_status", "Y"));
	}

	private static String orderList(Map<String, String> p) {
		Member member = owner(p);
		if (member == null) {
			return doc(StubServer.el("message", "帳號或密碼錯誤"));
		}
		StringBuilder body = new StringBuilder();
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		for (Order order : sOrders) {
			if (member.loginId.equals(order.member)) {
				body.append("<order>").append(StubServer.el("order_id", order.id))
						.append(StubServer.el("product_name", productName(order.product)))
						.append(StubServer.el("carmodel_name", prop("car.model." + order.model)))
						.append(StubServer.el("pickup_time", time.format(order.pickup)))
						.append(StubServer.el("return_time", time.format(order.ret)))
						.append(StubServer.el("get_location", prop("car.location." + order.location)))
						.append(StubServer.el("return_location", prop("car.location." + order.returnLocation)))
						.append(StubServer.el("price", Integer.toString(order.price)))
						.append(StubServer.el("order_status", stateText(order.state)))
						.append(StubServer.el("order_desc", deviceNames(order.devices)))
						.append(StubServer.el("order_cancel", cancellable(order) ? "Y" : "N")).append("</order>");
			}
		}
		return doc(body.toString());
	}

	/** A paid order, cancelled at least car.cancel_days before pick-up: refunded, points back. */
	private static String cancel(Map<String, String> p) {
		Member member = owner(p);
		Order order = order(p.get("order_id"));
		if (member == null || order == null || !member.loginId.equals(order.member)) {
			return no("cancel_status", "查無此訂單");
		}
		if (!cancellable(order)) {
			return no("cancel_status", "取車日前 " + prop("car.cancel_days") + " 日內請洽站所辦理取消");
		}
		order.state = "cancelled";
		member.points += order.usedPoint;
		return doc(StubServer.el("cancel_status", "Y"));
	}

	private static String signIn(Map<String, String> p) {
		String id = p.get("login_id");
		if (id == null || !id.matches("[A-Za-z][0-9]{9}")) {
			return no("join_status", "請輸入正確格式之身分證字號");
		}
		if (empty(p.get("login_pwd")) || empty(p.get("member_name")) || empty(p.get("mobile_no")) || empty(p.get("email"))) {
			return no("join_status", "請填寫完整資料");
		}
		if (sMembers.containsKey(id)) {
			return no("join_status", "此身分證字號已註冊");
		}
		Member member = new Member();
		member.loginId = id;
		member.password = p.get("login_pwd");
		member.name = p.get("member_name");
		member.mobile = p.get("mobile_no");
		member.email = p.get("email");
		member.memberId = String.format("M%04d", sMembers.size() + 1);
		sMembers.put(id, member);
		sendCode(member);
		return doc(StubServer.el("join_status", "Y"));
	}

	private static String resendCode(Map<String, String> p) {
		Member member = sMembers.get(p.get("login_id"));
		if (member == null) {
			return no("status", "查無此帳號");
		}
		if (member.verified) {
			return no("status", "此帳號已完成驗證");
		}
		sendCode(member);
		return doc(StubServer.el("status", "Y"));
	}

	private static String confirmCode(Map<String, String> p) {
		Member member = sMembers.get(p.get("login_id"));
		if (member == null || member.verified || !member.checkCode.equals(p.get("check_code"))) {
			return no("status", "驗證碼錯誤");
		}
		member.verified = true;
		member.checkCode = null;
		return doc(StubServer.el("status", "Y"));
	}

	private static String sendPassword(Map<String, String> p) {
		Member member = sMembers.get(p.get("login_id"));
		if (member == null) {
			return no("status", "查無此帳號");
		}
		sSms.add(member.loginId + ": 您的密碼為 " + member.password);
		return doc(StubServer.el("status", "Y"));
	}

	private static void sendCode(Member member) {
		member.checkCode = String.format("%06d", sRandom.nextInt(1000000));
		sSms.add(member.loginId + ": 您的驗證碼為 " + member.checkCode);
	}

	/** What is wrong with a rental's plan, model, location and times, or null. */
	private static String checkRental(Map<String, String> p, boolean withProduct) {
		if (pickup(p) == null || returned(p) == null) {
			return "取還車時間有誤";
		}
		List<String> hours = Arrays.asList(prop("car.hours").split(","));
		if (!hours.contains(p.get("pickup_time")) || !hours.contains(p.get("return_time"))
				|| !returned(p).after(pickup(p))) {
			return "取還車時間有誤";
		}
		if (pickup(p).before(new Date())) {
			return "取車時間已過";
		}
		if (withProduct && (!productList(p.get("product_id"), "models").contains(p.get("carmodel_id"))
				|| !productList(p.get("product_id"), "locations").contains(p.get("location_id")))) {
			return "此方案無此車型或門店";
		}
		if (prop("car.fleet." + p.get("location_id") + "." + p.get("carmodel_id")) == null) {
			return "此門店無此車型";
		}
		return null;
	}

	/** Cars of the model at the location not booked in the time; a void order books nothing. */
	private static int free(String location, String model, Date pickup, Date ret) {
		String fleet = prop("car.fleet." + location + "." + model);
		int free = fleet == null ? 0 : Integer.parseInt(fleet);
		for (Order order : sOrders) {
			boolean active = !order.state.equals("failed") && !order.state.equals("cancelled");
			if (active && order.location.equals(location) && order.model.equals(model)
					&& order.pickup.before(ret) && pickup.before(order.ret)) {
				free--;
			}
		}
		return free;
	}

	private static int price(Map<String, String> p) {
		return rate(p.get("product_id"), p.get("carmodel_id")) * days(pickup(p), returned(p));
	}

	private static int rate(String product, String model) {
		return Integer.parseInt(prop("car.rate." + product + "." + model));
	}

	/** Started days between the two times. */
	private static int days(Date pickup, Date ret) {
		long minutes = (ret.getTime() - pickup.getTime()) / 60000;
		return (int) Math.max(1, (minutes + 24 * 60 - 1) / (24 * 60));
	}

	private static boolean cancellable(Order order) {
		return order.state.equals("paid")
				&& !order.pickup.before(dayFromToday(Integer.parseInt(prop("car.cancel_days")), "00:00"));
	}

	private static Date pickup(Map<String, String> p) {
		return time(p.get("pickup_date"), p.get("pickup_time"));
	}

	private static Date returned(Map<String, String> p) {
		return time(p.get("return_date"), p.get("return_time"));
	}

	private static Date time(String date, String hour) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		format.setLenient(false);
		try {
			return date == null || hour == null ? null : format.parse(date + " " + hour);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date dayFromToday(int days, String hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return time(dateText(cal.getTime()), hour);
	}

	private static String dateText(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	private static List<String> productList(String productId, String field) {
		for (int n = 1; prop("car.product." + n + ".id") != null; n++) {
			if (prop("car.product." + n + ".id").equals(productId)) {
				return Arrays.asList(prop("car.product." + n + "." + field).split(","));
			}
		}
		return new ArrayList<String>();
	}

	private static String productName(String productId) {
		for (int n = 1; prop("car.product." + n + ".id") != null; n++) {
			if (prop("car.product." + n + ".id").equals(productId)) {
				return prop("car.product." + n + ".name");
			}
		}
		return "";
	}

	private static boolean devicesKnown(String ids) {
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			if (id.length() > 0 && deviceName(id) == null) {
				return false;
			}
		}
		return true;
	}

	private static String deviceName(String id) {
		for (int n = 1; prop("car.device." + n + ".id") != null; n++) {
			if (prop("car.device." + n + ".id").equals(id)) {
				return prop("car.device." + n + ".name");
			}
		}
		return null;
	}

	/** The accessories' names, or 無 for none. */
	private static String deviceNames(String ids) {
		StringBuilder names = new StringBuilder();
		for (String id : ids.split(",")) {
			if (id.length() > 0) {
				names.append(names.length() > 0 ? "、" : "").append(deviceName(id));
			}
		}
		return names.length() > 0 ? names.toString() : "無";
	}

	private static Order order(String id) {
		for (Order order : sOrders) {
			if (order.id.equals(id)) {
				return order;
			}
		}
		return null;
	}

	private static boolean empty(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static String prop(String name) {
		return sStub.data.getProperty(name);
	}

	/** A refusal: the status N and the message the app shows. */
	private static String no(String status, String message) {
		return doc(StubServer.el(status, "N") + StubServer.el("message", message));
	}

	private static String doc(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + body + "</root>";
	}
}
