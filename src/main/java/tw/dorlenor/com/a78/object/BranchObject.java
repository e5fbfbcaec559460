/*
 * Fills a record of public string fields from a list of XML DOM nodes by matching each element
 * node's tag name to a field name through reflection. setBranchData receives the child nodes of
 * one record element; any field whose tag is absent keeps its empty-string default.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchObject {

	public String apid = "";
	public String moid = "";
	public String cid = "";
	public String cps_id = "";
	public String title = "";
	public String address = "";
	public String lat = "";
	public String lng = "";
	public String smcoid = "";
	public String smsid = "";
	public String smcid = "";
	public String smaid = "";
	
	/**
	 * For each public field the whole node list is scanned, so with a repeated tag the last
	 * matching element's text is the one kept.
	 */
	public void setBranchData(NodeList element) {	
		Field[] fields = BranchObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							// On API level 10 or lower every child node's value is concatenated,
							// so text split over several nodes is joined; newer levels read only
							// the first child, and an element with no children leaves value as "".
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
