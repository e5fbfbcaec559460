/*
 * Shows one article fetched with GetArticleEvent. The constructors pass the ids on, and the
 * handler parses the first list item of the reply to fill the title, the HTML body and the
 * picture. The reply button opens ReplyActivity with the cid that the article reply carries. It
 * stays disabled until a reply with a non-empty cid arrives. Back and reply cast the context, so
 * it must be an Activity.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.ReplyActivity;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetArticleEvent;
import tw.dorlenor.com.a78.object.ArticleListContentObject;
import tw.dorlenor.com.a78.pic.PicImageView;

/**
 * One article: its picture, title and body (HTML), and the way to its comments (ReplyActivity).
 * Without cid it is the module's own article; the title bar then takes the article's title.
 */
public class Type1ArticleView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private String aid;
	private String moid;
	private String apid;
	private String cid;

	private TextView mTitle;
	private Button mBack;
	private PicImageView mPic;
	private TextView mArticleTitle;
	private TextView mContent;
	private Button mReply;

	public Type1ArticleView(Context context, String aid, String moid, String apid) {
		// With no cid, clt_id or cl_id, the request is for the module's own article.
		this(context, aid, moid, apid, null, null, null);
	}

	public Type1ArticleView(Context context, String aid, String moid, String apid, String cid) {
		this(context, aid, moid, apid, cid, null, null);
	}

	public Type1ArticleView(Context context, String aid, String moid, String apid, String cid, String clt_id, String cl_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		LayoutInflater.from(context).inflate(R.layout.view_type1_article, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mPic = (PicImageView) findViewById(R.id.article_pic);
		mArticleTitle = (TextView) findViewById(R.id.article_title);
		mContent = (TextView) findViewById(R.id.article_content);
		mReply = (Button) findViewById(R.id.article_reply);
		mBack.setOnClickListener(this);
		mReply.setOnClickListener(this);
		// The button is off until the handler sees a cid, so ReplyActivity is not opened without
		// one.
		mReply.setEnabled(false);

		// clt_id and cl_id are only passed to the request; no field keeps them.
		GetArticleEvent event = new GetArticleEvent(_context, aid, moid, apid, cid, clt_id, cl_id);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only a successful GetArticleEvent reply is handled; otherwise the view stays as it
			// was built.
			if (getClassName(msg).equals(GetArticleEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList items = root.getElementsByTagName("list");
					// A reply without a list item leaves the view empty and the reply button off.
					if (items.getLength() == 0)
						return;
					ArticleListContentObject article = new ArticleListContentObject();
					article.setModuleContentData(items.item(0).getChildNodes());
					// A title given through setTitle before the reply is kept; only an empty title
					// bar takes the article's title.
					if (mTitle.getText().length() == 0)
						mTitle.setText(article.title);
					mArticleTitle.setText(article.title);
					// The body is read as HTML, so its tags format the text; a null body is shown
					// as empty text.
					mContent.setText(Html.fromHtml(article.content == null ? "" : article.content));
					// The picture is loaded and made visible only when the icon is non-empty.
					if (article.icon != null && !article.icon.equals("")) {
						mPic.setPic(article.icon);
						mPic.setVisibility(View.VISIBLE);
					}
					// The reply's cid replaces the one given, even when it is null or empty, and
					// it alone decides whether the button is on.
					cid = article.cid;
					mReply.setEnabled(cid != null && !cid.equals(""));
				} catch (Exception e) {
					// A reply that fails to parse is logged; fields set before the failure keep
					// their new values.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.article_reply) {
			Intent intent = new Intent(_context, ReplyActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("moid", moid);
			intent.putExtra("apid", apid);
			// The cid passed here is the one taken from the article reply.
			intent.putExtra("cid", cid);
			_context.startActivity(intent);
			((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
