package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The member centre from the main menu's member entry, and its notifications module. */
public class MemberCentreTest extends LcrmTestCase {

	/** The card shows the member and the six modules come in two rows of three. */
	@Test
	public void memberCentreShowsTheCardAndModules() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		assertEquals("Amy Chen", ((TextView) member.findViewById(R.id.member_name)).getText().toString());
		assertEquals("LC0005001", ((TextView) member.findViewById(R.id.member_card_number)).getText().toString());
		assertEquals("1200", ((TextView) member.findViewById(R.id.member_point)).getText().toString());
		assertEquals("Gold", ((TextView) member.findViewById(R.id.member_badge_title)).getText().toString());
		ListView grid = (ListView) member.findViewById(R.id.module_list);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("Points record", ((TextView) row.findViewById(R.id.name_1)).getText().toString());
	}

	/** Notifications: the list, a row's detail request, deleting a ticked row, and a refresh that fails. */
	@Test
	public void notificationsListAndDelete() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		ListView grid = (ListView) member.findViewById(R.id.module_list);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.module_1).performClick();
		Intent open = started(member);
		assertEquals("1", ((MemberModuleObject) open.getSerializableExtra("module")).moid);
		final MemberNotifyListActivity list = Robolectric.buildActivity(MemberNotifyListActivity.class, open).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.notify_list);
		waitFor("the notifications", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() >= 3;
			}
		});
		ListAdapter adapter = rows.getAdapter();
		View first = adapter.getView(firstRow(adapter), null, rows);
		assertEquals("Welcome gift", ((TextView) first.findViewById(R.id.msg_content)).getText().toString());

		tap(list, R.id.btn_write);
		assertTrue(list.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.del_icon).performClick();
		tap(list, R.id.btn_delete);
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor("the deletion", new Callable<Boolean>() {
			public Boolean call() {
				return crm.notifies.get("5001").size() == 2;
			}
		});
		assertEquals("Double points weekend", crm.notifies.get("5001").get(0)[2]);

		// A pull to refresh that the server doesn't answer still ends.
		final Field state = RefreshListView.class.getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(rows, 2);
		stub.stop();
		try {
			pull(rows);
			waitFor("the refresh to end", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return state.getInt(rows) != 2;
				}
			});
		} finally {
			stub.start();
		}
	}

	/** An unverified member from the member menu is asked to complete the data and sent to the settings. */
	@Test
	public void unverifiedMemberGoesToSettings() throws Exception {
		login("ben@example.com", "ben1234");
		dialog().dismiss();
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		menu.putExtra("isIndex", false);
		menu.putExtra("isMember", true);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, menu).setup().get();
		assertEquals(index.getString(R.string.text_login_need_verify), tapAlertOk());
		Intent settings = started(index);
		assertEquals(MemberEditSelectActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("2", ((MemberModuleObject) settings.getSerializableExtra("module")).moid);
	}

	/** The first row of a list that may carry a header (RefreshListView). */
	private static int firstRow(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null && adapter.isEnabled(i)) {
				return i;
			}
		}
		return 0;
	}
}
