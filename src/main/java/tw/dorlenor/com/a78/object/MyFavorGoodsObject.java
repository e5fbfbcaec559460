/*
 * Holds one favourite item read from XML. setFavorData copies each child element's text into the
 * String field named like its tag, with prices kept as strings. Fields whose tag is absent stay
 * null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyFavorGoodsObject {

	public String sg_id;
	public String cid;
	public String cps_id;
	public String sg_name;
	public String icon;
	public String sg_price;
	
    public void setFavorData(NodeList params){
		Field[] fieldArr = MyFavorGoodsObject.class.getFields();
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
							
							
							// Every field runs its own full pass over params, so the cost grows
							// with fields times nodes, six times the node count here.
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
