/*
 * Parses one reservable time slot from XML child elements into public string fields and can be
 * serialized as a whole. The constructor empties every field, so tags missing from the XML leave
 * "" rather than null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class ReserveDateDetailObject implements Serializable{
	/**
	 * Private and static, so getFields skips it. The fixed id lets serialized objects be read back
	 * as long as the field layout is unchanged.
	 */
	private static final long serialVersionUID = -7365892195456338814L;
	public String cstm_id,
				  time,
				  cstm_time,
				  _cstm_time,
				  act_stock,
				  memo;
	public ReserveDateDetailObject(){
		cstm_id="";
		time="";
		cstm_time="";
		_cstm_time="";
		act_stock="";
		memo="";
	};
	public void setDateData(NodeList element){
    	Field[] fields = ReserveDateDetailObject.class.getFields();
    	// For each public field, every element node whose name equals it overwrites the field, so
    	// the last duplicate wins. A reflection error is printed and parsing moves to the next
    	// field.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// API level 10 or lower builds the text from all child values; newer
                		// levels read only the first child's value, or "" if the element has no
                		// children.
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
