/*
 * Holds one schedule entry read from XML. setHospitalScheduleData takes the child nodes of one
 * record element and copies into each public String field the text of the element whose tag equals
 * the field name. A field with no matching element keeps its previous value, which is null on a
 * new object.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalScheduleObject {

	public String date;
	public String htid;
	
    public void setHospitalScheduleData(NodeList params){
		Field[] fieldArr = HospitalScheduleObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							
							value = "";
							
							// On API level 10 and below the values of all child nodes are joined,
							// so text split over several nodes comes back whole. Newer levels read
							// only the first child's value.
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
