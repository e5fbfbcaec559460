/*
 * Builds an edit form description from a node list. Elements named name, phone or email fill the
 * matching fields, and each list element adds an entry to datas. Every entry is a MemberEditObject
 * whose string values and item choices are both read from its element.
 */
package com.bellero.lcrm.object;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MemberEditDetailObject {

	public MemberEditObject name = new MemberEditObject();
	public MemberEditObject phone = new MemberEditObject();
	public MemberEditObject email = new MemberEditObject();

	public List<MemberEditObject> datas = new ArrayList<MemberEditObject>();

	public void setDetailDatas(NodeList element) {

		// getDeclaredFields also returns datas, so an element named datas would throw
		// IllegalArgumentException on set, which is caught.
		Field[] fields = this.getClass().getDeclaredFields();

		int i;
		for (Field field : fields) {

			i = 0;
			try {

				for (; i < element.getLength(); i++) {

					if (element.item(i).getNodeName().equals(field.getName())) {

						MemberEditObject mem = new MemberEditObject();
						mem.setDatas(element.item(i).getChildNodes());
						mem.setFieldDetailObject((Element) element.item(i));

						field.set(this, mem);
					}
				}
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
		}

		// Only direct members of the given list are checked, and datas is not cleared first, so
		// entries add up across calls.
		for (i = 0; i < element.getLength(); i++) {

			if (element.item(i).getNodeName().equals("list")) {

				MemberEditObject mem = new MemberEditObject();

				mem.setDatas(element.item(i).getChildNodes());
				mem.setFieldDetailObject((Element) element.item(i));

				datas.add(mem);
			}
		}
	}
}
