/*
 * Holds one time slot read from XML. setHospitalTimeData fills htid, time, txt and list from the
 * child elements whose tag names equal those field names. Tags that match no field are ignored,
 * and fields with no matching tag keep their old value.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalTimeObject {

	public String htid;
	public String time;
	public String txt;
	public String list;
	
    public void setHospitalTimeData(NodeList params){
		Field[] fieldArr = HospitalTimeObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							
							// value is reset for every match, so an element with no children
							// stores an empty string, not the text of an earlier match. When a tag
							// repeats, the last occurrence wins.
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
