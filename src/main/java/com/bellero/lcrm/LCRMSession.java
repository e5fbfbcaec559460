/*
 * Holds the static session settings that request events read: the main API URL, the aid and the
 * exchange host. It also starts initialization by queuing a server-time request. initWithHost
 * stores the callback, URL and aid, then hands a GetServerTimeEvent to ConnectionService. When the
 * reply reaches the shared handler, a time value is parsed from the XML and passed to
 * Utility.setTimeDiff, and the callback gets true; a parse, number or connection failure gives
 * false. All state is static, so a later init call overwrites earlier settings and the callback.
 */
package com.bellero.lcrm;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetServerTimeEvent;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LCRMSession {

	public interface InitCallback {
		public void initStatus(boolean success);
	}

	/**
	 * Appended directly to the host in initWithHost, so the host must end with a slash to give
	 * ".../xmlapi/getXML.php".
	 */
	private static final String API = "xmlapi/getXML.php";
	private static String AID = "";
	private static String API_HOST = "";
	private static String EXCHANGE_API_HOST = "";
	private static InitCallback mCallback;

	public static void initWithHost(Context mContext, String host, String aid, InitCallback callback) {

		mCallback = callback;
		API_HOST = host + API;
		AID = aid;

		// The handler is attached before the event is queued, so the reply always has a receiver.
		GetServerTimeEvent event = new GetServerTimeEvent(mContext);
		event.setHandler(handler);
	
		ConnectionService.getInstance().addAction(event);
	}

	public static void initExchangeWithHost(Context mContext, String host){
		// Must run before exchange events are constructed, because CancelExchangeItemEvent reads
		// this value in its constructor.
		EXCHANGE_API_HOST = host;
	}

	public static String getExchangeApiHost(){
		return EXCHANGE_API_HOST;
	}

	public static String getAID() {
		return AID;
	}

	public static String getAPTHost() {
		return API_HOST;
	}

	public static void setMD5Data(String MD5Data) {
		Utility.setMD5Data(MD5Data);
	}

	private static void notifyInitFailed() {
		if (mCallback != null) {
			mCallback.initStatus(false);
		}
	}

	static EventHandler handler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			// Only replies whose class name is GetServerTimeEvent's are handled; messages from
			// other events sharing this handler are ignored.
			if (getClassName(msg).equals(GetServerTimeEvent.class.getName())) {

				switch (msg.what) {
				case ConnectionEvent.SUCCESS:

					DocumentBuilderFactory fctr = DocumentBuilderFactory.newInstance();
					try {
						// Rejects DOCTYPE declarations; if the parser lacks the feature, the
						// exception is swallowed and parsing goes on.
						fctr.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// feature not supported by this parser
					}
					DocumentBuilder bldr;

					try {

						bldr = fctr.newDocumentBuilder();

						InputSource insrc = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
						Document doc = bldr.parse(insrc);

						// Expects a time element inside a get_time element; if either level is
						// missing, the list is empty and init fails.
						NodeList get_time = doc.getDocumentElement().getElementsByTagName("get_time");
						if (get_time.getLength() > 0)
							get_time = ((Element) get_time.item(0)).getElementsByTagName("time");

						if (get_time.getLength() > 0 && get_time.item(0).getNodeName().equals("time")) {

							String value = "";

							// Older platforms may split text over several child nodes, so all are
							// concatenated; newer ones read only the first child. An empty time
							// element leaves value "", so Long.valueOf throws
							// NumberFormatException and init fails; text 12345 gives 12345L.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
								value = new String();
								for (int j = 0; j < get_time.item(0).getChildNodes().getLength(); ++j) {
									value += get_time.item(0).getChildNodes().item(j).getNodeValue();
								}
							} else {

								if (get_time.item(0).getFirstChild() != null)
									value = get_time.item(0).getFirstChild().getNodeValue();
							}

							BelleRoLog.e("Service time" + value);

							Utility.setTimeDiff(Long.valueOf(value));

							if (mCallback != null) {
								mCallback.initStatus(true);
							}
						} else {
							notifyInitFailed();
						}

					} catch (SAXException e) {
						e.printStackTrace();
						notifyInitFailed();
					} catch (IOException e) {
						e.printStackTrace();
						notifyInitFailed();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						notifyInitFailed();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						notifyInitFailed();
					}

					break;

				// Any other code, such as ERROR, reports failure.
				default:
					if (mCallback != null) {
						mCallback.initStatus(false);
					}
					break;
				}
			}
		}
	};

}
