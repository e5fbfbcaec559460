/*
 * Shows and changes the link between the current member account and a Facebook login. onCreate
 * reads the module's moid and apid from the launching intent and picks the connected or
 * unconnected layout from the stored fb_id. The buttons either open a Facebook session and, once
 * the Graph "me" request returns a user, queue a connect event, or queue a disconnect event. Every
 * event carries mHandler, whose dispatchMessage parses the XML reply and updates both the stored
 * account and the visible layout; the mFBID kept by the login callback is what gets saved on a
 * success code.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectFacebookEvent;
import com.bellero.lcrm.connection.event.ConnectSinaEvent;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("unused")
public class ConnectionActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request code compared in onActivityResult; the result reaches the active Facebook session
	 * only when it matches and the result code is RESULT_OK.
	 */
	private static final int FACEBOOK_LOGIN = 0xFACE;
	
	private Context mContext;
	private RelativeLayout mBtnBack,mBtnDisconnect,mBtnFB,mBtnWeChat,
		mNoConnectLayout,mConnectLayout;
	private TextView mID;
	/**
	 * mMoid and mApid stay null when the intent has no "module" extra, and are then passed as null
	 * to every event.
	 */
	private String mMoid;
	private String mApid;
	/**
	 * Facebook user id from the last Graph "me" reply; it is written into the stored account when
	 * a connect reply reports S300 or 1.
	 */
	private String mFBID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_connect);
		mContext = this;
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnDisconnect = (RelativeLayout)findViewById(R.id.btn_disconnect);
		mBtnFB = (RelativeLayout)findViewById(R.id.btn_fb);
		mBtnWeChat = (RelativeLayout)findViewById(R.id.btn_wc);
		mNoConnectLayout = (RelativeLayout)findViewById(R.id.no_connect_layout);
		mConnectLayout = (RelativeLayout)findViewById(R.id.sns_connect_layout);
		mID = (TextView)findViewById(R.id.connect_id);
		// The extra is read twice; the first read only guards against casting a missing value.
		if(getIntent().getSerializableExtra("module")!=null)
		{
			MemberModuleObject mmo = (MemberModuleObject)getIntent().getSerializableExtra("module");
			mMoid = mmo.moid;
			mApid = mmo.apid;
		}
		// An empty fb_id means no link is stored, so the no-connect layout and the Facebook button
		// are shown; otherwise the connected layout shows the stored id.
		if(LCRMUtility.getUserAccount(mContext).fb_id.equals(""))
		{
			mConnectLayout.setVisibility(View.GONE);
			mNoConnectLayout.setVisibility(View.VISIBLE);
			mBtnFB.setVisibility(View.VISIBLE);
		}
		else
		{
			mConnectLayout.setVisibility(View.VISIBLE);
			mNoConnectLayout.setVisibility(View.GONE);
			mBtnFB.setVisibility(View.GONE);
			mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
		}
		mBtnBack.setOnClickListener(this);
		mBtnDisconnect.setOnClickListener(this);
		mBtnFB.setOnClickListener(this);
		mBtnWeChat.setOnClickListener(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded to the session, so a cancelled login is never
		// passed on.
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) {
			case FACEBOOK_LOGIN:
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
				
				break;
			}
		}
        
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.btn_back)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if(v.getId()==R.id.btn_disconnect)
		{
			// Disconnect sends "2" with the stored fb_id; connect_type picks the Facebook or Sina
			// event class, and mHandler treats replies of both classes the same way.
			if(LCRMUtility.getUserAccount(mContext).connect_type.equals("0"))//facebook
			{
				ConnectFacebookEvent event = new ConnectFacebookEvent(mContext, mMoid, mApid, "2", LCRMUtility.getUserAccount(mContext).m_id, LCRMUtility.getUserAccount(mContext).fb_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
			else
			{
				ConnectSinaEvent event = new ConnectSinaEvent(mContext, mMoid, mApid, "2", LCRMUtility.getUserAccount(mContext).m_id, LCRMUtility.getUserAccount(mContext).fb_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
		else if(v.getId()==R.id.btn_fb)
		{
			List<String> permissions = new ArrayList<String>();
            permissions.add("email");
            
			// Opens a session with the email permission; the callback can run for several state
			// changes, and only an opened session goes on to fetch the user.
			Session.openActiveSession(this, true, permissions, new Session.StatusCallback() 
			{
				
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if(session.isOpened())
					{
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
							
							@Override
							public void onCompleted(GraphUser user, Response response) 
							{
								// Ignores replies for a session that is no longer the active one,
								// so a stale login cannot queue a connect event.
								if(session==Session.getActiveSession())
								{
									if(user!=null)
									{
										mFBID = user.getId();
										// Connect sends "1" with the Graph user id, the same value
										// kept in mFBID for the reply handler.
										ConnectFacebookEvent event = new ConnectFacebookEvent(mContext, mMoid, mApid, "1", LCRMUtility.getUserAccount(mContext).m_id, user.getId());
										event.setHandler(mHandler);
										ConnectionService.getInstance().addAction(event);
									}
								}
								
							}
						});
						// Runs the request in the background; onCompleted is called later with the
						// user or null.
						Request.executeBatchAsync(request);
					}
					
				}
			});
		}
	}
	
	EventHandler mHandler = new EventHandler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
        	// Only SUCCESS messages of the two connect event classes are parsed; anything else is
        	// ignored and parse errors are only printed.
        	if(getClassName(msg).equals(ConnectFacebookEvent.class.getName())||getClassName(msg).equals(ConnectSinaEvent.class.getName()))
        	{
        		if(msg.what==ConnectionEvent.SUCCESS)
                {
        			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
        			 try
        			 {
        				DocumentBuilder builder = factory.newDocumentBuilder();
        				// msg.obj is the reply as a String; it is turned into UTF-8 bytes so the
        				// DOM parser can read it.
        				InputSource source = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
        	            Document doc = builder.parse(source);
        	            Element root = doc.getDocumentElement();
        	            
        	            NodeList status = root.getElementsByTagName("statusCode");
        	            // Only the first statusCode element counts; a reply without one changes
        	            // nothing.
        	            if(status.getLength()>0)
                        {
                            Element statuse = (Element)status.item(0);
							String S300 = statuse.getFirstChild().getNodeValue();
							// S300 or 1 saves mFBID and shows the connected layout; S301 only
							// shows the already stored id; S302 and S303 clear the stored id and
							// return to the no-connect layout. Any other code leaves the screen
							// and account unchanged.
							if(S300.equals("S300")||S300.equals("1"))
							{
								LCRMUtility.getUserAccount(mContext).fb_id = mFBID;
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
								mConnectLayout.setVisibility(View.VISIBLE);
								mNoConnectLayout.setVisibility(View.GONE);
								mBtnFB.setVisibility(View.GONE);
								mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
							}
							else if(S300.equals("S301"))
							{
								mConnectLayout.setVisibility(View.VISIBLE);
								mNoConnectLayout.setVisibility(View.GONE);
								mBtnFB.setVisibility(View.GONE);
								mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
							}
							else if(S300.equals("S302"))
							{
								mConnectLayout.setVisibility(View.GONE);
								mNoConnectLayout.setVisibility(View.VISIBLE);
								mBtnFB.setVisibility(View.VISIBLE);
								LCRMUtility.getUserAccount(mContext).fb_id = "";
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
							}
							else if(S300.equals("S303"))
							{
								mConnectLayout.setVisibility(View.GONE);
								mNoConnectLayout.setVisibility(View.VISIBLE);
								mBtnFB.setVisibility(View.VISIBLE);
								LCRMUtility.getUserAccount(mContext).fb_id = "";
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
							}
                        }
        			}
        			catch(SAXException se){se.printStackTrace();}
        			catch (IOException e) {e.printStackTrace();}
        			catch (ParserConfigurationException e) {e.printStackTrace();}
                }
        	}
        }

    };
}
