package tw.dorlenor.com.a78.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One goods of a branch; each public String field is filled from the XML child element with the
 * same name (count is the stock).
 */
public class BranchGoodsObject {

	public String moid = "";
	public String apid = "";
	public String cid = "";
	public String cps_id = "";
	public String sg_id = "";
	public String icon = "";
	public String title = "";
	public String price = "";
	public String old_price = "";
	public String count = "";
	public String intro = "";
	public String status = "";
	public String order_remarks = "";

	public void setGoodsData(NodeList element) {
		Field[] fields = BranchGoodsObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()
							&& element.item(i).getNodeName().equals(field.getName())) {
						String value = "";
						if (element.item(i).getFirstChild() != null) {
							value = element.item(i).getFirstChild().getNodeValue();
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
