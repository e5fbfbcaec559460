/*
 * Maps one payment method entry, with its title, is_cash flag text and cpm_id, from XML child
 * elements onto public string fields. All three stay null unless a tag with the same name is
 * found.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class SystemPayMathodObject {
	public String 
					title,
				    is_cash,
					cpm_id;
	
	public void setSystemPayMathod(NodeList element){
    	Field[] fields = SystemPayMathodObject.class.getFields();
    	// Scans the full list once per field; only element nodes whose name exactly equals the
    	// field name count, and a later duplicate replaces an earlier value.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			String value="";

                		// API level 10 or lower joins every child's value; later levels read only
                		// the first child, giving "" when the element has no children.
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
