/*
 * Holds one search condition with defaults that survive when the XML lacks a tag, for example lng
 * and lat stay "0". setHouseSearchData fills the String fields from same-named child elements.
 * setAllDatas copies most of another condition into this one. The three lists start empty, and
 * only setAllDatas replaces them.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseSearchOneObject {

	public String hu_check_type= "0";
	public String sys_id="";
	public String hm_show_map_type="";
	public String hu_id = "";
	public String hu_set_name="";
	public String value = "";
	public String husi_id = "";
	public String sel_type = "1";
	public String default_smcoid = "1";
	public String default_smsid = "1";
	public String default_smcid = "1";
	public String default_smaid = "1";
	public String lng = "0";
	public String lat = "0";
	public String default_husi_id = "1";
	public List<HouseSearchTwoObject> list = new ArrayList<HouseSearchTwoObject>();
	public List<RangeObject> rangeMinList = new ArrayList<RangeObject>();
	public List<RangeObject> rangeMaxList = new ArrayList<RangeObject>();
	public String selectItem = "";
	
	/**
	 * Copies 12 of the 19 fields. The default_* ids, lng and lat keep this object's values. The
	 * lists are assigned by reference, so changes made through either object show in both. A null
	 * argument throws NullPointerException.
	 */
	public void setAllDatas(HouseSearchOneObject mHouseSearchOneObject){
		this.hm_show_map_type = mHouseSearchOneObject.hm_show_map_type;
		this.hu_check_type = mHouseSearchOneObject.hu_check_type;
		this.hu_id = mHouseSearchOneObject.hu_id;
		this.hu_set_name = mHouseSearchOneObject.hu_set_name;
		this.husi_id = mHouseSearchOneObject.husi_id;
		this.list = mHouseSearchOneObject.list;
		this.rangeMaxList = mHouseSearchOneObject.rangeMaxList;
		this.rangeMinList = mHouseSearchOneObject.rangeMinList;
		this.sel_type = mHouseSearchOneObject.sel_type;
		this.selectItem = mHouseSearchOneObject.selectItem;
		this.sys_id = mHouseSearchOneObject.sys_id;
		this.value = mHouseSearchOneObject.value;
	}
	
    public void setHouseSearchData(NodeList params){
		Field[] fieldArr = HouseSearchOneObject.class.getFields();
		// copy each child element's text into the public field of the same name
		for (Field field : fieldArr) {
			try {
				// This local value shadows the public field value. That field is written only
				// through field.set.
				String value = "";
				for (int i=0;i<params.getLength();i++) {
					if (Node.ELEMENT_NODE == params.item(i).getNodeType()) {
						if (params.item(i).getNodeName().equals(field.getName())) {
							
							value = "";
							
							if (Build.VERSION.SDK_INT<=10) {
								String value_content = new String();
		        				 for (int j=0;j<params.item(i).getChildNodes().getLength();j++) {
		        					 value_content += params.item(i).getChildNodes().item(j).getNodeValue();
		    					 }
		        				 value = value_content;
							}else{
								if (params.item(i).getFirstChild()!=null) {
									value = params.item(i).getFirstChild().getNodeValue();
								}
							}
							
							// For a List field, a matching element makes field.set throw
							// IllegalArgumentException. The catch sits outside the inner loop, so
							// the error is printed and the field is skipped.
							field.set(this, value);
						}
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
