/*
 * Holds one detail record read from XML along two independent paths. setHouseData copies the texts
 * of named child elements into the public String fields. setDetailData turns a list of pair
 * elements into Detail entries appended to detailList. Either call may come first, and neither
 * resets what the other filled.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseDetailObject {

	public String content;
	public String address;
	public String tel;
	public String icon;
	public String ho_name;
	public String http_link;
	
	public class Detail{
		public String name;
		public String value;
	}
	
	public List<Detail> detailList = new ArrayList<HouseDetailObject.Detail>();
	/**
	 * Each node is cast to Element, so params must hold only elements, such as a
	 * getElementsByTagName result. Each one needs name and value children that have a first child,
	 * or a NullPointerException escapes. Entries are only appended, so a second call adds to the
	 * list.
	 */
	public void setDetailData(NodeList params){
		if (params.getLength()>0) {
			for (int i=0;i<params.getLength();i++) {
				Element ele = (Element)params.item(i);
				// Detail is an inner class, so each new entry is bound to this object.
				Detail levelObj = new Detail();
				levelObj.name = ele.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
				levelObj.value = ele.getElementsByTagName("value").item(0).getFirstChild().getNodeValue();
				detailList.add(levelObj);
			}
		}
	}
	
    public void setHouseData(NodeList params){
		Field[] fieldArr = HouseDetailObject.class.getFields();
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
