/*
 * Base for data objects that copy string values into their own public fields by matching field
 * names, from either a DOM node list or a JSON object.
 */
package com.bellero.lcrm.object;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

public class BaseObject implements Serializable {

	private static final long serialVersionUID = 4913808041425597490L;

	public void setDatas(NodeList element) {

		// getFields returns public fields, inherited ones included, so the private
		// serialVersionUID is skipped. A match on a non-String field throws
		// IllegalArgumentException, which ends the scan for that field.
		Field[] fields = this.getClass().getFields();

		for (Field field : fields) {

			int i = 0;
			try {

				for (; i < element.getLength(); i++) {

					// Node type 1 is an element node. When several elements share a name the last
					// one wins, and an element with no children sets an empty string.
					if ((1 == element.item(i).getNodeType()) && (element.item(i).getNodeName().equals(field.getName()))) {

						String value_content = new String();

						for (int j = 0; j < element.item(i).getChildNodes().getLength(); j++) {

							value_content += element.item(i).getChildNodes().item(j).getNodeValue();
						}

						String value = value_content;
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

	public void setDatas(JSONObject json) {

		Field[] fields = this.getClass().getFields();

		for (Field field : fields) {

			try {

				// Absent keys leave the field's default value in place.
				if (json.has(field.getName())) {

					field.set(this, json.getString(field.getName()));
				}					
			} catch (IllegalArgumentException e) {
				
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				
				e.printStackTrace();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
}
