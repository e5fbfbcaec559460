/*
 * A location id and name pair filled from XML by setProjectData, which copies each matching
 * element's trimmed text into the public field of the same name.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarLocationObject {
	public String location_id;
	public String location_name;

	/**
	 * Both fields start null, so either may still be null after the call if the node list lacks
	 * location_id or location_name.
	 */
	public void setProjectData(NodeList element) {
		Field[] fields = CarLocationObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element.item(i).getNodeName()
								.equals(field.getName())) {
							String value = "";

							// On API level 10 or lower all child values are concatenated before
							// trimming; later levels trim only the first child's value.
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
