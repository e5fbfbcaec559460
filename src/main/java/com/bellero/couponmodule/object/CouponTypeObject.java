/*
 * Holds one coupon category parsed from an XML element: its id, its name and a list of
 * subcategories. Each subcategory is filled from one "second" element through BaseObject's
 * reflective field matching.
 */
package com.bellero.couponmodule.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponTypeObject extends BaseObject{
	private static final long serialVersionUID = -5007922722478776407L;
	public String cst_id;
	public String name;
	public List<CouponSubType> subList = new ArrayList<CouponSubType>();
	
	public class CouponSubType extends BaseObject{
		private static final long serialVersionUID = 3712070221787239548L;
		public String sec_id;
		public String name;
	}
	
	/**
	 * Resets the object so it can be filled again; setCouponTypes only appends to subList and
	 * never clears it.
	 */
	public void clearDatas(){
		cst_id = "";
		name = "";
		subList.clear();
	}
	
	public void setCouponTypes(Element element){
		// getElementsByTagName searches all descendants, so item(0) is the first such tag in
		// document order; it must exist and have a child, or this throws.
		cst_id = element.getElementsByTagName("cst_id").item(0).getFirstChild().getNodeValue();
		name = element.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
		NodeList second = element.getElementsByTagName("second");
		if(second.getLength()>0){
			for(int j=0; j<second.getLength(); j++){
				Element secondElement = (Element)second.item(j);
				CouponSubType sub = new CouponSubType();
				sub.setDatas(secondElement.getChildNodes());
				subList.add(sub);
			}
		}
	}
}
