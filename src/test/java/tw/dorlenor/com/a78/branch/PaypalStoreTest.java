package tw.dorlenor.com.a78.branch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.ShopApi;

import tw.dorlenor.com.a78.PaypalCommodityActivity;
import tw.dorlenor.com.a78.PaypalStoreListActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;

/** The PayPal store screens (nothing in the app starts them), on the commodity module's goods. */
public class PaypalStoreTest extends BranchTestCase {

	/** The list shows the goods two a row; a goods opens; "buy" puts it in the shop's cart, which the drawer lists. */
	@Test
	public void listGoodsAndBuyOne() throws Exception {
		Utility.setIsCashFlow(false); // the drawer then lists the shop's cart, not the card cart
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaypalStoreListActivity.class);
		intent.putExtra("aid", Utility.getAID());
		intent.putExtra("moid", "14");
		intent.putExtra("apid", "114");
		intent.putExtra("cid", "9");
		intent.putExtra("cst_id", "1");
		intent.putExtra("title", "PayPal");
		PaypalStoreListActivity list = start(PaypalStoreListActivity.class, intent);
		ListView rows = (ListView) list.findViewById(R.id.test_list);
		waitRow(rows, 0, R.id.item_module_name1, "高山烏龍");
		assertEquals("東方美人", text(row(rows, 0), R.id.item_module_name2));
		row(rows, 0).findViewById(R.id.item_module1).performClick();
		Intent goods = started(list);
		assertEquals(PaypalCommodityActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("sg_id"));

		PaypalCommodityActivity commodity = start(PaypalCommodityActivity.class, goods);
		waitText(commodity, R.id.commodity_module_name, "高山烏龍");
		tap(commodity, R.id.commodity_module_buy);
		GoodsDetailTest.waitToast("已加入購物車");
		assertEquals("101", ShopApi.cartOf(false, "9", MEMBER).get(0).sgId);
		waitText(commodity, R.id.cert_count, "(1)");
	}
}
