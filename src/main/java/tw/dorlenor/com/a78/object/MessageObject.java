/*
 * Holds one message read from XML. setMessageData URL-decodes each matching element's text as
 * UTF-8 before storing it in the String field of the same name. type is an int, so a matching tag
 * for it throws IllegalArgumentException, which is printed and skipped.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageObject {

	public String moid;
	public String apid;
	public String cid;
	public String ct_id;
	public String user_name;
	public String user_pic;
	public String answer;
	public String user_time;
	public String ct_count;
	public int type;
	
    public void setMessageData(NodeList params){
		Field[] fieldArr = MessageObject.class.getFields();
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
		        				 // URLDecoder turns %XX escapes into UTF-8 characters and + into a
		        				 // space, so "a%20b+c" becomes "a b c". A malformed escape such as
		        				 // "%G1" throws IllegalArgumentException, caught below, and the
		        				 // field keeps its earlier value.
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
