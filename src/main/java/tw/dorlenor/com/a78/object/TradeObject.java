/*
 * Holds one payment transaction's result fields in a lazily created shared instance that other
 * code fills and reads directly. Calling clear drops that instance, so the next getInstance starts
 * with every field set to "", while references obtained earlier keep the old object.
 */
package tw.dorlenor.com.a78.object;

public class TradeObject {
	private static TradeObject mInstance = null;
	public String WebNo="",
				    TotalPrice,
				    OrderNo,
				    ECPlatform,
				    BuySafeNo,
				    TranStatus,
				    PassCode,
				    RespCode,
				    ResponseMSG,
				    ApproveCode,
				    ErrorMessage,
				    CheckNo;
	
	public TradeObject(){
		WebNo="";
		TotalPrice="";
		OrderNo="";
		ECPlatform="";
		BuySafeNo="";
		TranStatus="";
		PassCode="";
		RespCode="";
		ResponseMSG="";
		ApproveCode="";
		ErrorMessage="";
		CheckNo="";
	}
	public static TradeObject getInstance(){
		if(mInstance == null){
			mInstance = new TradeObject();
		}
		return mInstance;
	}
	public static void clear(){
		if(mInstance != null){
			mInstance = null;
		}
	}
	
}
