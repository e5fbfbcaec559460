package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

/**
 * A region of the system map (get_shopcar3_sys_map): province/county, city and area with their ids.
 * The strings start as ""; lat and lng start as "0", since the house map parses them as numbers.
 */
public class AreaObject {
	public String
					state,
					city,
					area,
					smsid,
					smcid,
					smaid,
					lat,
					lng;
	public AreaObject(){
		state="";
		city="";
		area="";
		smsid="";
		smcid="";
		smaid="";
		lat="0";
		lng="0";
	};
	public void setAreaData(NodeList element){
    	Field[] fields = AreaObject.class.getFields();
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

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
