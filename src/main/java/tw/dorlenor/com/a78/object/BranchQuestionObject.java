/*
 * A record of problem and answer text with their times, plus store and brand identifiers, filled
 * by setQuestionData from XML element tags through reflection. Every field starts as an empty
 * string, so a tag missing from the XML reads as "" rather than null.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchQuestionObject {

	public String cid = "";
	public String cps_id = "";
	public String cpq_id = "";//品牌提問編號
	public String sg_id = "";//商品編號
	public String cps_title = "";//品牌名稱
	public String wmid = "";//商店編號
	public String cpg_name = "";//商店名稱
	public String wm_name = "";//商店名稱
	public String wm_pic = "";//商店圖片
	public String problem = "";//提問內容
	public String pdt = "";//提問時間
	public String answer = "";//回答內容
	public String adt = "";//回答時間
	public String is_secret = "";
	public String is_reply = "";
	
	/**
	 * Tag matching uses String.equals and is case sensitive, so a <Problem> element would not set
	 * problem.
	 */
	public void setQuestionData(NodeList element) {	
		Field[] fields = BranchQuestionObject.class.getFields();
		for (Field field : fields) {
			try {
				for (int i = 0; i < element.getLength(); i++) {
					if (Node.ELEMENT_NODE == element.item(i).getNodeType()) {
						if (element
								.item(i)
								.getNodeName()
								.equals(field.getName())) {				
							String value = "";
					
							// On API level 10 or lower, text broken into several child nodes is
							// rejoined here before being stored.
							if (Build.VERSION.SDK_INT <= 10) {
								String value_content = new String();
								for (int j = 0; j < element
										.item(i).getChildNodes()
										.getLength(); j++) {

									String temp;
									temp = element
											.item(i).getChildNodes()
											.item(j).getNodeValue();
									value_content = value_content + temp;
								}
								value = value_content;

							} else if(element.item(i).getFirstChild() != null){							
									value = element
											.item(i).getFirstChild()
											.getNodeValue();							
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
