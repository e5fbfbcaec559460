/*
 * A record with title, price, old_price, intro, icon, count and several ids, filled by
 * setModuleContentData from XML element tags through reflection. Fields are null until matched and
 * keep the raw, untrimmed text.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommodityObject {

	public String cst_id;
	public String moid;
	public String apid;
	public String cid;
	public String title;
	public String price;
	public String old_price;
	public String intro;
	public String icon;
	public String count;
	public String sg_id;
	
	/**
	 * With <price>120</price><old_price>150</old_price> in the list, price becomes "120" and
	 * old_price "150" as strings; no numeric parsing happens here.
	 */
	public void setModuleContentData(NodeList element) {	
		Field[] fields = CommodityObject.class.getFields();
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
