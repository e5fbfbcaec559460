/*
 * Builds a form from the module's questions. init asks for them with GetQuestionnaireEvent, and
 * the handler turns each list item into a QuestionnaireObject plus one input, added under a label
 * in the form layout. Questions and inputs go into two lists filled in step, so index i in one
 * matches index i in the other. Send reads each input's answer, stops at the first empty required
 * one, and posts the answers keyed by question keyword with AddQuestionnaireEvent. The same
 * handler then closes the screen on code 1 or names the missing answer.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddQuestionnaireEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetQuestionnaireEvent;
import tw.dorlenor.com.a78.object.QuestionnaireObject;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The form module: the module's questions (GetQuestionnaireEvent), one input each by type
 * (1 a line, 2 a text, 3 one of the comma-separated choices, 4 any of them), required fields
 * checked, and the answers sent by keyword (AddQuestionnaireEvent).
 */
public class Type1FormView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Question type codes as the server sends them; any other code gets a single-line text box.
	 */
	public static final String TYPE_TEXT = "1";
	public static final String TYPE_TEXTAREA = "2";
	public static final String TYPE_SINGLE = "3";
	public static final String TYPE_MULTI = "4";

	private TextView mTitle;
	private Button mBack;
	private Button mSend;
	private LinearLayout mForm;
	private TextView mEmpty;
	private Context _context;
	private String aid, moid, apid;
	private List<QuestionnaireObject> mQuestions = new ArrayList<QuestionnaireObject>();
	/**
	 * Parallel to mQuestions: the input built for each question, tagged with that question's
	 * keyword.
	 */
	private List<View> mInputs = new ArrayList<View>();

	public Type1FormView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void init() {
		LayoutInflater.from(_context).inflate(R.layout.view_type1_form, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSend = (Button) findViewById(R.id.btn_send);
		mForm = (LinearLayout) findViewById(R.id.form_layout);
		mEmpty = (TextView) findViewById(R.id.form_empty);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		// Send is off until questions arrive, so an empty form cannot be sent.
		mSend.setEnabled(false);

		GetQuestionnaireEvent event = new GetQuestionnaireEvent(_context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// After any failed request, send is on only if questions were loaded before; when the
			// first load fails, it stays off.
			if (msg.what != ConnectionEvent.SUCCESS) {
				mSend.setEnabled(!mQuestions.isEmpty());
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				if (getClassName(msg).equals(GetQuestionnaireEvent.class.getName())) {
					NodeList nodes = root.getElementsByTagName("list");
					for (int i = 0; i < nodes.getLength(); i++) {
						QuestionnaireObject q = new QuestionnaireObject();
						q.setQuestionnaireData(nodes.item(i).getChildNodes());
						mQuestions.add(q);
						addInput(q);
					}
					// With no questions, the empty notice shows and send stays off.
					mEmpty.setVisibility(mQuestions.isEmpty() ? View.VISIBLE : View.GONE);
					mSend.setEnabled(!mQuestions.isEmpty());
				} else if (getClassName(msg).equals(AddQuestionnaireEvent.class.getName())) {
					mSend.setEnabled(true);
					NodeList code = root.getElementsByTagName("code");
					// Code 1 means accepted: a toast, then the screen closes.
					if (code.getLength() > 0 && "1".equals(code.item(0).getTextContent())) {
						Toast.makeText(_context, R.string.dialog_send_msg, Toast.LENGTH_SHORT).show();
						((Activity) _context).finish();
					} else {
						// The server refuses a form that misses a required answer, named in msg.
						NodeList name = root.getElementsByTagName("msg");
						Toast.makeText(_context, _context.getString(R.string.form_required,
								name.getLength() > 0 ? name.item(0).getTextContent() : ""), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A reply that fails to parse is treated like a failed request.
				mSend.setEnabled(!mQuestions.isEmpty());
			}
		}
	};

	private void addInput(QuestionnaireObject q) {
		TextView label = new TextView(_context);
		// A question whose required field is 1 gets an asterisk after its name.
		label.setText("1".equals(q.required) ? q.name + " *" : q.name);
		label.setPadding(0, 16, 0, 4);
		mForm.addView(label);
		// Choices are split on commas, with their spaces kept; a null or empty choice string gives
		// no choices, so such a choice question shows an empty group. For example, Red,Blue gives
		// two choices.
		String[] choices = q.choice == null || q.choice.length() == 0 ? new String[0] : q.choice.split(",");
		View input;
		if (TYPE_SINGLE.equals(q.type)) {
			RadioGroup group = new RadioGroup(_context);
			for (String choice : choices) {
				RadioButton radio = new RadioButton(_context);
				radio.setText(choice);
				group.addView(radio);
				// A choice equal to the question's value starts out checked.
				if (choice.equals(q.value)) {
					group.check(radio.getId());
					radio.setChecked(true);
				}
			}
			input = group;
		} else if (TYPE_MULTI.equals(q.type)) {
			LinearLayout boxes = new LinearLayout(_context);
			boxes.setOrientation(LinearLayout.VERTICAL);
			// Check boxes start unchecked; the question's value is not applied to them.
			for (String choice : choices) {
				CheckBox box = new CheckBox(_context);
				box.setText(choice);
				boxes.addView(box);
			}
			input = boxes;
		} else {
			EditText edit = new EditText(_context);
			if (TYPE_TEXTAREA.equals(q.type)) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				edit.setMinLines(3);
			} else {
				edit.setSingleLine(true);
			}
			// A maxlength above 0 caps the text length; 0 or less leaves it open.
			if (q.maxlength > 0) {
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(q.maxlength) });
			}
			if (q.value != null) {
				edit.setText(q.value);
			}
			input = edit;
		}
		// The keyword tag ties the input to its question.
		input.setTag(q.keyword);
		mForm.addView(input);
		mInputs.add(input);
	}

	/** The answer of an input: its text, the checked choice, or the checked choices joined by ",". */
	private static String answerOf(View input) {
		if (input instanceof EditText) {
			return ((EditText) input).getText().toString().trim();
		}
		StringBuilder sb = new StringBuilder();
		// RadioGroup extends LinearLayout, so this one loop reads both the radio group and the
		// column of check boxes, whose children are all compound buttons. For example, with A and
		// C checked the answer is A,C.
		LinearLayout group = (LinearLayout) input;
		for (int i = 0; i < group.getChildCount(); i++) {
			android.widget.CompoundButton box = (android.widget.CompoundButton) group.getChildAt(i);
			if (box.isChecked()) {
				sb.append(sb.length() > 0 ? "," : "").append(box.getText());
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_send:
			// A LinkedHashMap keeps the answers in question order.
			Map<String, String> answers = new LinkedHashMap<String, String>();
			for (int i = 0; i < mQuestions.size(); i++) {
				String answer = answerOf(mInputs.get(i));
				// Required answers are checked in question order; the first empty one stops the
				// send and names its question.
				if ("1".equals(mQuestions.get(i).required) && answer.length() == 0) {
					Toast.makeText(_context, _context.getString(R.string.form_required, mQuestions.get(i).name),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Empty answers to optional questions are still sent, as empty strings.
				answers.put(mQuestions.get(i).keyword, answer);
			}
			// Send stays disabled until the handler hears back.
			mSend.setEnabled(false);
			AddQuestionnaireEvent event = new AddQuestionnaireEvent(_context, aid, moid, apid, Utility.getWMID(), answers);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
			break;
		}
	}
}
