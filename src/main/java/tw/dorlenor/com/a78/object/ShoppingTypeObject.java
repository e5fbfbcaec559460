/*
 * Maps one shopping category entry, its title, sum, icon and ids, from XML child elements onto
 * public string fields named like the tags. There is no constructor, so fields whose tags are
 * absent remain null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class ShoppingTypeObject {
	public String title,
				  sum,
                  icon,
                  apid,
                  cid,
                  cst_id,
				  moid;
	public void setModuleContentData(NodeList element){
    	Field[] fields = ShoppingTypeObject.class.getFields();
    	// Every field scans all nodes; element nodes with an equal name set it, and a later
    	// duplicate overwrites an earlier one. Reflection errors are printed and the loop
    	// continues with the next field.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// API level 10 or lower concatenates all child values; above it, only the
                		// first child's value is read, with "" for an empty element.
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
