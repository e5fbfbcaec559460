/*
 * A payment-method entry whose four string fields, all null until matched, are filled by setData
 * from XML element names through reflection.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchPayMathodObject {
	public String cpm_id;
	public String title;
	public String is_cash;
	public String cpmc_id;
	
	/**
	 * For a node list of <cpm_id>3</cpm_id><title>Cash</title>, cpm_id becomes "3" and title
	 * "Cash", while is_cash and cpmc_id stay null.
	 */
	public void setData(NodeList element) {	
		Field[] fields = BranchPayMathodObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							// API level 10 or lower concatenates every child's value; later levels
							// read just the first child and leave "" for an element with none.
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
