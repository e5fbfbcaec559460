/*
 * Holds one map point read from XML. setMapContentData fills title, address, coordinates and
 * contact fields from the child elements of the same names, keeping every value as a String.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapObject {
	public String moid;
	public String title;
	public String lat;
	public String lng;
	public String address;
	public String memo;
	public String apid;
	public String cid;
	public String tel;
	public String icon;
	
    public void setMapContentData(NodeList params){
		Field[] fieldArr = MapObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			// The try sits inside the per-field loop, so an exception on one field is printed and
			// the remaining fields are still filled.
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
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
							
							
							// lat and lng are stored as raw text, so "25.03" stays a String, and
							// any numeric conversion happens outside this class.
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
