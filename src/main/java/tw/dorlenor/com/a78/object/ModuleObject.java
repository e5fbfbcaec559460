/*
 * Holds one module entry read from XML. Every field starts as an empty string, so a tag missing
 * from the XML leaves "" rather than null. setModuleData overwrites each field whose tag appears
 * with that element's text, and an empty element also stores "".
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleObject {
	public String title = "";
	public String moid = "";
	public String apid = "";
	public String icon = "";
	
	public String shopcar3_show_store = "";
	public String shopcar3_cps_id = "";
	public String cid = "";
	public String shopcar3_tickets_switch ="";
	
    public void setModuleData(NodeList params){
		Field[] fieldArr = ModuleObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							value = "";
							
							// Only the first child is read on newer API levels, so text split over
							// several nodes is cut there. Level 10 and below joins all child
							// values.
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
