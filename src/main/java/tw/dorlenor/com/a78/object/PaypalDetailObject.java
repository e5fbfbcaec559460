/*
 * Holds payer and shipping details parsed from a URL-encoded key=value string, and shares them
 * through one lazily created instance. getInstance hands out that instance, setDetailData fills
 * its public fields from the string, and clearDetail empties them between uses. The reset matters
 * because parsing only overwrites fields it finds, so values from an earlier string would
 * otherwise remain.
 */
package tw.dorlenor.com.a78.object;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

public class PaypalDetailObject {
    private static PaypalDetailObject mDetail=null;
	public String EMAIL,
				PAYERID,
				PAYERSTATUS,
				FIRSTNAME,
				LASTNAME,
				COUNTRYCODE,
				SHIPTONAME,
				SHIPTOSTREET,
				SHIPTOCITY,
				SHIPTOSTATE,
				SHIPTOZIP,
				SHIPTOCOUNTRYCODE,
				SHIPTOCOUNTRYNAME,
				ADDRESSSTATUS
				;
	
	public PaypalDetailObject(){
		EMAIL="";
		PAYERID="";
		PAYERSTATUS="";
		FIRSTNAME="";
		LASTNAME="";
		COUNTRYCODE="";
		SHIPTONAME="";
		SHIPTOSTREET="";
		SHIPTOCITY="";
		SHIPTOSTATE="";
		SHIPTOZIP="";
		SHIPTOCOUNTRYCODE="";
		SHIPTOCOUNTRYNAME="";
		ADDRESSSTATUS="";
	}
	public void clearDetail(){
		EMAIL="";
		PAYERID="";
		PAYERSTATUS="";
		FIRSTNAME="";
		LASTNAME="";
		COUNTRYCODE="";
		SHIPTONAME="";
		SHIPTOSTREET="";
		SHIPTOCITY="";
		SHIPTOSTATE="";
		SHIPTOZIP="";
		SHIPTOCOUNTRYCODE="";
		SHIPTOCOUNTRYNAME="";
		ADDRESSSTATUS="";
	}
	
	public static PaypalDetailObject getInstance(){
		if(mDetail==null){
			mDetail=new PaypalDetailObject();
		}
		return mDetail;
	}

	public void setDetailData(String data){
    	String result = "";
		try {
			result = URLDecoder.decode(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    	Field[] fields = PaypalDetailObject.class.getFields();    	
    	
    	String[] contenArr = result.split("&");
    	
    	for(String content : contenArr){
    		for (Field field : fields) {
    			if(content.contains(field.getName())){
    				try {
    					field.set(this, content.split("=")[1]);
    				} catch (IllegalArgumentException e) {
    					e.printStackTrace();
    				} catch (IllegalAccessException e) {
    					e.printStackTrace();
    				}
    				break;
    			}
    		}
    	}
    }
}
