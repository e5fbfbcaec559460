/*
 * Displays a title and a block of text, both taken unchanged from the launching intent's "title"
 * and "info" extras, with a back button that closes the screen.
 */
package tw.dorlenor.com.a78;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BranchMoreInfoActivity extends BaseActivity {

    private RelativeLayout mBack;
    private TextView mTitle;
    private TextView mInfo;
    private RelativeLayout mInfoLayot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_more_info);

        mTitle = (TextView) findViewById(R.id.shop_title);
        mInfo = (TextView) findViewById(R.id.branch_info);
        mBack = (RelativeLayout) findViewById(R.id.btn_back);
        mInfoLayot = (RelativeLayout) findViewById(R.id.info_layout);

        // A missing extra gives null, which setText shows as empty text.
        mInfo.setText(getIntent().getStringExtra("info"));
        mTitle.setText(getIntent().getStringExtra("title"));

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing uses the same push_right animation pair as the other branch screens.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

}
