/*
 * Parses one reservation date, with its year, month, day, week, date forms and summed stock and
 * memo, from matching XML child elements into public strings. The constructor sets every field to
 * "" before parsing.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class ReserveDateObject {
	public String year,
				  month,
				  day,
	              week,
	              date,
	              _date,
	              sum_act_stock,
	              sum_memo;
	public ReserveDateObject(){
		year="";
		month="";
		day="";
		week="";
		date="";
		_date="";
		sum_act_stock="";
		sum_memo="";
	};
	public void setDateData(NodeList element){
    	Field[] fields = ReserveDateObject.class.getFields();
    	// Matches by exact tag name against element nodes only, with type 1 being an element node.
    	// There is no break, so a repeated tag leaves the last value, and a reflection error
    	// affects only the current field.
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// Up to API level 10, all child node values are joined; later levels use
                		// just the first child's value and fall back to "" when there is none.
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
