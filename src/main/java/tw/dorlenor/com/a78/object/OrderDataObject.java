/*
 * Holds the contact details of an order read from XML. setData URL-decodes each matching element's
 * text as UTF-8 into the field of the same name. The fields start empty, so a missing tag leaves
 * "".
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderDataObject {

	public String name = "";
	public String tel = "";
	public String email = "";
	public String address = "";
	public String memo = "";
	
    public void setData(NodeList params){
		Field[] fieldArr = OrderDataObject.class.getFields();
		// copy each child element's URL-decoded text into the public field of the same name
		for (Field field : fieldArr) {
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
		        				 // If decoding fails, for example on "%2",
		        				 // IllegalArgumentException is caught outside the inner loop. That
		        				 // field keeps its old value and the next field is tried.
		        				 value = URLDecoder.decode(value_content, "utf-8");
							}else{
								if (params.item(i).getFirstChild()!=null) {
									value = URLDecoder.decode(params.item(i).getFirstChild().getNodeValue(), "utf-8");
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
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
