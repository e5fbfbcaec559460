package stub;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's API host (tw.dorlenor.com.a78 tool.Utility.getAPIHost) and its verify host: the calls of
 * the start and the main menu, answered from the app records in stubs/data/app.properties.
 */
public class AppApi {

	/** The types of module whose get_module_content this class answers: link, fan page, video, phone, share. */
	private static final String[] CONTENT_TYPES = { "5", "9", "10", "13", "18" };

	/** Device ids handed out, by aid and imei. */
	public static final Map<String, String> wmids = new HashMap<String, String>();
	/** What the app last told the server: push ids by aid, member data by wmid, activated apps. */
	public static final Map<String, String> pushIds = new HashMap<String, String>();
	public static final Map<String, Map<String, String>> members = new HashMap<String, Map<String, String>>();
	public static final Map<String, Boolean> activated = new HashMap<String, Boolean>();

	private static final String[] MODULE_FIELDS = { "title", "moid", "apid", "icon", "cid",
			"shopcar3_show_store", "shopcar3_cps_id", "shopcar3_tickets_switch" };

	static void register(final StubServer stub) {
		// The main menu's modules, in their stored order.
		stub.on("/api", "get_client_module_list", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				String prefix = "app." + params.get("aid") + ".module.";
				for (int n = 1; stub.data.getProperty(prefix + n + ".moid") != null; n++) {
					body.append("<list>");
					for (String field : MODULE_FIELDS) {
						String value = stub.data.getProperty(prefix + n + "." + field, "");
						body.append(StubServer.el(field, field.equals("icon") ? stub.url(value) : value));
					}
					body.append("</list>");
				}
				return StubServer.message(body.toString());
			}
		});
		stub.on("/api", "get_time", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return StubServer.message("<get_time>" + StubServer.el("time", "" + System.currentTimeMillis() / 1000) + "</get_time>");
			}
		});
		stub.on("/api", "get_account", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				String prefix = "app." + params.get("aid") + ".account.";
				for (String name : stub.data.stringPropertyNames()) {
					if (name.startsWith(prefix)) {
						String field = name.substring(prefix.length());
						String value = stub.data.getProperty(name);
						body.append(StubServer.el(field, field.equals("inside") ? stub.url(value) : value));
					}
				}
				return StubServer.message("<get_account>" + body + "</get_account>");
			}
		});
		// One wmid per device of an app: the same imei gets the same id again.
		stub.on("/api", "get_wmid_info", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String key = params.get("aid") + "/" + params.get("imei");
				if (!wmids.containsKey(key)) {
					wmids.put(key, "" + (Integer.parseInt(stub.data.getProperty("app.wmid.first")) + wmids.size()));
				}
				return StubServer.message("<get_wmid_info>" + StubServer.el("wmid", wmids.get(key)) + "</get_wmid_info>");
			}
		});
		stub.on("/api", "update_gcm_id", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				pushIds.put(params.get("aid"), params.get("reg_id"));
				return StubServer.message(StubServer.el("code", "1"));
			}
		});
		stub.on("/api", "update_fb_info", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				members.put(params.get("wmid"), new HashMap<String, String>(params));
				return StubServer.message(StubServer.el("code", "1"));
			}
		});
		stub.on("/api", "get_background", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				return StubServer.message(StubServer.el("file", stub.url(stub.data.getProperty("app." + params.get("aid") + ".background"))));
			}
		});
		stub.on("/api", "get_module_content", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				if (!java.util.Arrays.asList(CONTENT_TYPES).contains(params.get("moid"))) {
					return null;
				}
				StringBuilder body = new StringBuilder();
				String prefix = "app." + params.get("aid") + ".content." + params.get("apid") + ".";
				for (String name : stub.data.stringPropertyNames()) {
					if (name.startsWith(prefix)) {
						String field = name.substring(prefix.length());
						String value = stub.data.getProperty(name);
						body.append(StubServer.el(field, field.endsWith("link") ? stub.url(value) : value));
					}
				}
				return StubServer.message(body.toString());
			}
		});
		stub.on("/api", "get_shopcar_switch", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String prefix = "app." + params.get("aid") + ".switch." + params.get("apid") + ".";
				return StubServer.message(StubServer.el("name", stub.data.getProperty(prefix + "name", ""))
						+ StubServer.el("switch", stub.data.getProperty(prefix + "switch", "0")));
			}
		});
		// A push message the server sent: what it is about (a question's answer or an order).
		stub.on("/api", "get_content_send_push_message", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				StringBuilder body = new StringBuilder();
				String prefix = "app." + params.get("aid") + ".push." + params.get("cspm_id") + ".";
				for (String name : stub.data.stringPropertyNames()) {
					if (name.startsWith(prefix)) {
						body.append(StubServer.el(name.substring(prefix.length()), stub.data.getProperty(name)));
					}
				}
				return StubServer.message(body.length() == 0 ? "" : "<get_content_send_push_message>" + body + "</get_content_send_push_message>");
			}
		});
		// The verify host: an app that needs a code answers vertify 1 until the right code is sent.
		stub.on("/verify", "get_verify_data", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String aid = params.get("aid");
				boolean needed = "1".equals(stub.data.getProperty("app." + aid + ".verify.required")) && !activated.containsKey(aid);
				return StubServer.message(StubServer.el("vertify", needed ? "1" : "0"));
			}
		});
		stub.on("/verify", "check_verify_code", new StubServer.Order() {
			public String reply(Map<String, String> params) {
				String aid = params.get("aid");
				if (stub.data.getProperty("app." + aid + ".verify.code", "").equals(params.get("code"))) {
					activated.put(aid, true);
					return StubServer.message(StubServer.el("code", "1") + StubServer.el("message", "認證成功"));
				}
				return StubServer.message(StubServer.el("code", "0") + StubServer.el("message", "認證碼錯誤"));
			}
		});
	}
}
