/*
 * Lists the car rental orders for the stored username and password and lets the user cancel one.
 * onCreate queues an order-info request on the shared ConnectionService, and mHandler receives the
 * reply, parses its XML into mList and switches between the empty and data layouts. InfoAdapter
 * reads mList by position to build each row. A row's cancel button records its position in
 * mCancel, asks for confirmation, then queues a cancel request. On a successful cancel reply the
 * handler updates that row and queues a fresh order-info request, which rebuilds mList.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarCancelOrderEvent;
import tw.dorlenor.com.a78.connection.event.CarGetOrderInfoEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.CarOrderInfoObject;
import tw.dorlenor.com.a78.tool.Utility;

public class CarOrderInfoActivity extends BaseActivity {
	private ListView mInfoList;
	private InfoAdapter mAdapter;
	/**
	 * Filled by mHandler from each order-info reply and read by position in InfoAdapter, so the
	 * row count always equals its size.
	 */
	private List<CarOrderInfoObject> mList = new ArrayList<CarOrderInfoObject>();
	private Button mBack;
	private RelativeLayout mNoDataLayout, mDataLayout;
	/**
	 * Position of the row whose cancel button was last pressed; the cancel reply handler uses it
	 * to update that row, so it relies on mList not having been rebuilt in between.
	 */
	private int mCancel;
	/**
	 * Created empty in onCreate and replaced by a shown dialog when a cancel is confirmed; the
	 * cancel reply dismisses whichever instance is current.
	 */
	private ProgressDialog proDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_order_info);
		
		mInfoList = (ListView)findViewById(R.id.order_list);
		mBack = (Button)findViewById(R.id.btn_back);
		mNoDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);
		mDataLayout = (RelativeLayout) findViewById(R.id.data_layout);
		
            mAdapter = new InfoAdapter(this);
            mInfoList.setAdapter(mAdapter);
            
            proDialog = new ProgressDialog(this);

            // The request carries the stored credentials and replies through mHandler, which fills
            // the list.
            CarGetOrderInfoEvent info = new CarGetOrderInfoEvent(this, Utility.carGetUsername(), Utility.carGetPassword());
            info.setHandler(mHandler);
            ConnectionService.getInstance().addAction(info);
            
            mBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					// Applied right after finish so the return transition slides to the right.
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
		
	}
	
	@Override
	protected void onResume() {
		// Registers this activity with the connection service for error messages before the
		// superclass resume runs.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	/**
	 * Returns the trimmed text of the first child of the first element named tag, or an empty
	 * string when no such element or child exists; for example, a cancel_status element holding "
	 * Y " gives "Y".
	 */
	private String getTagText(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		if(list.getLength() == 0 || list.item(0).getFirstChild() == null)
			return "";
		String value = list.item(0).getFirstChild().getNodeValue();
		return value == null ? "" : value.trim();
	}
	
	EventHandler mHandler = new EventHandler() {
		@Override
        public void dispatchMessage(Message msg) {
			// Replies are routed by the event class they came from; a non-success code does
			// nothing here, except that a cancel reply still dismisses the progress dialog.
			if(getClassName(msg).equals(CarGetOrderInfoEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			NodeList nodes;
	    			
	    			// Clearing before parsing makes each reply replace the previous orders rather
	    			// than append to them.
	    			if(!mList.isEmpty())
	    				mList.clear();
	    			
			    		try {
							DocumentBuilder builder = factory.newDocumentBuilder();
							// msg.obj is expected to be the reply body as a String; it is encoded
							// as UTF-8 bytes for the parser.
							Document document = builder.parse(new InputSource(
					                  new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
							
							Element root = document.getDocumentElement();
			
			    			// getElementsByTagName searches all descendants, so each order element
			    			// at any depth becomes one CarOrderInfoObject, filled from that
			    			// element's child nodes.
			    			nodes = root.getElementsByTagName("order");
			    			for(int i = 0; i < nodes.getLength(); i++){
			    				Element ele = (Element)nodes.item(i);
			    				CarOrderInfoObject obj = new CarOrderInfoObject();
			    				obj.setData(ele.getChildNodes());
			    				mList.add(obj);
			    			}
			    			
			    			// With no orders the empty-state layout is shown; otherwise the data
			    			// layout is shown and the adapter redraws from mList.
			    			if(mList.size() == 0){
			    				mNoDataLayout.setVisibility(View.VISIBLE);
			    				mDataLayout.setVisibility(View.GONE);
			    			}else{
			    				mNoDataLayout.setVisibility(View.GONE);
			    				mDataLayout.setVisibility(View.VISIBLE);
			    				mAdapter.notifyDataSetChanged();
			    			}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
	    			
				}
			}else if(getClassName(msg).equals(CarCancelOrderEvent.class.getName())){
				// Dismissed before the result is checked, so the spinner also closes on failure
				// codes.
				if(proDialog.isShowing())
					proDialog.dismiss();
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			
			    		try {
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document document = builder.parse(new InputSource(
					                  new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
							
							Element root = document.getDocumentElement();
							
							String success = getTagText(root, "cancel_status");
							// Only Y or y counts as success; any other value, including the empty
							// string from a missing tag, takes the failure branch and shows the
							// reply's message text.
							if(success.equals("Y") || success.equals("y")){
								new AlertDialog.Builder(CarOrderInfoActivity.this)
					    		.setMessage("已成功取消訂單")
					    		.setPositiveButton(CarOrderInfoActivity.this.getResources().getString(R.string.dialog_ok), null)
					    		.show();
								// Clears the row's cancel flag, then a new order-info request
								// rebuilds mList from the server.
								mList.get(mCancel).order_cancel = "";
								 CarGetOrderInfoEvent info = new CarGetOrderInfoEvent(CarOrderInfoActivity.this, Utility.carGetUsername(), Utility.carGetPassword());
						         info.setHandler(mHandler);
						         ConnectionService.getInstance().addAction(info);
							}else{
								String text = getTagText(root, "message");
								
								new AlertDialog.Builder(CarOrderInfoActivity.this)
					    		.setTitle("取消失敗")
					    		.setMessage(text)
					    		.setPositiveButton(CarOrderInfoActivity.this.getResources().getString(R.string.dialog_ok), null)
					    		.show();	
							}
			    			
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
    
    /**
     * Binds mList rows to list item views; getItem and getItemId return placeholders, so rows are
     * only reached by position.
     */
    class InfoAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
    	
    	public InfoAdapter(Context context) {
    		mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int pos = position;
			ViewHolder holder;
			// A null or TextView convertView is replaced by a freshly inflated row with a new
			// ViewHolder; any other convertView is expected to carry the holder set below.
			if(convertView == null || convertView instanceof TextView){
				convertView = mInflater.inflate(R.layout.view_car_order_list_item, null);
				
				holder = new ViewHolder();            
				holder.orderNo = (TextView)convertView.findViewById(R.id.order_number);
				holder.getDate = (TextView)convertView.findViewById(R.id.my_get_car_date);
				holder.backDate = (TextView)convertView.findViewById(R.id.my_back_car_date);
				holder.getPos = (TextView)convertView.findViewById(R.id.my_get_pos);
				holder.content = (TextView)convertView.findViewById(R.id.my_content);
				holder.carModel = (TextView)convertView.findViewById(R.id.my_select_car_type);
				holder.Item = (TextView)convertView.findViewById(R.id.my_sel_item);
				holder.status = (TextView)convertView.findViewById(R.id.status);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.cancel = (Button)convertView.findViewById(R.id.cancel);
				
				convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();              
            }
			
			holder.orderNo.setText(mList.get(pos).order_id);
			holder.getDate.setText(mList.get(pos).pickup_time);
			holder.backDate.setText(mList.get(pos).return_time);
			holder.getPos.setText(mList.get(pos).get_location);
			holder.content.setText(mList.get(pos).product_name);
			holder.carModel.setText(mList.get(pos).carmodel_name);
			holder.Item.setText(mList.get(pos).order_desc);
			holder.status.setText(mList.get(pos).order_status);
			holder.price.setText(mList.get(pos).price);
			// N or n hides the button and Y or y shows it enabled; any other value, such as the
			// empty string set after a cancel, leaves the button as the recycled view had it.
			if(mList.get(pos).order_cancel.equals("N") || mList.get(pos).order_cancel.equals("n")){
				holder.cancel.setVisibility(View.GONE);
			}else if(mList.get(pos).order_cancel.equals("Y") || mList.get(pos).order_cancel.equals("y")){
				holder.cancel.setText("取消交易並退款");
				holder.cancel.setEnabled(true);
				holder.cancel.setVisibility(View.VISIBLE);
			}
			
			// A new listener is set on each bind so the click uses this row's position.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stored before confirmation so the cancel reply can find this row.
					mCancel = pos;
					new AlertDialog.Builder(CarOrderInfoActivity.this)
					.setTitle("注意")
	        		.setMessage("10日前可直接於APP取消交易並退款，10日內欲退款請連絡站所，退款說明如下：\n"+
								"a.於預定取車日當日或不通知取消，不退費。\n"+
								"b.於預定取車日前1 日內取消(不含取車當日)，退20%。\n"+
								"c.於預定取車日前2-3 日前取消(不含取車當日)，退30%。\n"+
								"d.於預定取車日前4-6 日前取消(不含取車當日)，退40%。\n"+
								"e.於預定取車日前7-9 日前取消(不含取車當日)，退50%。\n"+
								"f.於預定取車日10 日前(含第10日)取消(不含取車當日)，退100%。\n確定要取消本次交易嗎？")
	        		.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), 
	        				new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A cancelable, indeterminate progress dialog; assigning it to
									// proDialog lets the reply handler dismiss it.
									proDialog = ProgressDialog.show(mContext, "", "處理中，請稍後。", true, true);
									 // Cancels by this row's order_id, read from mList when the
									 // dialog is confirmed.
									 CarCancelOrderEvent cancel = new CarCancelOrderEvent(mContext, Utility.carGetUsername(), Utility.carGetPassword(), 
													 mList.get(pos).order_id);
									 cancel.setHandler(mHandler);
									 ConnectionService.getInstance().addAction(cancel);
									
								}
							})
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel),null).show();
						
				}
			});
			
			
			return convertView;
		}
    	
    }
    
    /**
     * Holds a row's child views on the row through setTag, so rebinding avoids repeated
     * findViewById lookups.
     */
    class ViewHolder{
    	TextView orderNo, getDate, backDate, Item, carModel, getPos, content, status, price;
    	Button cancel;
    }
}
