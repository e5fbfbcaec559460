/*
 * Reads one spec element and its options. setGoodsSpec walks the element's direct children once:
 * cpgs_id and cpgs_name set the fields, and each ccst child becomes a SubSpec appended to subList
 * in document order. Calling it twice on the same object appends the options again.
 */
package tw.dorlenor.com.a78.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Element;

/** A spec of a goods (a <cpgs> element) with its options (its <ccst> elements). */
public class BranchGoodsSpecObject {

	public String cpgs_id = "";
	public String cpgs_name = "";
	public List<SubSpec> subList = new ArrayList<SubSpec>();

	public static class SubSpec {
		public String ccst_id = "";
		public String ccst_name = "";
	}

	public void setGoodsSpec(Element cpgs) {
		NodeList children = cpgs.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text nodes are named "#text", so whitespace between elements matches no branch and
			// is skipped.
			if (child.getNodeName().equals("cpgs_id")) {
				cpgs_id = text(child);
			} else if (child.getNodeName().equals("cpgs_name")) {
				cpgs_name = text(child);
			} else if (child.getNodeName().equals("ccst")) {
				SubSpec sub = new SubSpec();
				NodeList fields = child.getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					if (fields.item(j).getNodeName().equals("ccst_id")) {
						sub.ccst_id = text(fields.item(j));
					} else if (fields.item(j).getNodeName().equals("ccst_name")) {
						sub.ccst_name = text(fields.item(j));
					}
				}
				// A ccst without ccst_id or ccst_name is still added, with "" in the missing
				// field.
				subList.add(sub);
			}
		}
	}

	private static String text(Node node) {
		// Only the first child's value is read. An empty element gives "", and text split across
		// several nodes keeps only its first piece.
		return node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
	}
}
