/*
 * Fills a questionnaire item's string fields and its int maxlength from child elements whose names
 * equal the field names. There is no constructor, so string fields with no matching element stay
 * null and maxlength stays 0.
 */
package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

public class QuestionnaireObject {
	public String name,
					keyword,
					value,
					type,
					lid,
					choice,
					required;
	public int maxlength;
    public void setQuestionnaireData(NodeList element){
    	Field[] fields = QuestionnaireObject.class.getFields();
    	for (Field field : fields) {
    		try {
            	for(int i=0;i<element.getLength();i++){
            		if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
            			
            			String value="";

                		// Text rule: on API level 10 or lower all child values are concatenated;
                		// otherwise only the first child's value is used, or "" when the element
                		// is empty.
                		if(Build.VERSION.SDK_INT<=10){
                			String value_content = new String();
                			for(int j=0;j<element.item(i).getChildNodes().getLength();j++){
                				value_content+=element.item(i).getChildNodes().item(j).getNodeValue();
                			}
                			value=value_content;
                		}else{
                			if(element.item(i).getFirstChild()!=null){
                				value = element.item(i).getFirstChild().getNodeValue();
                			}
                		}
                		// Int fields are parsed from the trimmed text, with blank meaning 0, so "
                		// 20 " gives 20. Text such as "abc" throws NumberFormatException, which is
                		// an IllegalArgumentException and is caught below, so maxlength keeps its
                		// old value.
                		if (field.getType() == int.class) field.setInt(this, value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim()));
                		else field.set(this, value);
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
