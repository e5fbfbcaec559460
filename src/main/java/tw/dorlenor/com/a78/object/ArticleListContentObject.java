package tw.dorlenor.com.a78.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.NodeList;

/**
 * One item of a module's list (an article, an album's picture), or one article with its content.
 * Fields without a matching element stay null. Nothing is decoded.
 */
public class ArticleListContentObject {
	public String title,
				  icon,
				  content,
				  moid,
				  apid,
				  cid,
				  lat,
				  lng;
	public void setModuleContentData(NodeList element){
		Field[] fields = ArticleListContentObject.class.getFields();
		for (Field field : fields) {
			try {
				for(int i=0;i<element.getLength();i++){
					if(1==element.item(i).getNodeType() && element.item(i).getNodeName().equals(field.getName())){
						String value="";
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
}
