/*
 * A selectable item with an id and name filled from XML by setProjectData, plus an isSelect flag
 * that the XML mapping cannot set.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarItemObject {
	public String id;
	public String nme;
	/**
	 * Being boolean rather than String, an element named isSelect would make field.set throw
	 * IllegalArgumentException, which is caught and logged.
	 */
	public boolean isSelect = false;

	public void setProjectData(NodeList element) {
		Field[] fields = CarItemObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element.item(i).getNodeName()
								.equals(field.getName())) {
							String value = "";

							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								for (int j = 0; j < element.item(i)
										.getChildNodes().getLength(); j++) {

									String temp;
									temp = element.item(i)
											.getChildNodes().item(j)
											.getNodeValue();
									value_content = value_content + temp;
								}
								// Trimming turns text such as "\n  12\n" from an indented document
								// into "12".
								value = value_content.trim(); // remove \n and
																// \t

							} else if (element.item(i).getFirstChild() != null) {
								value = element.item(i).getFirstChild()
										.getNodeValue().trim();
							}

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
