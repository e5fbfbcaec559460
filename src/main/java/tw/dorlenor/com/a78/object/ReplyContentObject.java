/*
 * Maps one reply entry's user details and ids from XML child elements onto public string fields of
 * the same names. Fields with no matching tag are left null, since no constructor sets them.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class ReplyContentObject {
	
	public String user_icon,
	               user_name,
	               user_time,
				   user_memo,
				   apid,
				   cid,
				   ct_id,
				   moid;
	
	public void setReplyContentData(NodeList element){
    	Field[] fields = ReplyContentObject.class.getFields();
    	// Each field walks the whole node list; every element node whose name equals the field's
    	// name sets it, so duplicates leave the last value. An exception stops only the current
    	// field.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// Up to API level 10, the values of all child nodes are concatenated;
                		// above it, only the first child's value is taken, with "" for an empty
                		// element.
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
