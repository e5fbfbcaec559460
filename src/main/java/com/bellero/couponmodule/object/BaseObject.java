/*
 * Fills an object's public fields from XML by reflection. Each public field, including those
 * declared by subclasses, is matched to a child element with the same tag name and is assigned
 * that element's text.
 */
package com.bellero.couponmodule.object;

import android.os.Build;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseObject implements Serializable{

	private static final long serialVersionUID = 4872743511205759176L;

	public void setDatas(NodeList element){
		Field[] fields = getClass().getFields(); 
		for(Field field: fields){
			try {
				for(int i=0; i<element.getLength(); i++){
					// Only element nodes whose tag equals the field name match; if several match,
					// the last one's text stays in the field.
					if(Node.ELEMENT_NODE == element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
						String value;
						// On API 10 and below all child node values are joined, since text may be
						// split across several nodes. Newer versions take only the first child, or
						// "" when there is none.
						if(Build.VERSION.SDK_INT<=10){
							// for android 2.3.3
							String value_content = new String();
							for(int j=0; j<element.item(i).getChildNodes().getLength(); j++)
								value_content += element.item(i).getChildNodes().item(j).getNodeValue();
							value = value_content;
						}else{
							if(element.item(i).getFirstChild()!=null){
								value = element.item(i).getFirstChild().getNodeValue();
							}else{
								value = "";
							}
						}
						field.set(this, value);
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
