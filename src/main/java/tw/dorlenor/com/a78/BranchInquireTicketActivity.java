/*
 * Shows the details of one purchased ticket order, fetched from the server when the screen opens.
 * onCreate reads the order identifiers from the launching intent, queues a
 * BreanchInquireTicketEvent on the shared ConnectionService and registers mHttpHandler as its
 * callback. When the reply arrives, the handler parses the XML body, builds a
 * BranchOrderInfoObject from the order element and a BranchOrderObject from the list entries.
 * setOrderData then copies their fields into the text views and the QR image, and the scroll view
 * is reset to the top. Until a successful reply is parsed, the views keep their layout defaults.
 */
package tw.dorlenor.com.a78;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BreanchInquireTicketEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.BranchOrderInfoObject;
import tw.dorlenor.com.a78.object.BranchOrderObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

public class BranchInquireTicketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "mode" intent extra; a missing extra falls back to MODE_NORMAL.
     */
    public static final int MODE_PUSH = 0;
    public static final int MODE_NORMAL = 1;

    private Context mContext;
    private ProgressDialog payDialog;
    private RelativeLayout mBack;

    private TextView mTickName;
    private TextView mTicketNum;
    private TextView mTicketStatus;
    private TextView mTicketUseTime;
    private TextView mTicketMoney;
    private TextView mBuyDate;
    private TextView mExpirationDate;
    private TextView mQRTicketNum;
    private TextView mMessage;
    private TextView mPayMathod;
    private TextView mTicketName;
    private TextView mTicketPhone;
    private TextView mTicketMail;
    private TextView mTicketAdd;
    private TextView mTicketElse;
    private TextView mUniform;
    private TextView mAddress;
    private TextView mTel;
    private TextView mBoss;
    private TextView mPublisher;

    private PicImageView mQR;
    private ScrollView mScrollView;

    private int mode;

    private String aid;
    private String cid;
    private String oid;
    private String apid;
    private String oct_id;
    private String fb_id;

    private String clientId = "";
    private boolean isForceLogin = false;
    private boolean isConfirmLogin = true;
    private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
    private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
    /**
     * Set from the last "list" element of the reply. It stays null until a reply with at least one
     * such element is parsed, which is why setOrderData checks it before use.
     */
    private BranchOrderObject ticket;
    /**
     * Passed as the start count argument of the inquiry event; this screen only ever sends its
     * initial "0".
     */
    private String start_count = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_inquire_ticket);
        mContext = this;
        mBack = (RelativeLayout) findViewById(R.id.btn_back);

        mTickName = (TextView) findViewById(R.id.ticket_name);
        mTicketNum = (TextView) findViewById(R.id.ticket_num);
        mTicketStatus = (TextView) findViewById(R.id.ticket_status);
        mTicketUseTime = (TextView) findViewById(R.id.ticket_use_time);
        mTicketMoney = (TextView) findViewById(R.id.ticket_money);
        mBuyDate = (TextView) findViewById(R.id.order_deliver_time);
        mExpirationDate = (TextView) findViewById(R.id.order_use_date);
        mQRTicketNum = (TextView) findViewById(R.id.ticket_qr_num);
        mMessage = (TextView) findViewById(R.id.sale_msg);
        mPayMathod = (TextView) findViewById(R.id.order_pay_mathod);
        mTicketName = (TextView) findViewById(R.id.order_buyer_name);
        mTicketPhone = (TextView) findViewById(R.id.order_buyer_phone);
        mTicketMail = (TextView) findViewById(R.id.order_buyer_mail);
        mTicketAdd = (TextView) findViewById(R.id.order_buyer_add);
        mTicketElse = (TextView) findViewById(R.id.order_buyer_else);

        mUniform = (TextView) findViewById(R.id.ticket_unified_no);
        mAddress = (TextView) findViewById(R.id.ticket_add);
        mTel = (TextView) findViewById(R.id.ticket_tel);
        mBoss = (TextView) findViewById(R.id.ticket_boss);
        mPublisher = (TextView) findViewById(R.id.ticket_stroe);

        mQR = (PicImageView) findViewById(R.id.pic_qr);

        mScrollView = (ScrollView)findViewById(R.id.scroll);
        mBack.setOnClickListener(this);

        // The reply handler dismisses this dialog if it is showing.
        payDialog = new ProgressDialog(mContext);

        // getStringExtra yields null for any key the caller did not supply, and those nulls are
        // handed to the event unchanged.
        aid = getIntent().getStringExtra("aid");
        cid = getIntent().getStringExtra("cid");
        oid = getIntent().getStringExtra("oid");
        apid = getIntent().getStringExtra("apid");
        oct_id = getIntent().getStringExtra("oct_id");
        fb_id = getIntent().getStringExtra("fb_id");
        mode = getIntent().getIntExtra("mode", MODE_NORMAL);
        // The event takes its application id from Utility.getAID() rather than the "aid" extra
        // read above; the other ids come from the intent. The request runs asynchronously, so
        // onCreate returns before any data arrives.
        BreanchInquireTicketEvent inquireEvent = new BreanchInquireTicketEvent(this, Utility.getAID(), cid, fb_id, start_count, oid, apid, oct_id);
        inquireEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(inquireEvent);
    }


    /**
     * Receives replies from ConnectionService. Only messages produced by BreanchInquireTicketEvent
     * are handled, and every other message is ignored.
     */
    EventHandler mHttpHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {

            if (getClassName(msg).equals(BreanchInquireTicketEvent.class.getName())) {
                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                // On any outcome other than SUCCESS nothing is parsed and the views keep their
                // current contents.
                if (msg.what == ConnectionEvent.SUCCESS) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder builder = factory.newDocumentBuilder();

                        // The reply body arrives as a String in msg.obj. It is re-encoded as UTF-8
                        // bytes so that the DOM parser can read it as a byte stream.
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(
                                ((String) msg.obj).getBytes("utf-8"))));
                        Element root = document.getDocumentElement();
                        NodeList node = root.getElementsByTagName("get_content_shopcar3_order_find");
                        NodeList goodList = root.getElementsByTagName("list");

                        BranchOrderInfoObject contentObject = new BranchOrderInfoObject();
                        // Only the first order element is used. If the reply has none,
                        // setOrderData still runs, with a freshly constructed, unfilled info
                        // object.
                        if (node.getLength() > 0) {
                            Element contentElement = (Element) node.item(0);
                            contentObject.setData(contentElement.getChildNodes());
                        }
                        if (goodList.getLength() > 0) {
                            // Each pass replaces ticket, so with three list elements only the
                            // third one's data remains for display.
                            for (int i = 0; i < goodList.getLength(); i++) {

                                Element contentElement = (Element) goodList.item(i);
                                ticket = new BranchOrderObject();
                                ticket.setData(contentElement.getChildNodes());
                            }
                        }

                        setOrderData(contentObject);

                        // The scroll is posted to mHandler instead of run inline. That way it runs
                        // in a later main-thread message, after the text changes made above.
                        Runnable scrollViewRunable = new Runnable() {

                            @Override
                            public void run() {
                                mScrollView.scrollTo(0, 0);

                            }
                        };
                        mHandler.post(scrollViewRunable);

                    } catch (SAXException e) {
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
    Handler mHandler = new Handler();


    /**
     * Turns a server timestamp in seconds into "year.month.day hour:minute" in the device's
     * default time zone, or into "-" when the value is exactly "0".
     */
    String getTime(String time) {
        String s;
        if (time.equals("0")) {
            s = "-";
        } else {
            Calendar cal = Calendar.getInstance();
            // Long.decode parses the value, so a sign or a hex or octal prefix is accepted.
            // Utility.getTimeDiff() is subtracted in seconds, and the multiplication by 1000 then
            // converts the result to milliseconds.
            cal.setTimeInMillis(((Long.decode(time)) - Utility.getTimeDiff()) * 1000);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1.
            int mounth = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // Fields are not zero-padded, so a time of 9:05 is printed as "9:5".
            s = year + "." + mounth + "." + day + " " + hour + ":" + minute;
        }
        return s;
    }

    /**
     * Copies the parsed order into the views. Every field of obj is set directly, while the ticket
     * name is skipped when no list element was parsed.
     */
    void setOrderData(BranchOrderInfoObject obj) {
        if (ticket != null) mTickName.setText(ticket.sg_name);//折價券名稱
        mTicketNum.setText(obj.BuysafeNo);//購買序號
        //是否已經使用
        if (obj.checkno_status.equals("0")) {
            // Reached only when checkno_status is exactly "0". The colours are opaque ARGB values:
            // green here and grey in the else branch.
            mTicketStatus.setText(getResources().getString(R.string.ticket_statu_s));
            mTicketStatus.setBackgroundColor(0xFF518412);
        } else {
            mTicketStatus.setText(getResources().getString(R.string.ticket_statu_n));
            mTicketStatus.setBackgroundColor(0xFF7D7D7D);
        }

        // Both dates go through getTime, so a "0" timestamp shows as "(-)".
        mBuyDate.setText("(" + getTime(obj.rdt) + ")");

        // The amount is shown as the money_sign string, a space, then obj.total as received, with
        // no number formatting.
        mTicketMoney.setText(getResources().getString(R.string.money_sign) + " " + obj.total);
        mExpirationDate.setText("(" + getTime(obj.sdt) + ")");
        mQRTicketNum.setText(obj.checkno);//折價券號碼
        mMessage.setText(obj.use_intro);//使用說明
        mPayMathod.setText(obj.cpm_title);//付款方式
        mTicketName.setText(obj.name);//買家名字
        mTicketPhone.setText(obj.tel);//電話
        mTicketMail.setText(obj.email);//email
        mTicketAdd.setText(obj.address);//地址
        mTicketElse.setText(obj.memo);//其他
        mQR.setPic(obj.qr_pic);//qrcode
        mUniform.setText(obj.uniform_number);//統編
        mAddress.setText(obj.company_address);//公司地址
        mTel.setText(obj.company_tel);//公司電話
        mBoss.setText(obj.person_charge);//公司負責人
        mPublisher.setText(obj.tickets_publisher);//公司發行人
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen. overridePendingTransition is called right after finish so
            // that closing uses the push_right animation pair instead of the default.
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
        }

    }


}
