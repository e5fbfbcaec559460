/*
 * Takes an identity number of ten characters, one letter followed by nine digits, and asks the
 * server to send the password. The send button checks the format locally and shows a warning on
 * any mismatch. Valid input shows a progress dialog and queues a CarGetPwdEvent, whose reply comes
 * back through mHandler. The handler closes the dialog and reads the status element. It then
 * either shows a success dialog whose OK button closes the screen, or shows the server's message.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarGetPwdEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;

public class CarGetPwdActivity  extends BaseActivity implements View.OnClickListener {
	private ProgressDialog proDialog;
	private EditText mID;
	private Button mBack,mSend;
	
	
	@Override
	protected void onResume() {
		// Hands this activity to ConnectionService.setErrorMsg on every resume, before the base
		// class resumes.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_getpwd);
		mBack = (Button)findViewById(R.id.btn_back);
		mSend = (Button)findViewById(R.id.send);
		mID = (EditText)findViewById(R.id.field_id);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		proDialog = new ProgressDialog(this); 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.send:
			String id = mID.getText().toString();
			// For example, "A123456789" passes both patterns, while "1234567890" fails on its
			// first character; a nine-character entry fails the length check. Each failure shows
			// the same warning.
			if(id.length()==10){
				Pattern p1 = Pattern.compile("[a-zA-Z]+");
				Matcher m1 = p1.matcher(id.substring(0,1));
				Pattern p = Pattern.compile("[0-9]+");
				Matcher m = p.matcher(id.substring(1,10));
				if (m1.matches() && m.matches()){
					// Cancelable indeterminate dialog; mHandler closes it when the reply for this
					// event arrives.
					proDialog = ProgressDialog.show(this, "", "處理中，請稍後。", true,true);
					CarGetPwdEvent pwd = new CarGetPwdEvent(this, id);
					pwd.setHandler(mHandler);
					ConnectionService.getInstance().addAction(pwd);
				}else{
					new AlertDialog.Builder(this)
					.setTitle("注意")
					.setMessage("請輸入正確格式之身分證字號")
					.setPositiveButton(getResources().getString(R.string.dialog_ok),null)
					.show();    
				}
				
			}else{
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("請輸入正確格式之身分證字號")
				.setPositiveButton(getResources().getString(R.string.dialog_ok),null)
				.show();   
			}
				break;
		}
	}

	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Events of other classes are ignored, and the dialog stays open for them.
			if(getClassName(msg).equals(CarGetPwdEvent.class.getName())){
				String status;
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
				// A reply that is not SUCCESS only closes the dialog, with no message shown.
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// The status text is trimmed first, and both "y" and "Y" count as success.
						status = ((Element) root.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue().trim();
						if(status.equals("y")||status.equals("Y")){
							new AlertDialog.Builder(CarGetPwdActivity.this)
							.setTitle("發送成功")
							.setMessage("已將您的密碼發送至您的手機門號！")
							.setPositiveButton(getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}})
							.show(); 
						}else{
							// Any other status shows the trimmed text of the message element as
							// the warning.
							String errMsg = ((Element) root.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue().trim();
							new AlertDialog.Builder(CarGetPwdActivity.this)
							.setTitle("注意")
							.setMessage(errMsg)
							.setPositiveButton(getResources().getString(R.string.dialog_ok),null)
							.show();
						}
					} catch (SAXException e) {
						// Parse failures are only logged; the dialog is already closed and nothing
						// is shown to the user.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
