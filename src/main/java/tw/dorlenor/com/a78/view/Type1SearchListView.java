/*
 * Shows search results as a paged, tappable article list for the given aid, moid, apid and search
 * text. init inflates the layout, wires the adapter and queues the first ArticleContentEvent at
 * start "0", and pull-to-refresh queues the next page at the current offset. mHandler parses each
 * XML response into ArticleListContentObject rows appended to mContentList. It also switches the
 * flipper to child 0 when nothing has loaded and to child 1 otherwise, and advances start by the
 * rows received. ModuleContentAdapter renders the rows, and tapping one opens ArticleActivity with
 * that row's ids, coordinates and title.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

import tw.dorlenor.com.a78.ArticleActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.ArticleListContentObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

public class Type1SearchListView extends RelativeLayout implements View.OnClickListener{
	private TextView mTitle;
	private Button mBack;
	private ViewFlipper mFlipper;
	
	private RefreshListView mContent;
	/**
	 * Offset of the next result page as a decimal string, sent with every ArticleContentEvent.
	 */
	private String start = "0";
	ModuleContentAdapter mAdapter;
	Context _context;
	boolean search = false;
	/**
	 * All results loaded so far. The list is only appended to, so each page lands beneath the
	 * earlier ones.
	 */
	private List<ArticleListContentObject> mContentList = new ArrayList<ArticleListContentObject>();	
	String aid = "";
	String moid = "";
	String apid = "";
	String searchText = "";

	public Type1SearchListView(Context context, AttributeSet attrs, String aid, String moid, String apid, String searchText) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.searchText = searchText;
		init(_context);
	}

	public Type1SearchListView(Context context, String aid, String moid, String apid, String searchText) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.searchText = searchText;
		init(_context);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	

	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_search_list, this, true);
		// The background bitmap is applied only when the loader reports LOAD_SUCCESS.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(),(Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}
		
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mContent = (RefreshListView) findViewById(R.id.article_list);
		mFlipper = (ViewFlipper) findViewById(R.id.search_flipper);
		
		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);
		
		// The first page is requested at offset "0", and its result is delivered to mHandler.
		ArticleContentEvent mContentEvent = new ArticleContentEvent(_context,aid,moid,apid,start,searchText); 
		mContentEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mContentEvent);
		
		mBack.setOnClickListener(this);
		
		// Each pull asks for rows starting at the current offset, which extends the list.
		mContent.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ArticleContentEvent mContentEvent = new ArticleContentEvent(_context,aid,moid,apid,start,searchText); 
				mContentEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mContentEvent);
			}
		});
	}	
	EventHandler mHandler = new EventHandler () {
		

		// The event class is not checked here. Any SUCCESS message is parsed as a result page, and
		// every other what code only ends the refresh.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
		        case ConnectionEvent.SUCCESS:
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						// Each list element anywhere in the response becomes one
						// ArticleListContentObject.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));  
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						for (int i = 0; i < nodes.getLength(); i++) {
							Element element = (Element) nodes.item(i);
							ArticleListContentObject mData = new ArticleListContentObject();
							mData.setModuleContentData(element.getChildNodes());		
							mContentList.add(mData);
						}
						
						// The check uses the whole accumulated list rather than just this page, so
						// a later empty page keeps the list shown.
						if(mContentList.size() == 0){
							mFlipper.setDisplayedChild(0);
						}else{
							mFlipper.setDisplayedChild(1);
						}
						
						mContent.onRefreshComplete();
						int count = nodes.getLength();
						int page = 0;
						// page stays 0 if the page element is absent or not numeric, which leaves
						// refresh on. For example, page 20 with 12 rows received turns it off.
						try{
							page = Integer.valueOf(((Element) root.getElementsByTagName(
									"page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
							
						}
						if(count < page){
							mContent.setRefreshable(false);
						}else{
							mContent.setRefreshable(true);
						}
						// For example, start "20" plus 12 rows becomes "32".
						start = Integer.toString(Integer.valueOf(start) + count);
					} catch (SAXException e) {
						e.printStackTrace();
						mContent.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					// The adapter is notified whether or not the parse succeeded.
					mAdapter.notifyDataSetChanged();
					break;
				default:
					mContent.onRefreshComplete();
					break;
				}
			}
	};
	
	
	/**
	 * Row views cached as the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;	
	}
	class ModuleContentAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mContentList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A TextView offered for recycling is replaced by a freshly inflated article row, so
			// only rows inflated here reach the getTag cast.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_type1_article_list_item, null);
				
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(mContentList.get(position).title);
			// Rows whose icon is null or empty hide the image with INVISIBLE, which keeps its
			// layout space.
			if(mContentList.get(position).icon != null && !mContentList.get(position).icon.equals("")){
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setPic(mContentList.get(position).icon);
			}else{
				holder.img.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on every bind, so a recycled row opens the article at its
			// current position. The aid extra comes from Utility.getAID() rather than this view's
			// aid field.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(_context, ArticleActivity.class);
					i.putExtra("aid", Utility.getAID());
					i.putExtra("moid", mContentList.get(position).moid);
					i.putExtra("apid", mContentList.get(position).apid);
					i.putExtra("cid", mContentList.get(position).cid);
					i.putExtra("lat", mContentList.get(position).lat);
					i.putExtra("lng", mContentList.get(position).lng);
					i.putExtra("title", mContentList.get(position).title);
					_context.startActivity(i);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	/**
	 * Only the back button is handled. It finishes the hosting Activity with a slide-right
	 * animation, so _context must be an Activity.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

}
