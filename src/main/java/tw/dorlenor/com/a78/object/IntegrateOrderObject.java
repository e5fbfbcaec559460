/*
 * Holds one order line read from XML. setData copies each child element's text into the String
 * field named like its tag, such as price or sg_count. Prices and counts stay strings here. Tags
 * that match no field are ignored, and fields without a tag stay null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntegrateOrderObject {

	public String cst_id;
	public String oc_id;
	public String cid;
	public String sg_id;
	public String wmid;
	public String sg_count;
	public String size;
	public String title;
	public String price;
	public String custom1;
	public String custom2;
	
	public String user_count;
	
    public void setData(NodeList params){
		Field[] fieldArr = IntegrateOrderObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							
							value = "";
							
							// With a parser that does not merge nodes,
							// <title>ab<![CDATA[cd]]></title> has two children, a text node and a
							// CDATA section. This branch yields "abcd", while the other branch
							// yields only "ab".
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
