/*
 * Maps one store list item, including its title, price, old_price, icon and ids, from XML child
 * elements onto public string fields of the same names. Prices stay as text, and any field with no
 * matching tag stays null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class StoreListObject {
	public String title,
                  price,
	              old_price,
                  icon,
                  cid,
                  cst_id,
				  sg_id,
				  apid,
				  moid;
	public void setModuleContentData(NodeList element){
    	Field[] fields = StoreListObject.class.getFields();
    	// Each field is matched against every element node by exact name, and the last match wins
    	// because the loop does not break. An exception ends the scan for that field only.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// On API level 10 or lower, all child node values are joined into the
                		// text; on newer levels only the first child's value is used, or "" if the
                		// element is empty.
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
