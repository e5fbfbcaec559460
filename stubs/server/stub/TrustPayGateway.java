package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the TrustPay card gateway (com.syrorex.android.trustpay.TrustPay, setting
 * trustpay.gateway), a billing service: it declines every card unless a test's own call has set
 * the outcome of the next payment with setOutcome. Form posts in, "k=v&k=v" replies out; with
 * 3-D Secure the card is first sent to a verification page (acs) whose PaRes and MD the app posts
 * back. The payments it answered are kept for the tests.
 */
public class TrustPayGateway {

	/** A card payment the gateway answered. */
	public static class Payment {
		public String orderNo, amount, card, expiry, retCode, paReq, md;
		public boolean threeD;
	}

	/** The code of a declined card; the app's own codes are 04 (network) and 05 (closed). */
	public static final String DECLINED = "51";

	private static String sNextRetCode;
	private static boolean sNextThreeD;
	private static boolean sNextErrorPage;
	private static final List<Payment> sPayments = new ArrayList<Payment>();

	static void register(final StubServer stub) {
		stub.handle("/trustpay", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = StubServer.parse(new String(StubServer.readAll(exchange), StandardCharsets.ISO_8859_1));
				String path = exchange.getRequestURI().getPath();
				String reply;
				String type = "text/plain; charset=utf-8";
				if (path.endsWith("/TRUSTPAY/VerifyreqAPP")) {
					reply = verifyRequest(stub, form);
				} else if (path.endsWith("/TRUSTPAY/VerifyPAResAPP")) {
					reply = verifyPaRes(form);
				} else if (path.endsWith("/acs")) {
					reply = acsPage(form);
					type = "text/html; charset=utf-8";
				} else if (path.endsWith("/term")) {
					reply = "<html><body></body></html>";
					type = "text/html; charset=utf-8";
				} else {
					reply = null;
				}
				if (reply == null) {
					StubServer.send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				} else {
					StubServer.send(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
				}
			}
		});
	}

	/** The next payment ends with retCode (00 approves), through 3-D Secure when threeD. */
	public static synchronized void setOutcome(String retCode, boolean threeD) {
		sNextRetCode = retCode;
		sNextThreeD = threeD;
	}

	/** The next card request is answered by an error page, which holds no resultCode. */
	public static synchronized void answerNextWithAnErrorPage() {
		sNextErrorPage = true;
	}

	public static synchronized List<Payment> payments() {
		return new ArrayList<Payment>(sPayments);
	}

	static synchronized void reset() {
		sNextRetCode = null;
		sNextThreeD = false;
		sNextErrorPage = false;
		sPayments.clear();
	}

	/** Step 1: the card. Answers at once (resultCode 01) or sends the card to 3-D Secure (00). */
	private static synchronized String verifyRequest(StubServer stub, Map<String, String> form) {
		if (sNextErrorPage) {
			sNextErrorPage = false;
			return "<html><body>Service Unavailable</body></html>";
		}
		Payment payment = new Payment();
		payment.orderNo = form.get("T02");
		payment.amount = form.get("T06");
		payment.card = form.get("T13");
		payment.expiry = form.get("T14");
		sPayments.add(payment);
		boolean valid = System.getProperty("trustpay.store", "").equals(form.get("T03")) && payment.orderNo != null
				&& payment.amount != null && payment.amount.matches("\\d{3,}") && "TWD".equals(form.get("T05"))
				&& payment.card != null && payment.card.matches("[345]\\d{15}") && notExpired(payment.expiry);
		if (!valid || sNextRetCode == null) {
			payment.retCode = DECLINED;
		} else if (!sNextThreeD) {
			payment.retCode = sNextRetCode;
		}
		if (payment.retCode != null) {
			sNextRetCode = null;
			return "resultCode=01&retCode=" + payment.retCode;
		}
		payment.threeD = true;
		payment.paReq = UUID.randomUUID().toString();
		payment.md = UUID.randomUUID().toString();
		return "resultCode=00&PaReq=" + enc(payment.paReq) + "&TermUrl=" + enc(stub.base() + "/trustpay/term")
				+ "&MD=" + enc(payment.md) + "&ACSURL=" + enc(stub.base() + "/trustpay/acs");
	}

	/** Step 2: the bank's page, a form that hands PaRes and MD on to TermUrl. */
	private static synchronized String acsPage(Map<String, String> form) {
		Payment payment = pending(form.get("MD"));
		if (payment == null || !payment.paReq.equals(form.get("PaReq"))) {
			return "<html><body>交易資料有誤</body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><form method=\"post\" action=\""
				+ form.get("TermUrl") + "\"><input type=\"hidden\" name=\"PaRes\" value=\"" + paRes(payment)
				+ "\"/><input type=\"hidden\" name=\"MD\" value=\"" + payment.md
				+ "\"/><input type=\"submit\" value=\"確認付款\"/></form></body></html>";
	}

	/** Step 3: the verified card; the outcome set for this payment, or declined. */
	private static synchronized String verifyPaRes(Map<String, String> form) {
		Payment payment = pending(form.get("MD"));
		if (payment == null) {
			return "retCode=" + DECLINED;
		}
		payment.retCode = paRes(payment).equals(form.get("PaRes")) && sNextRetCode != null ? sNextRetCode : DECLINED;
		sNextRetCode = null;
		return "retCode=" + payment.retCode;
	}

	private static Payment pending(String md) {
		for (Payment payment : sPayments) {
			if (payment.threeD && payment.retCode == null && payment.md.equals(md)) {
				return payment;
			}
		}
		return null;
	}

	private static String paRes(Payment payment) {
		return "PARES-" + payment.paReq;
	}

	/** yymm not before this month. */
	private static boolean notExpired(String yymm) {
		if (yymm == null || !yymm.matches("\\d{4}")) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int year = 2000 + Integer.parseInt(yymm.substring(0, 2));
		int month = Integer.parseInt(yymm.substring(2));
		return month >= 1 && month <= 12
				&& (year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1);
	}

	private static String enc(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
