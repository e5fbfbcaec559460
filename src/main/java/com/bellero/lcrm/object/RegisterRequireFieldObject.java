/*
 * Describes one registration field: BaseObject.setDatas fills its string attributes by name, and
 * setFieldDetailObject collects its choices.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterRequireFieldObject extends BaseObject {

	private static final long serialVersionUID = 5509616292499673879L;
	/**
	 * Unlike MemberEditObject, every value here defaults to empty and there is no field_value.
	 */
	public String field_type    ="";
	public String field_id      ="";
	public String is_required   ="";
	public String show_title    ="";
	public String hint_title    ="";
	public String default_smcoid    ="";
	public String default_smsid    ="";
	public String default_smcid    ="";
	public String default_smaid    ="";
	
	public List<RegitserItemObject> itemList = new ArrayList<RegitserItemObject>();

	public void setFieldDetailObject(Element element){

		// Each item descendant of the element, at any depth, adds one entry.
		NodeList second = element.getElementsByTagName("item");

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
