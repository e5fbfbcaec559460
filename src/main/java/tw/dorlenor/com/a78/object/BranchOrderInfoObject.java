/*
 * Holds one order's header, buyer, payment, shipping and ticket values as public strings that
 * setData fills from XML by matching element names to field names through reflection. Fields
 * absent from the XML keep their defaults: empty strings, "0" for rdt and sdt, and null for
 * cpgs_id and cpgs_name. goodsList is a separate container of BranchOrderObject entries that
 * setData never fills.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchOrderInfoObject {

	public String cid = "";
	public String oid = "";
	public String fb_id = "";
	public String cpm_id = "";
	public String year_limit = "";
	public String ccst_id = "";
	public String ccst_name = "";
	public String cstm_id = "";
	public String cstm_true_time = "";
	public String order_number = "";//交易編號
	public String rdt = "0";
	public String shipping = "";
	public String cpgs = "";
	public String trade = "";
	public String sdt = "0";
	public String sales_memo = "";//出貨備註
	public String price_shipping = "";
	public String price = "";
	public String total = "";//訂單金額
	public String pay = "";
	public String name = "";
	public String tel = "";
	public String address = "";
	public String email = "";
	public String memo = "";
	public String list = "";	
	
	public String sg_id = "";
	public String cps_id = "";
	public String sg_name = "";
	public String sg_count = "";
	public String sg_price = "";
	/**
	 * Unlike most fields here this one has no initializer, so it stays null when no matching
	 * element appears.
	 */
	public String cpgs_id; //出貨方式
	public String cpgs_name; //出貨方式名稱 
	
	public String cpm_title = "";
	public String qr_pic = "";
	public String BuysafeNo = "";
	public String checkno = "";//條碼
	public String oct_id = "";
	public String tickets_publisher = "";
	public String company_address = "";
	public String company_tel = "";
	public String uniform_number = "";
	public String person_charge = "";
	public String checkno_status = "";
	public String use_intro = "";
	
	/**
	 * Public, so getFields also returns it; a node named goodsList would make field.set throw
	 * IllegalArgumentException, because a String cannot be stored in a List field.
	 */
	public List<BranchOrderObject> goodsList = new ArrayList<BranchOrderObject>();
	
	/**
	 * Works in nested loops, every public field against every node, so the cost is fields times
	 * nodes, and a repeated tag leaves the last element's text in the field.
	 */
	public void setData(NodeList element) {	
		Field[] fields = BranchOrderInfoObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								for (int j = 0; j < element
										.item(i).getChildNodes()
										.getLength(); j++) {

									String temp;
									temp = element
											.item(i).getChildNodes()
											.item(j).getNodeValue();
									value_content = value_content + temp;
								}
								value = value_content;

							} else if(element.item(i).getFirstChild() != null){							
									value = element
											.item(i).getFirstChild()
											.getNodeValue();							
							}
							
							field.set(this, value);

						}
					}
				}
			} catch (IllegalArgumentException e) {
				// The catch sits inside the field loop, so a failed assignment abandons only the
				// current field and the remaining fields are still filled.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	
}
