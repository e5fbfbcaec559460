/*
 * Fills a QR code record's public string fields from the child nodes of an XML element, matching
 * each field to element nodes of the same name. The constructor sets every field to "", so a
 * missing tag leaves an empty string rather than null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class QRcodeObject {
	public String 
					aid,
					cid,
					moid,
					apid,
					cl_id,
					clt_id,
					title,
					cst_id,
					sg_id,
					sec_id,
					cps_id;
					
	public QRcodeObject(){
		aid="";
		cid="";
		moid="";
		apid="";
		cl_id="";
		clt_id="";
		title="";
		cst_id="";
		sg_id="";
		
		sec_id="";
		cps_id="";
		
	};
    /**
     * Rescans the whole list for every field with no break, so a later element with the same name
     * overwrites an earlier one. A reflection error ends the scan for that field only.
     */
    public void setQRcodeData(NodeList element){
    	Field[] fields = QRcodeObject.class.getFields();
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// On API level 10 or lower, the values of all child nodes are joined; on
                		// newer levels only the first child's value is read. An element with no
                		// children yields "".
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
