/*
 * Shows a paged list of point records for one member module and opens a detail screen for a tapped
 * record. onCreate reads a MemberModuleObject from the "module" extra and queues a
 * GetPointRecordEvent at offset start. Each pull on the RefreshListView queues the same request
 * again with the current start. Replies reach mHandler, which parses the XML, appends records to
 * mPoints, switches between the no-data and data layouts, and advances start. PointAdapter draws
 * rows straight from mPoints, so the handler, the refresh listener, the item click and the adapter
 * all share mPoints and start.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPointRecordEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.PointObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.RefreshListView;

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

public class PointRecordActivity extends Activity{
	
	private Context mContext;
	
	private RelativeLayout mBtnBack;
	
	private RefreshListView mListView;
	
	private PointAdapter mAdapter;
	
	/**
	 * Records are only ever appended here, never cleared. The adapter's getCount and getView and
	 * the item-click lookup all index this list directly.
	 */
	private List<PointObject> mPoints = new ArrayList<PointObject>();
	
	//記錄點數訊息的起始
	private String start = "0";
	
	/**
	 * mMoid and mApid are set only when the "module" extra is present. Otherwise they stay null
	 * and are passed as they are by onRefresh and the item click.
	 */
	private String mMoid;
	private String mApid;
	
	private RelativeLayout mNoDataLayout;
	private LinearLayout mRecordLayout;
	
	private TextView mMessage;
	
	
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		mContext = this;
   		setContentView(R.layout.activity_point_record);
   		
   		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
   		
   		mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
   		
   		mRecordLayout = (LinearLayout) findViewById(R.id.data_layout);
   		
   		mListView = (RefreshListView)findViewById(R.id.point_list);
   		mMessage = (TextView)findViewById(R.id.message);
   		mAdapter = new PointAdapter(this);
   		
   		// The screen starts on the no-data layout until a reply has added at least one record.
   		mNoDataLayout.setVisibility(View.VISIBLE);
   		mRecordLayout.setVisibility(View.GONE);
   		
   		mBtnBack.setOnClickListener(new View.OnClickListener() {

   			@Override
   			public void onClick(View v) {
   				
   				PointRecordActivity.this.finish();
   				PointRecordActivity.this.overridePendingTransition(R.anim.push_right_in,
					 			R.anim.push_right_out);
   			}
   		});
   		
   		// Without the "module" extra no first request is queued, and the list stays empty until a
   		// refresh is triggered.
   		if(this.getIntent().getSerializableExtra("module") != null) {
   			MemberModuleObject module = (MemberModuleObject)(this.getIntent().getSerializableExtra("module"));
   			// start is still "0" here, so the first page is requested from offset 0.
   			GetPointRecordEvent points = new GetPointRecordEvent(mContext, module.moid, module.apid, LCRMUtility.getUserAccount(mContext).m_id, start);
   			points.setHandler(mHandler);
   			ConnectionService.getInstance().addAction(points);
   			mMoid = module.moid;
   			mApid = module.apid;
   		}
   		
   		
   		mListView.setAdapter(mAdapter);
   		
   		// Each refresh reuses the current start, so it asks for the records after those already
   		// loaded rather than reloading from the top.
   		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					GetPointRecordEvent points = new GetPointRecordEvent(mContext, mMoid, mApid, LCRMUtility.getUserAccount(mContext).m_id, start);
					points.setHandler(mHandler);
					ConnectionService.getInstance().addAction(points);
				}
   		});
   		
   		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detail = new Intent(PointRecordActivity.this, PointDetailActivity.class);
				detail.putExtra("moid", mMoid);
				detail.putExtra("apid", mApid);
				// The clicked position is used directly as an index into mPoints to pick the p_id
				// passed to the detail screen.
				detail.putExtra("p_id", ((PointObject)mPoints.get(position)).p_id);
				PointRecordActivity.this.startActivity(detail);
				PointRecordActivity.this.overridePendingTransition(R.anim.push_left_in,
			 			R.anim.push_left_out);
			}
   		});
	}
   
   	/**
   	 * Receives connection results and picks the source event by getClassName(msg).
   	 */
   	EventHandler mHandler = new EventHandler(){

			@Override
			public void dispatchMessage(Message msg) {
				
				// Only GetPointRecordEvent replies with what 10001 are handled. Other
				// GetPointRecordEvent replies only end the refresh; any other message is ignored.
				if(getClassName(msg).equals(GetPointRecordEvent.class.getName())){
					// On a non-success reply only the refresh indicator is stopped. mPoints and
					// start stay unchanged, so the next refresh asks for the same offset again.
					if(msg.what == ConnectionEvent.SUCCESS){
						
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
					    DocumentBuilder db = null;    
						try {
							db = dbf.newDocumentBuilder();
						    Document doc = null;   
						    Element elementRoot = null;
						    
								// msg.obj is cast to a String of XML and encoded as UTF-8 bytes
								// before parsing.
								doc = db.parse(new InputSource(new ByteArrayInputStream(((String)(msg.obj)).getBytes("utf-8"))));
							    elementRoot = doc.getDocumentElement(); 
							    // getElementsByTagName matches descendants at any depth, so every
							    // "list" element in the reply becomes one PointObject.
							    NodeList nodeList = elementRoot.getElementsByTagName("list");
							    
							    for(int i=0; i<nodeList.getLength(); i++){
									Element contentElement = (Element)nodeList.item(i);
									PointObject contentObject = new PointObject();
									contentObject.setDatas(contentElement.getChildNodes());
									mPoints.add(contentObject);
								}
							    
							    // The check uses the total size of mPoints, not this page's count.
							    // A later empty page therefore keeps the already-loaded list
							    // visible.
							    if(mPoints.size() > 0){
							    	 mNoDataLayout.setVisibility(View.GONE);
								     mRecordLayout.setVisibility(View.VISIBLE);
							    }else{
							    	 mNoDataLayout.setVisibility(View.VISIBLE);
								     mRecordLayout.setVisibility(View.GONE);
							    	
							    }
							     
							    NodeList status_code = elementRoot.getElementsByTagName("statusCode"); 
							    // This runs after the size check, so a statusCode of "S401" wins:
							    // it shows the no-data layout with the server's message even if
							    // records were loaded.
							    if(status_code.item(0).getFirstChild().getNodeValue().equals("S401")){
							    	String message = elementRoot.getElementsByTagName("message").item(0).getFirstChild().getNodeValue().toString();
							    	 mNoDataLayout.setVisibility(View.VISIBLE);
								     mRecordLayout.setVisibility(View.GONE);
								     mMessage.setText(message);
							    }
							    
							    mListView.onRefreshComplete();
							    // count is this reply's record count. It decides whether
							    // refreshing stays enabled and is added to start, for example "0"
							    // plus 20 records gives "20" for the next request.
							    int count = nodeList.getLength();
							   
							    //當抓取的list筆數小於page值時，代表已無資料，將下拉刷新取消
							    int limit = 0;
							    // If "page" is missing or not numeric, the exception is swallowed
							    // and limit stays 0. Then count < limit is false and refreshing
							    // stays enabled.
							    try{
							    	Element page = (Element)elementRoot.getElementsByTagName("page").item(0);
								    limit = Integer.valueOf(page.getFirstChild().getNodeValue());
							    }catch(Exception ex){
							    	
							    }
							    
							    // Example: with page 20, a reply of 12 records disables further
							    // refreshes, while a reply of 20 keeps them enabled.
							    if(count < limit){
							    	mListView.setRefreshable(false);
							    }else{
							    	mListView.setRefreshable(true);
							    }
							    
							    //每次讀取到listView都將開始值往上加
							    start = Integer.toString(Integer.valueOf(start) + count);
							    
						} catch (SAXException e) {
							e.printStackTrace();
							mListView.onRefreshComplete();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
						
						// This runs after a parse failure as well, so any records appended before
						// the exception are still shown.
						mAdapter.notifyDataSetChanged();
					}else{
						mListView.onRefreshComplete();
					}
				}				
			}
	   	
	   	
	   };
	   
	   

	 /**
	  * Reads the outer activity's mPoints rather than keeping its own copy, so appending to
	  * mPoints and calling notifyDataSetChanged is enough to update the rows.
	  */
	 class PointAdapter extends BaseAdapter{
			
		   private Context mContext;
			
			private LayoutInflater mInflater;
			
			public PointAdapter(Context context){
				mContext = context;
				mInflater= LayoutInflater.from(context); 
			}

			@Override
			public int getCount() {
				return mPoints.size();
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
			public View getView(int position, View converView, ViewGroup parent) {
				 ViewHolder viewHolder;
				 // A recycled row already carries its ViewHolder as its tag, so the three
				 // findViewById lookups run only when a row is first inflated.
				 if(converView==null){
					 converView = mInflater.inflate(R.layout.view_point_record_item,null);
					 
					 viewHolder = new ViewHolder();
					 viewHolder.date = (TextView) converView.findViewById(R.id.point_date);
					 viewHolder.event = (TextView) converView.findViewById(R.id.point_title);
					 viewHolder.point = (TextView) converView.findViewById(R.id.point_point);
					 converView.setTag(viewHolder);
				 }else{
					 viewHolder = (ViewHolder) converView.getTag();
				 }
				 
				 viewHolder.date.setText(mPoints.get(position).date);
				 viewHolder.event.setText(mPoints.get(position).event);
				 
				 // When calculate is "1" the points are shown with a leading minus in the
				 // branch_top_bar_text color. Any other value shows the raw points in
				 // holo_red_light.
				 if(mPoints.get(position).calculate.equals("1")){
					 Resources rs = mContext.getResources();
					 viewHolder.point.setTextColor(rs.getColor(R.color.branch_top_bar_text));
					 viewHolder.point.setText("-"+mPoints.get(position).points);
				 }else{
					 Resources rs = mContext.getResources();
					 viewHolder.point.setTextColor(rs.getColor(android.R.color.holo_red_light));
				     viewHolder.point.setText(mPoints.get(position).points);
				 }
				 
				 return converView;
			}
			
	  }

	 
	 /**
	  * Caches a row's three TextViews, stored on the row view through setTag.
	  */
	 class ViewHolder{
		 public TextView date;
		 public TextView event;
		 public TextView point;
	 }
		

}
