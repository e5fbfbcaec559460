/*
 * Holds one list entry read from XML. setHouseData walks every public field and, for each, scans
 * the child elements for a tag with the same name, storing its text as a String. Coordinates,
 * phone numbers and intro texts are all kept as raw strings, and no parsing happens here.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseObject {
	public String ho_id;
	public String page;
	public String range;
	public String ho_name;
	public String start;
	public String icon;
	public String ho_address;
	public String lng;
	public String lat;
	public String ho_tel;
	public String ho_phone;
	public String hm_show_map_type;
	public String intro1;
	public String intro2;
	
    public void setHouseData(NodeList params){
		Field[] fieldArr = HouseObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					// Only element nodes are compared, so whitespace text between tags is skipped.
					// The tag match is case-sensitive: <ho_name> fills ho_name, but <HO_NAME> does
					// not.
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							
							value = "";
							if (Build.VERSION.SDK_INT<=10) {
								String value_content = new String();
		        				 for (int j=0;j<params.item(i).getChildNodes().getLength();j++) {
		        					 value_content += params.item(i).getChildNodes().item(j).getNodeValue();
		    					 }
		        				 value = value_content;
							}else{
								if (params.item(i).getFirstChild()!=null) {
									value = params.item(i).getFirstChild().getNodeValue();
								}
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
