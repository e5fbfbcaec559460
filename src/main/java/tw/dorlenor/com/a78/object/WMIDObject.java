/*
 * Holds a single wmid string read from an XML child element named wmid. It starts as "", and clear
 * resets it to "" so the same object can be refilled.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class WMIDObject {
	public String wmid;
	
	public WMIDObject() {
		wmid = "";
	}
	public void clear() {
		wmid = "";
	}
	
	public void setData(NodeList element) {
    	Field[] fields = WMIDObject.class.getFields();
    	// Runs the same matching loop as the other parsers even with one field: the last element
    	// node named wmid sets the value, and other tags are ignored.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			String value="";

                		// On API level 10 or lower, the values of all child nodes are
                		// concatenated; on later levels only the first child's value is used, or
                		// "" when the element is empty.
                		if(Build.VERSION.SDK_INT<=10){
                			String value_content = new String();
                			for(int j=0;j<element.item(i).getChildNodes().getLength();j++){
                				value_content+=element.item(i).getChildNodes().item(j).getNodeValue();
                			}
                			value=value_content;
                		}else{
                			if(element.item(i).getFirstChild()!=null){
                				value = element.item(i).getFirstChild().getNodeValue();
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
