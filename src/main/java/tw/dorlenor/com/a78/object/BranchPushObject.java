/*
 * A flat record of twelve string identifiers and titles, each defaulting to empty, that
 * setBranchData fills by reflection from XML elements whose tags equal the field names.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchPushObject {
	public String aid = "";
	public String apid = "";
	public String moid = "";
	public String cid = "";
	public String wmid = ""; //店家的編號
	public String cpq_id = "";
	public String oid = "";
	public String fb_id = "";
	public String cpg_name = "";
	public String cps_title = "";
	public String sg_id = "";
	public String cps_id = "";
	
	/**
	 * The node-type check skips text nodes such as whitespace between tags, so only element nodes
	 * are compared with field names.
	 */
	public void setBranchData(NodeList element) {	
		Field[] fields = BranchPushObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								for (int j = 0; j < element
										.item(i).getChildNodes()
										.getLength(); j++) {

									String temp;
									temp = element
											.item(i).getChildNodes()
											.item(j).getNodeValue();
									value_content = value_content + temp;
								}
								value = value_content;

							} else if(element.item(i).getFirstChild() != null){							
									value = element
											.item(i).getFirstChild()
											.getNodeValue();							
							}
							
							// The text is stored as is, without trimming or conversion, so numeric
							// ids remain strings.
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
