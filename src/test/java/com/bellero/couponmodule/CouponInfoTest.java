package com.bellero.couponmodule;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.CouponApi;
import tw.dorlenor.com.a78.AppTestCase;

public class CouponInfoTest extends AppTestCase {

	@Before
	public void openModule() {
		CouponApi.records().reset();
		com.bellero.couponmodule.tool.Utility.setAPIHost(tw.dorlenor.com.a78.tool.Utility.getAPIHost());
		com.bellero.couponmodule.tool.Utility.setAID(tw.dorlenor.com.a78.tool.Utility.getAID());
	}

	@Test
	public void infoShowsTheModulesTerms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponInfoActivity.class);
		intent.putExtra("cid", "7");
		intent.putExtra("moid", "28");
		intent.putExtra("apid", "128");
		final CouponInfoActivity info = Robolectric.buildActivity(CouponInfoActivity.class, intent).setup().get();
		waitFor("the terms", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.coupon_info)).getText().length() > 0;
			}
		});
		assertEquals("每張優惠券每位會員限領一次，請於有效期限內至店家出示使用。", ((TextView) info.findViewById(R.id.coupon_info)).getText().toString());
	}
}
