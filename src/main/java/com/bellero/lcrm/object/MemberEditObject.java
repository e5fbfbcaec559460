/*
 * Describes one editable member field: BaseObject.setDatas fills its string values and
 * setFieldDetailObject collects its selectable items.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MemberEditObject extends BaseObject {

	private static final long serialVersionUID = -6980334839920250763L;
	/**
	 * These flags and ids default to "0" when the reply leaves them out.
	 */
	public String field_type    ="0";
	public String field_id      ="";
	public String is_required   ="0";
	
	public String default_smcoid    ="0";
	public String default_smsid    ="0";
	public String default_smcid    ="0";
	public String default_smaid    ="0";
	
	
	public String show_title    ="";
	public String hint_title    ="";
	
	public String field_value    ="";
	public List<RegitserItemObject> itemList = new ArrayList<RegitserItemObject>();

	public void setFieldDetailObject(Element element){


		// This searches all descendants, so item elements under nested children are collected too.
		// itemList keeps growing across calls.
		NodeList second = element.getElementsByTagName("item");
		System.out.println("@@@@@@"+ second.getLength());
		if(second.getLength() > 0){
			for(int j = 0 ; j < second.getLength() ; j++){
				Element secondElement = (Element) second.item(j);
				RegitserItemObject detail = new RegitserItemObject();
				detail.setDatas(secondElement.getChildNodes());
				itemList.add(detail);
			}
		}

	}
}
