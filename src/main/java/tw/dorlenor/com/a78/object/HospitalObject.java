/*
 * A record of title, address, tel, list, hcid, cid and openhour strings that setHospitalData fills
 * by reflection from XML elements with the same tag names.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalObject {

	public String title;
	public String address;
	public String tel;
	public String list;

	public String hcid;
	public String cid;
	public String openhour;
	
	/**
	 * All seven public fields are null until matched; an element such as <tel></tel> yields ""
	 * instead, because value starts empty and no child text replaces it.
	 */
	public void setHospitalData(NodeList element) {	
		Field[] fields = HospitalObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							// API level 10 or lower joins all child values so text split over
							// several nodes arrives whole; newer levels keep only the first child.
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
