/*
 * A date range plus a list of hour strings: setProjectData fills start_date and end_date by
 * reflection from matching XML elements, and setHours turns each node of a separate list into an
 * Hour entry. The two methods share no state and read different node lists, so either can be
 * called first.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarTimeObject {

	public String start_date;
	public String end_date;

	public List<Hour> hourList = new ArrayList<Hour>();


	/**
	 * A non-static inner class, so each Hour keeps a reference to the CarTimeObject that created
	 * it.
	 */
	public class Hour{//營業時間
		public String wk_hours;
	}
	
	/**
	 * Casts every node to Element and reads its first child's trimmed value, so the list must hold
	 * only elements that each have a text child; entries are appended, so a second call adds to
	 * those already in hourList.
	 */
	public void setHours(NodeList element) {
		
		if(element.getLength() > 0){
			for(int j = 0; j < element.getLength(); j++) {
				Element secondElement =(Element) element.item(j);
				Hour hour = new Hour();
				hour.wk_hours = secondElement.getFirstChild().getNodeValue().trim();
				
				hourList.add(hour);

				
			}									
		}
		
		
	}
	
	/**
	 * hourList is public as well, so an element named hourList would make field.set fail and be
	 * logged by the catch below.
	 */
	public void setProjectData(NodeList element) {
		Field[] fields = CarTimeObject.class.getFields();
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
