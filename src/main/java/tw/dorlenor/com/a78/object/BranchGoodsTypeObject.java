/*
 * Reads one goods type element and its subtypes. setGoodsData visits the element's direct child
 * elements. cst_id and name fill the type's fields, and each <second> child becomes a SubType
 * appended to subList in document order. Calling it twice appends the subtypes again.
 */
package tw.dorlenor.com.a78.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A goods type of a branch (a <first> element) with its subtypes (its <second> elements). */
public class BranchGoodsTypeObject {

	public String cst_id = "";
	public String name = "";
	public List<SubType> subList = new ArrayList<SubType>();

	public static class SubType {
		public String sec_id = "";
		public String name = "";
	}

	public void setGoodsData(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Skipping non-element nodes keeps whitespace text between tags out of the name
			// checks.
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (child.getNodeName().equals("cst_id")) {
				cst_id = text(child);
			} else if (child.getNodeName().equals("name")) {
				name = text(child);
			} else if (child.getNodeName().equals("second")) {
				SubType sub = new SubType();
				NodeList fields = child.getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					if (fields.item(j).getNodeName().equals("sec_id")) {
						sub.sec_id = text(fields.item(j));
					} else if (fields.item(j).getNodeName().equals("name")) {
						sub.name = text(fields.item(j));
					}
				}
				// A <second> with neither sec_id nor name is still added, with both fields "".
				subList.add(sub);
			}
		}
	}

	private static String text(Node node) {
		// Only the first child's text is taken, and "" when the element is empty.
		return node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
	}
}
