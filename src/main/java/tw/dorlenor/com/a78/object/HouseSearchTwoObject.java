/*
 * Holds one option of a search condition read from XML. setHouseSearchData copies the texts of
 * child elements into the String fields of the same names. The selection flag is not filled from
 * XML.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseSearchTwoObject {

	public String husi_id;
	public String sys_id;
	public String set_value;

	public String set_default;
	/**
	 * isSelect is a boolean. A matching element would make field.set throw
	 * IllegalArgumentException, which is printed and skipped, so the flag keeps its value from
	 * code, false by default.
	 */
	public boolean isSelect = false;

    public void setHouseSearchData(NodeList params){
		Field[] fieldArr = HouseSearchTwoObject.class.getFields();
		// copy each child element's text into the public field of the same name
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
