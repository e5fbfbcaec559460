/*
 * One ordered item line with spec, price, shipping and store-note values, filled from XML element
 * names through reflection in setData. Fields without an initializer stay null when their element
 * is missing, while the later ones default to empty strings. specList holds BrachOrderSpecObject
 * entries that setData does not populate.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchOrderObject {

	public String cps_id;
	public String title;
	public String sg_id;
	public String sg_name;
	public String sg_count; //原始的規格數量
	public String sg_price;
	public String wmid;//店家編號
	public String cid;
	public String price;//售價
	public String oc_id;//訂單商品編號
	public String user_count;
	public String sg_total;//該商品之交易金額
	public String sg_shipping;//購物車運費
	public String order_remarks = "";//店家備註
	public String cstm_name = "";
	public String cstm_time = "";
	public String cstm_memo = "";
	public String cpgs = "";
	public String cstm_id = "";
	/**
	 * A node named specList would fail at field.set with IllegalArgumentException, which is
	 * logged, and scanning moves on to the next field.
	 */
	public List<BrachOrderSpecObject> specList = new ArrayList<BrachOrderSpecObject>();
	
	public void setData(NodeList element) {	
		Field[] fields = BranchOrderObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							// Values are kept untrimmed here, so any whitespace and line breaks
							// inside the tag stay in the field.
							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								for (int j = 0; j < element
										.item(i).getChildNodes()
										.getLength(); j++) {

									String temp;
									temp = element
											.item(i).getChildNodes()
											.item(j).getNodeValue();
									value_content = value_content + temp;
								}
								value = value_content;

							} else if(element.item(i).getFirstChild() != null){							
									value = element
											.item(i).getFirstChild()
											.getNodeValue();							
							}
							
							field.set(this, value);

						}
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
