/*
 * Parses an API reply of '&'-separated NAME=value pairs into public string fields that start
 * empty. Fields with no matching pair stay "", and callers read the fields directly.
 */
package tw.dorlenor.com.a78.object;

import java.lang.reflect.Field;

public class PaypalResultObject {
	public String TOKEN,
				  TIMESTAMP,
				  CORRELATIONID,
				  ACK,
				  VERSION,
				  BUILD,
				  TRANSACTIONID,
				  TRANSACTIONTYPE,
				  PAYMENTTYPE,
				  ORDERTIME,
				  AMT,
				  FEEAMT,
				  TAXAMT,
				  CURRENCYCODE,
				  PAYMENTSTATUS,
				  PENDINGREASON,
				  REASONCODE;
	
	public PaypalResultObject(){
		TOKEN="";
		TIMESTAMP="";
		CORRELATIONID="";
		ACK="";
		VERSION="";
		BUILD="";
		TRANSACTIONID="";
		TRANSACTIONTYPE="";
		PAYMENTTYPE="";
		ORDERTIME="";
		AMT="";
		FEEAMT="";
		TAXAMT="";
		CURRENCYCODE="";
		PAYMENTSTATUS="";
		PENDINGREASON="";
		REASONCODE="";
	}
	
	public void setPaypalResult(String result){
		String[] arr = result.split("&");
		
    	Field[] fields = PaypalResultObject.class.getFields();
    	
    	// For each field, the first pair whose text contains the field's name wins and the inner
    	// loop breaks. The string is not URL-decoded, so values keep any percent escapes:
    	// "ACK=Success&AMT=10.00" sets ACK to "Success" and AMT to "10.00".
    	for(Field field : fields){
    		for(String item : arr){
    			if(item.contains(field.getName())){
    				String[] rest = item.split("=");
    				try {
						field.set(this, rest[1]);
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
