/*
 * Maps one recommended-link entry from XML child elements onto public string fields whose names
 * equal the tag names. Without a constructor, any field whose tag is absent stays null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class RecoLinkObject {
	public String 
                   reco_link,
                   reco_title,
                   icon,
                   cid,
                   ct_id,
                   apid,
                   moid;
	
	public void setRecoLinkData(NodeList element){
    	Field[] fields = RecoLinkObject.class.getFields();
    	// Each field scans every node, and only element nodes (type 1) with an exactly equal name
    	// are used; the last such element wins. Reflection errors are printed and skip to the next
    	// field.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// API level 10 or lower joins all child values; later levels take the
                		// first child's value alone, or "" if there is none.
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
