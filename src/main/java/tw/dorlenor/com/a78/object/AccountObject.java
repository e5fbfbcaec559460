package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The app's layout and configuration from get_account. Every field starts as "", so a field whose
 * element is absent stays "" rather than null.
 */
public class AccountObject {
	public String laid = "";
	public String pid = "";
	public String android_version = "";
	public String android_official_url = "";
	public String stop = "";
	public String stop_message = "";
	public String app_sign_request = "";
	public String app_sign_interface = "";
	public String app_sign_remark = "";
	public String ad_google_switch = "";
	public String inside = "";
	public String app_shocpar3_lock = "";

	public void setAccountData(NodeList params) {
		Field[] fieldArr = AccountObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				for (int i = 0; i < params.getLength(); i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()
							&& params.item(i).getNodeName().equals(field.getName())) {
						String value = "";
						if (Build.VERSION.SDK_INT <= 10) {
							for (int j = 0; j < params.item(i).getChildNodes().getLength(); j++) {
								value += params.item(i).getChildNodes().item(j).getNodeValue();
							}
						} else if (params.item(i).getFirstChild() != null) {
							value = params.item(i).getFirstChild().getNodeValue();
						}
						field.set(this, value);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
