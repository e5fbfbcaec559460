/*
 * Lets the member confirm an email address with a code sent to it, optionally after switching to a
 * new address. Three layouts take turns: show (current address), edit (new address) and verify
 * (code entry); onCreate starts on show, and the button handlers switch between them while
 * queueing connection events whose replies all return to mHandler. A new address first goes
 * through CheckEmailEvent, and an N000 reply then sends the certification; a C000 reply to that
 * opens a hint dialog leading to the verify layout. A D000 reply to the verify event shows a
 * success dialog whose button finishes with RESULT_OK.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.CheckEmailEvent;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.SendCertificationEvent;
import com.bellero.lcrm.connection.event.VerifyEvent;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class EmailVerifyActivity extends Activity
{
	private RelativeLayout mBack;
	private RelativeLayout mConfirm;
	private RelativeLayout mResend;
	private RelativeLayout mBtnEditEmail;
	private RelativeLayout mChangeMail;
	private RelativeLayout mBtnNext;
	private LinearLayout mShowLayout;
	private LinearLayout mEditLayout;
	private LinearLayout mVerifyLayout;
	private EditText mVerifyCode;
	private EditText mNewEmail;
	private Dialog mAlertDialog;
	private View mAlertView;
	private LayoutInflater mInflater;
	private TextView mShowEmail;
	private String mEmailString;
	/**
	 * True while the address came from the intent and has not been edited; while it is true,
	 * certification replies are not parsed, so neither the hint dialog nor an error toast appears.
	 */
	private boolean mFirstSend = false;
	
	/**
	 * Intent extra key for the starting address; without it mEmailString stays null until a valid
	 * new address is entered.
	 */
	public static final String EMAIL = "email";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verify);
		mBack = (RelativeLayout)findViewById(R.id.btn_back);
		mConfirm = (RelativeLayout)findViewById(R.id.btn_confirm);
		mResend = (RelativeLayout)findViewById(R.id.btn_resend);
		mShowLayout = (LinearLayout)findViewById(R.id.show_email_layout);
		mEditLayout = (LinearLayout)findViewById(R.id.edit_email_layout);
		mVerifyLayout = (LinearLayout)findViewById(R.id.verify_email_layout);
		mBtnEditEmail = (RelativeLayout)findViewById(R.id.btn_edit_email);
		mChangeMail = (RelativeLayout)findViewById(R.id.btn_confirm_deit);
		mBtnNext = (RelativeLayout)findViewById(R.id.btn_next);
		mVerifyCode = (EditText)findViewById(R.id.input_verify_code);
		mNewEmail = (EditText)findViewById(R.id.edit_my_email);
		mShowEmail = (TextView)findViewById(R.id.current_email);
		// One dialog is reused for every alert; buildAlertDialog replaces its content each time it
		// is called.
		mAlertDialog = new Dialog(EmailVerifyActivity.this, R.style.CustomDialogTheme);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mShowLayout.setVisibility(View.VISIBLE);
		mEditLayout.setVisibility(View.GONE);
		mVerifyLayout.setVisibility(View.GONE);
		
		if(getIntent().getStringExtra(EMAIL)!=null)
		{
			mFirstSend = true;
			mEmailString = getIntent().getStringExtra(EMAIL);
			mShowEmail.setText(mEmailString);
		}
		
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Back also returns RESULT_OK, with an empty intent, and slides the screen out to
				// the right.
				EmailVerifyActivity.this.setResult(RESULT_OK, intent);
				EmailVerifyActivity.this.finish();
				EmailVerifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		});
		
		mBtnEditEmail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Editing clears mFirstSend, so later certification replies are parsed and
				// reported.
				mFirstSend = false;
				mShowLayout.setVisibility(View.GONE);
				mEditLayout.setVisibility(View.VISIBLE);
				mVerifyLayout.setVisibility(View.GONE);
			}
			
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// Sends the code to mEmailString and switches to the verify layout at once,
				// without waiting for the reply.
				SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this, mEmailString, null, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				mShowLayout.setVisibility(View.GONE);
				mEditLayout.setVisibility(View.GONE);
				mVerifyLayout.setVisibility(View.VISIBLE);
			}
			
		});
		
		mConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Sends the typed code together with mEmailString; the text is not checked here,
				// so an empty code is sent as is and judged only by the reply.
				VerifyEvent event = new VerifyEvent(EmailVerifyActivity.this, 0, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id, mVerifyCode.getText().toString(), mEmailString);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
			
		});
		
		mResend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Queues the same event as Next but leaves the current layout in place.
				SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this,mEmailString, null,LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
			
		});
		
		mChangeMail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Patterns.EMAIL_ADDRESS.matcher(mNewEmail.getText().toString()).matches())
				{
					// mEmailString is replaced before the server check, so an address the server
					// rejects is still the one Next or Resend would use.
					mEmailString = mNewEmail.getText().toString();
					CheckEmailEvent event = new CheckEmailEvent(EmailVerifyActivity.this, mNewEmail.getText().toString());
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}
				else
				{
					Toast.makeText(EmailVerifyActivity.this, getResources().getString(R.string.text_input_correct_email), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * Routes each reply by comparing getClassName(msg) with the event class names; in every branch
	 * only SUCCESS messages are parsed, and parse errors are printed and leave the screen
	 * unchanged.
	 */
	EventHandler mHandler = new EventHandler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
        	if(getClassName(msg).equals(SendCertificationEvent.class.getName()))
        	{
        		if(msg.what==ConnectionEvent.SUCCESS)
                {
        			// The first send from an intent address is not reported; only sends after an
        			// edit show a result.
        			if(!mFirstSend)
        			{
        				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
           			 try
           			 {
           				DocumentBuilder builder = factory.newDocumentBuilder();
           				InputSource source = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
           	            Document doc = builder.parse(source);
           	            Element root = doc.getDocumentElement();
           	            
           	            NodeList status = root.getElementsByTagName("statusCode");
           	            if(status.getLength()>0)
                           {
           	            	Element statusElement = (Element)status.item(0);
   							String statusCode = statusElement.getFirstChild().getNodeValue();
   							// C000 opens a hint dialog (type 0) whose button moves to the verify
   							// layout; any other code shows the first message element as a toast,
   							// or nothing when there is none.
   							if(statusCode.equals("C000"))
   							{
   								//email verify
   								buildAlertDialog(0,getResources().getString(R.string.text_verify_email_hint3), new View.OnClickListener() 
   								{
									
									@Override
									public void onClick(View arg0) 
									{
										mShowLayout.setVisibility(View.GONE);
										mEditLayout.setVisibility(View.GONE);
										mVerifyLayout.setVisibility(View.VISIBLE);
										mAlertDialog.dismiss();
										
									}
								});
   							}
   							else
   							{
   								NodeList message = root.getElementsByTagName("message");
               	               if(message.getLength()>0)
               	               {
               	            	   Element ee = (Element)message.item(0);
               	            	   Toast.makeText(EmailVerifyActivity.this, ee.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
               	               }
   							}
   							
                           }
           			}
           			catch(ParserConfigurationException pce){pce.printStackTrace();}
           			catch (UnsupportedEncodingException e){e.printStackTrace();} 
           			catch(SAXException se){se.printStackTrace();}
           			catch (IOException e) {e.printStackTrace();}
                   }
        		}
        	}
        	else if(getClassName(msg).equals(VerifyEvent.class.getName()))
        	{
        		if(msg.what==ConnectionEvent.SUCCESS)
                {
        			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        			try
        			{
        				DocumentBuilder builder = factory.newDocumentBuilder();
        				InputSource source = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
        				Document doc = builder.parse(source);
        				Element root = doc.getDocumentElement();
        				NodeList status = root.getElementsByTagName("statusCode");
        				
        				if(status.getLength()>0)
        				{
        					Element statusElement = (Element)status.item(0);
        					String statusCode = statusElement.getFirstChild().getNodeValue();
        					// D000 shows the server message in a success dialog whose button
        					// returns RESULT_OK with no data and finishes; any other code shows
        					// the message in a fail dialog that only closes. Without a message
        					// element no dialog appears in either case.
        					if(statusCode.equals("D000"))
        					{
        						NodeList message = root.getElementsByTagName("message");
        		               if(message.getLength()>0)
        		               {
        		            	   Element ee = (Element)message.item(0);
        		            	   
        		            	   buildAlertDialog(2, ee.getFirstChild().getNodeValue(), new View.OnClickListener() 
        							{
        								
        								@Override
        								public void onClick(View v) 
        								{
        									mAlertDialog.dismiss();
        									EmailVerifyActivity.this.setResult(RESULT_OK, null);
        									EmailVerifyActivity.this.finish();
        								}
        							});
        		               }
        					}
        					else
        					{
        		               NodeList message = root.getElementsByTagName("message");
        		               if(message.getLength()>0)
        		               {
        		            	   Element ee = (Element)message.item(0);
        		            	   
        		            	   buildAlertDialog(1, ee.getFirstChild().getNodeValue(), null);
        		               }
        					}
        				}
        			}
        			catch(ParserConfigurationException pce){pce.printStackTrace();}
        			catch (UnsupportedEncodingException e){e.printStackTrace();} 
        			catch(SAXException se){se.printStackTrace();}
        			catch (IOException e) {e.printStackTrace();}
                }
        	}
        	else if(getClassName(msg).equals(CheckEmailEvent.class.getName()))
        	{
        		if(msg.what==ConnectionEvent.SUCCESS)
                {
        			 try
        			 {
        				 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        				DocumentBuilder builder = factory.newDocumentBuilder();
        				InputSource source = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
        	            Document doc = builder.parse(source);
        	            Element root = doc.getDocumentElement();
        	            
        	            NodeList status = root.getElementsByTagName("statusCode");
        	            if(status.getLength()>0)
                        {
                            Element statusElement = (Element)status.item(0);
							String statusCode = statusElement.getFirstChild().getNodeValue();
							// N000 chains a SendCertificationEvent for the new address; its reply
							// comes back through the first branch and is parsed, since editing
							// cleared mFirstSend. Any other code shows the server message through
							// LCRMDialog with the shared dialog and the OK text.
							if(statusCode.equals("N000"))
							{
								//email 可用
								SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this, mEmailString,null,LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
							else
							{
								NodeList message = root.getElementsByTagName("message");
               	               if(message.getLength()>0)
               	               {
               	            	   Element ee = (Element)message.item(0);
               	            	   LCRMDialog.buildAlertDialog(EmailVerifyActivity.this, mAlertDialog, 0, ee.getFirstChild().getNodeValue(), getResources().getString(R.string.text_alert_ok), null);
               	            	   
               	               }
							}
                        }
        			}
        			catch(ParserConfigurationException pce){pce.printStackTrace();}
        			catch (UnsupportedEncodingException e){e.printStackTrace();} 
        			catch(SAXException se){se.printStackTrace();}
        			catch (IOException e) {e.printStackTrace();}
                }
        	}
        }

    };
    
    /**
     * Inflates a fresh alert view into the shared dialog. type 0 hides the icon, 1 shows the fail
     * icon, 2 shows the success icon, and any other value keeps the icon as the layout defines it.
     * A null listener gives an OK button that only dismisses.
     */
    void buildAlertDialog(int type,String msg,View.OnClickListener listener)
    {
    	mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
		// Setting new content replaces the previous alert, so only the latest message is ever
		// visible.
		mAlertDialog.setContentView(mAlertView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout close = (RelativeLayout)mAlertView.findViewById(R.id.btn_ok);
		TextView msg_str = (TextView)mAlertView.findViewById(R.id.alert_msg);
		ImageView img = (ImageView)mAlertView.findViewById(R.id.alert_img);
		msg_str.setText(msg);
		if(type==0)//hint
		{
			img.setVisibility(View.GONE);
		}
		else if(type==1)//fail
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert3_no);
		}
		else if(type==2)//success
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert4_yes);
		}
		if(listener!=null)
		{
			close.setOnClickListener(listener);
		}
		else
		{
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					mAlertDialog.dismiss();
				}
			});
		}
		mAlertDialog.show();
    }
}
