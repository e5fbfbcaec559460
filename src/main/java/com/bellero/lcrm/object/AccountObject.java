/*
 * Holds one account's values as strings, each defaulting to empty. BaseObject.setDatas fills the
 * public String fields by name, and setAccountDetailObject reads the detail rows separately.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountObject extends BaseObject {

	private static final long serialVersionUID = -9001724205813067015L;

	public String m_id = "";
	public String enable = "";
	public String cert_enable = "";
	public String email = "";
	public String card_num = "";
	public String points = "";
	public String photo = "";
	public String name = "";
	public String qrcode = "";
	public String account = "";
	
	public String join_time = "";
	public String level_icon = "";
	public String level_enable_status = "";
	public String level = "";
	
	public String fb_id = "";
	public String email_auth = "";
	public String phone_auth = "";
	public String phone = "";
	public String field_check = "";
	
	public String connect_type = "";
	
	/**
	 * setAccountDetailObject only appends and never clears this list, so calling it twice doubles
	 * the rows.
	 */
	public List<AccountDetailObject> detailList = new ArrayList<AccountDetailObject>();
	
	public void setAccountDetailObject(Element element){
		
		// getElementsByTagName searches all descendants, so list elements at any depth each become
		// a row, in document order.
		NodeList second = element.getElementsByTagName("list");
		
		if(second.getLength() > 0){
			
			for(int j = 0 ; j < second.getLength() ; j++){
				AccountDetailObject detail = new AccountDetailObject();
				detail.setDatas(second.item(j).getChildNodes());
				detailList.add(detail);
			}
		}
	}
}
