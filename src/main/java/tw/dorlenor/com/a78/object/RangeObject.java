/*
 * Fills a range entry's min and max ids and values, plus set_default, from child elements named
 * like the fields. All strings start as "" and isSelect starts false.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class RangeObject {
	public String
					hu_min_id,
					value_min,
					hu_max_id,
					value_max,
	                set_default;
	/**
	 * isSelect is public, so getFields lists it too. An element named isSelect would make
	 * field.set throw IllegalArgumentException, because a String cannot go into a boolean; that is
	 * caught and ends that field's scan, so the flag stays as callers set it.
	 */
	public boolean	isSelect;
	public RangeObject(){
		hu_min_id="";
		value_min="";
		hu_max_id="";
		value_max="";
		set_default="";
		isSelect=false;
	};
	public void setRangeData(NodeList element){
    	Field[] fields = RangeObject.class.getFields();
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// On API level 10 or lower the values of all child nodes are joined; on
                		// later levels only the first child's value counts, and a childless
                		// element gives "".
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
