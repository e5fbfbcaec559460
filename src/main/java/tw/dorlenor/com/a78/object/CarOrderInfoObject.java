/*
 * An order summary with product, car model, pickup and return times and places, price and status
 * texts, filled by setData from XML elements matched to field names through reflection. All eleven
 * fields start null and receive trimmed text when matched.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarOrderInfoObject {

	public String order_id;
	public String product_name;
	public String carmodel_name;
	public String pickup_time;
	public String return_time;
	public String get_location;
	public String return_location;
	public String price;
	public String order_status;
	public String order_desc; //訂單扼要說明
	public String order_cancel; //訂單狀況
	
		
	
	/**
	 * Each field scans the full node list, so with eleven fields and a list of twenty nodes this
	 * makes 220 name comparisons.
	 */
	public void setData(NodeList element) {	
		Field[] fields = CarOrderInfoObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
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
								value = value_content.trim(); //remove \n and \t

							} else if(element.item(i).getFirstChild() != null){							
									value = element
											.item(i).getFirstChild()
											.getNodeValue().trim();							
							}
							
							field.set(this, value);

						}
					}
				}
			} catch (IllegalArgumentException e) {
				// Catching inside the field loop abandons only the field whose assignment failed;
				// the other fields are still processed.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
	
		
		
	}
	
	
	
}
