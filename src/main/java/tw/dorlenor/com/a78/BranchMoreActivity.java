/*
 * Menu screen of a branch that forwards its identifiers to one of several list or info screens.
 * onCreate reads moid, apid, cid and cps_id from the intent and uses Utility.getTicketSwitch() to
 * show exactly one of the ticket and order rows. onClick then starts the chosen screen with a
 * title, a type code and those identifiers. The info row instead passes on the "info" text this
 * activity itself received.
 */
package tw.dorlenor.com.a78;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import tw.dorlenor.com.a78.tool.Utility;

public class BranchMoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mBack;

    private RelativeLayout mTicketLayout;
    private RelativeLayout mOrderLayout;
    private RelativeLayout mInfoLayout;
    private RelativeLayout mFavorLayout;
    private RelativeLayout mQuestionLayout;

    /**
     * These empty defaults are overwritten in onCreate. getStringExtra returns null for a missing
     * key, so an extra the caller omitted is forwarded as null, not "".
     */
    private String apid = "";
    private String moid = "";
    private String cid = "";
    private String cps_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_more);

        mTicketLayout = (RelativeLayout) findViewById(R.id.more_ticket_layout);
        mOrderLayout = (RelativeLayout) findViewById(R.id.more_order_layout);
        mInfoLayout = (RelativeLayout) findViewById(R.id.more_info_layout);
        mFavorLayout = (RelativeLayout) findViewById(R.id.more_favor_layout);
        mQuestionLayout = (RelativeLayout) findViewById(R.id.more_qa_layout);

        mBack = (RelativeLayout) findViewById(R.id.btn_back);

        mTicketLayout.setOnClickListener(this);
        mOrderLayout.setOnClickListener(this);
        mInfoLayout.setOnClickListener(this);
        mFavorLayout.setOnClickListener(this);
        mQuestionLayout.setOnClickListener(this);
        mBack.setOnClickListener(this);

        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid = getIntent().getStringExtra("cid");
        cps_id = getIntent().getStringExtra("cps_id");
        // 判斷是否要顯示
        if (Utility.getTicketSwitch() == 0 || Utility.getTicketSwitch() == 3) {
            mTicketLayout.setVisibility(View.GONE);
            mOrderLayout.setVisibility(View.VISIBLE);
        } else {
            mTicketLayout.setVisibility(View.VISIBLE);
            mOrderLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch that starts a screen builds its own intent; the back case leaves it null.
        Intent mIntent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Closing uses the push_right animation pair; opening another screen uses the
                // push_left pair.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Tickets open BranchTicketsMoreAcivity with type 1 and the more_order title. Orders,
            // favourites and questions all open BranchGoodsMoreAcivity and are told apart by the
            // "type" extra: 1 for orders, 2 for favourites, 3 for questions.
            case R.id.more_ticket_layout:
                mIntent = new Intent(this, BranchTicketsMoreAcivity.class);
                mIntent.putExtra("title", getResources().getString(R.string.more_order));
                mIntent.putExtra("type", 1);
                mIntent.putExtra("moid", moid);
                mIntent.putExtra("apid", apid);
                mIntent.putExtra("cid", cid);
                mIntent.putExtra("cps_id", cps_id);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_order_layout:
                mIntent = new Intent(this, BranchGoodsMoreAcivity.class);
                mIntent.putExtra("title", getResources().getString(R.string.more_order));
                mIntent.putExtra("type", 1);
                mIntent.putExtra("moid", moid);
                mIntent.putExtra("apid", apid);
                mIntent.putExtra("cid", cid);
                mIntent.putExtra("cps_id", cps_id);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The info screen needs no identifiers. It gets type 0 and the "info" string taken
            // straight from this activity's own intent.
            case R.id.more_info_layout:
                mIntent = new Intent(this, BranchMoreInfoActivity.class);
                mIntent.putExtra("title", getResources().getString(R.string.more_info));
                mIntent.putExtra("type", 0);
                mIntent.putExtra("info", getIntent().getStringExtra("info"));
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_favor_layout:
                mIntent = new Intent(this, BranchGoodsMoreAcivity.class);
                mIntent.putExtra("title", getResources().getString(R.string.more_favor));
                mIntent.putExtra("type", 2);
                mIntent.putExtra("moid", moid);
                mIntent.putExtra("apid", apid);
                mIntent.putExtra("cid", cid);
                mIntent.putExtra("cps_id", cps_id);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_qa_layout:
                mIntent = new Intent(this, BranchGoodsMoreAcivity.class);
                mIntent.putExtra("title", getResources().getString(R.string.more_qa));
                mIntent.putExtra("type", 3);
                mIntent.putExtra("moid", moid);
                mIntent.putExtra("apid", apid);
                mIntent.putExtra("cid", cid);
                mIntent.putExtra("cps_id", cps_id);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
