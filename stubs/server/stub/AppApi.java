package stub;

import java.util.Map;

/**
 * The app's API host (tw.dorlenor.com.a78 tool.Utility.getAPIHost): the calls of the start and the
 * main menu, answered from the app records in stubs/data/app.properties.
 */
class AppApi {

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
	}
}
