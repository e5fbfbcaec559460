/*
 * Each test logs a member in through openCentre, then opens a module from the member centre's grid
 * or from one of the centre's tabs. It builds the started activity from the captured Intent and
 * checks both the screen and the stub's records in crm. Most replies arrive after the tap returns,
 * so the checks sit behind waitFor conditions on views, row counts or server state. The password
 * and member-data tests put member 5003's old password and phone back at their end, so later
 * logins and checks see the stub's values. The private helpers map a grid position to its row and
 * button, wait for list rows, click list items and run the album pick and crop round trip.
 */
package com.bellero.lcrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.cropimage.CropImage;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.concurrent.Callable;

/** The member centre's modules and tabs: settings, member data, password, points, exchange, rewards, logout. */
public class MemberModulesTest extends LcrmTestCase {

	/** Taps the module at grid position n (row n / 3, column n % 3); the screen it starts. */
	private static Intent openModule(MemberActivity member, int n) throws Exception {
		ListView grid = (ListView) member.findViewById(R.id.module_list);
		// Each grid row holds three module buttons, and n % 3 picks the button id within the row.
		int[] ids = { R.id.module_1, R.id.module_2, R.id.module_3 };
		// For n = 3 the row is 3 / 3 = 1 and the id is ids[0], module_1: the first module of the
		// second row. getView builds a fresh row view, and clicking its button starts the module
		// screen.
		grid.getAdapter().getView(n / 3, null, grid).findViewById(ids[n % 3]).performClick();
		// The caller gets that Intent and builds the activity from it.
		return started(member);
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null before the reply arrives, so the null check keeps
				// the condition from throwing. More rows than count also end the wait.
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
	}

	private static void tapRow(ListView list, int position) {
		// The view comes fresh from the adapter. The same number is passed as both position and id
		// to the list's item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Settings lists the four functions; "change password" shows the current one and changes it. */
	@Test
	public void settingsChangePassword() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		// Position 1, the second module of the first row, is the settings module.
		Intent settings = openModule(member, 1);
		assertEquals(MemberEditSelectActivity.class.getName(), settings.getComponent().getClassName());
		MemberEditSelectActivity select = Robolectric.buildActivity(MemberEditSelectActivity.class, settings).setup().get();
		ListView functions = (ListView) select.findViewById(R.id.function_list);
		// All four function rows must be loaded before row 3 is read.
		waitForRows(functions, 4);
		// Row 3 of the four functions is change password.
		assertEquals("Change password", ((TextView) functions.getAdapter().getView(3, null, functions).findViewById(R.id.title_info)).getText().toString());
		tapRow(functions, 3);
		final ChangePWActivity change = Robolectric.buildActivity(ChangePWActivity.class, started(select)).setup().get();
		// The current password loads from the server, so the wait ends when my_pw shows the stub's
		// value.
		waitFor("the current password", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) change.findViewById(R.id.my_pw)).getText().toString().equals("dana1234");
			}
		});
		type(change, R.id.edit_my_pw, "dana5678");
		type(change, R.id.edit_my_pw_confirm, "dana5678");
		// The new password is typed twice, into the field and its confirmation, before sending.
		tap(change, R.id.btn_confirm_edit);
		waitFor("the change", new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		// The stub now holds the new password for member 5003.
		assertEquals("dana5678", crm.member("m_id", "5003").get("password"));
		// A member a Facebook login made has no password: the screen shows it empty.
		crm.member("m_id", "5003").put("password", "");
		// The select screen is still built, so tapping row 3 again starts a second change screen.
		tapRow(functions, 3);
		final ChangePWActivity empty = Robolectric.buildActivity(ChangePWActivity.class, started(select)).setup().get();
		waitFor("the empty password", new Callable<Boolean>() {
			public Boolean call() {
				// my_pw reads empty both before and after this reply, so the wait watches the
				// handler's msgClassName instead and ends when it is non-empty.
				return empty.mHandler.msgClassName.length() > 0;
			}
		});
		assertEquals("", ((TextView) empty.findViewById(R.id.my_pw)).getText().toString());
		// Puts the original password back so later logins with it still work.
		crm.member("m_id", "5003").put("password", "dana1234");
	}

	/** Member data: the form shows the stored values and saving sends the edited phone. */
	@Test
	public void editMemberData() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		// Position 1 opens settings again; its row 0 is the member data form.
		MemberEditSelectActivity select = Robolectric.buildActivity(MemberEditSelectActivity.class, openModule(member, 1)).setup().get();
		ListView functions = (ListView) select.findViewById(R.id.function_list);
		waitForRows(functions, 4);
		tapRow(functions, 0);
		final MemberInfoEditActivity edit = Robolectric.buildActivity(MemberInfoEditActivity.class, started(select)).setup().get();
		final LinearLayout rows = (LinearLayout) edit.findViewById(R.id.data_layout);
		// The form builds one child row per field from the server's reply, so six children mean it
		// has finished loading.
		waitFor("the member data", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 6;
			}
		});
		// Child 2 is the phone input and child 3 the selector. The phone is edited in place before
		// saving.
		View phone = rows.getChildAt(2);
		assertEquals("0955666777", ((TextView) phone.findViewById(R.id.input_string)).getText().toString());
		assertEquals("Male", ((TextView) rows.getChildAt(3).findViewById(R.id.selcet_item)).getText().toString());
		((TextView) phone.findViewById(R.id.input_string)).setText("0955000111");
		tap(edit, R.id.btn_register_send);
		waitFor("the saved data", new Callable<Boolean>() {
			public Boolean call() {
				return "0955000111".equals(crm.member("m_id", "5003").get("phone"));
			}
		});
		// The untouched selector is still sent, as field.5 with value 2, while nothing arrives
		// under field.6.
		assertEquals("2", crm.member("m_id", "5003").get("field.5"));
		assertNull(crm.member("m_id", "5003").get("field.6"));
		// The toast follows the server's reply, so it needs its own wait.
		waitFor("the toast", new Callable<Boolean>() {
			public Boolean call() {
				return "Your member data was saved".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Puts the original phone back for later tests.
		crm.member("m_id", "5003").put("phone", "0955666777");
	}

	/** Member photo: picked from the album, cropped, uploaded; the server keeps it and the new URL. */
	@Test
	public void uploadMemberPhoto() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		MemberEditSelectActivity select = Robolectric.buildActivity(MemberEditSelectActivity.class, openModule(member, 1)).setup().get();
		ListView functions = (ListView) select.findViewById(R.id.function_list);
		waitForRows(functions, 4);
		tapRow(functions, 0);
		MemberInfoEditActivity edit = Robolectric.buildActivity(MemberInfoEditActivity.class, started(select)).setup().get();
		// A real PNG from the library's resources is copied into the cache dir, so the crop screen
		// has a decodable picture at a known path. REPLACE_EXISTING lets the copy run again.
		File picture = new File(edit.getCacheDir(), "album.png");
		Files.copy(new File("src/main/res/drawable/lcrm_bg.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// photoCount counts the uploads the stub received. It is read first, so each wait checks
		// only the uploads this test adds.
		final int before = crm.photoCount;
		// Each pick and crop round trip ends in an upload, which the stub counts.
		pickAndCrop(edit, picture);
		waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return crm.photoCount == before + 1;
			}
		});
		// a second upload in the same process is signed too
		pickAndCrop(edit, picture);
		waitFor("the second upload", new Callable<Boolean>() {
			public Boolean call() {
				return crm.photoCount == before + 2;
			}
		});
		// Both uploads belong to member 5003, and the photo URL stored on the member names that
		// id.
		assertTrue(crm.photos.containsKey("5003"));
		assertTrue(crm.member("m_id", "5003").get("photo").startsWith("files/lcrm_photo_5003_"));
	}

	/** Taps the photo button, picks the picture from the album and saves the crop. */
	private static void pickAndCrop(MemberInfoEditActivity edit, File picture) throws Exception {
		tap(edit, R.id.pic_bottom);
		// Item 0 of the photo dialog is the album choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The album is opened for a result with ACTION_GET_CONTENT, and the shadow hands back that
		// request.
		ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The album's answer is faked with the picture's file URI. The screen passes its path on
		// as the crop request's image-path extra.
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(picture.getPath(), cropping.intent.getStringExtra("image-path"));
		// CropImage is built from the crop request itself, so it reads the same image-path.
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropping.intent).setup().get();
		tap(crop, R.id.save);
		// Saving the crop sets RESULT_OK, and its result intent is what the edit screen gets next.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop result is delivered under the crop request, so the edit screen treats it as the
		// crop's answer and uploads the photo.
		shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	/** Points record: rows with deductions marked, a row opens its detail. */
	@Test
	public void pointsRecord() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		// Position 3 is the first module of the second row, the points record.
		Intent open = openModule(member, 3);
		assertEquals(PointRecordActivity.class.getName(), open.getComponent().getClassName());
		PointRecordActivity record = Robolectric.buildActivity(PointRecordActivity.class, open).setup().get();
		ListView list = (ListView) record.findViewById(R.id.point_list);
		// At least three record rows must have loaded before rows 0 and 2 are read.
		waitForRows(list, 3);
		// Row 2 is a deduction and shows its minus sign; row 0 is a credit and shows no sign.
		assertEquals("-100", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.point_point)).getText().toString());
		assertEquals("1000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.point_point)).getText().toString());
		// Row 1 opens the detail screen, which loads its title from the server.
		tapRow(list, 1);
		Intent detail = started(record);
		final PointDetailActivity page = Robolectric.buildActivity(PointDetailActivity.class, detail).setup().get();
		waitFor("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) page.findViewById(R.id.point_title)).getText().toString().equals("Birthday bonus");
			}
		});
	}

	/** A member without records sees the server's message. */
	@Test
	public void emptyPointsRecord() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		final PointRecordActivity record = Robolectric.buildActivity(PointRecordActivity.class, openModule(member, 3)).setup().get();
		// The panel shows from the start; the server's message comes with the reply.
		waitFor("the server's message", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) record.findViewById(R.id.message)).getText().toString().equals("No points record yet");
			}
		});
		// The no-data panel stays visible once the message has arrived.
		assertEquals(View.VISIBLE, record.findViewById(R.id.no_data_layout).getVisibility());
	}

	/** Exchange tab: a product the points cover is exchanged to the city, area and address, the server takes the points and the form closes; a refusal keeps it. */
	@Test
	public void exchangeAProduct() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		// The exchange tab shows its layout and loads the products of the current type.
		tap(member, R.id.btn_member_exchange);
		assertEquals(View.VISIBLE, member.findViewById(R.id.user_exchange_layout).getVisibility());
		ListView products = (ListView) member.findViewById(R.id.exchange_list);
		// At least one product row must be loaded before row 0 is read.
		waitForRows(products, 1);
		View row = products.getAdapter().getView(0, null, products);
		assertEquals("Coffee voucher", ((TextView) row.findViewById(R.id.exchange_item_name_1)).getText().toString());
		// The new marker is hidden for this product.
		assertEquals(View.GONE, row.findViewById(R.id.new_icon_1).getVisibility());
		row.findViewById(R.id.item_1).performClick();
		Intent open = started(member);
		// The detail screen is built from the click's Intent and shows the product name after its
		// reply.
		final MemberExchangeActivity detail = Robolectric.buildActivity(MemberExchangeActivity.class, open).setup().get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.exchange_name)).getText().toString().equals("Coffee voucher");
			}
		});
		tap(detail, R.id.btn_exchange);
		Intent form = started(detail);
		final MemberExchangeDataActivity data = Robolectric.buildActivity(MemberExchangeDataActivity.class, form).setup().get();
		// The member's name is shown as soon as the form is built. The area list arrives later for
		// the first city, so that check waits.
		assertEquals("Dana Ho", ((TextView) data.findViewById(R.id.user_name)).getText().toString());
		waitFor("the first city's areas", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) data.findViewById(R.id.selcet_area_item)).getText().toString().equals("Da'an District");
			}
		});
		// Only the address line is typed; the city and area keep their first entries.
		type(data, R.id.address, "1 Main Road");
		tap(data, R.id.btn_send);
		waitFor("the form to close", new Callable<Boolean>() {
			public Boolean call() {
				return data.isFinishing();
			}
		});
		// A successful exchange shows the toast and closes the form.
		assertEquals("Exchange request sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, crm.exchanges.size());
		assertEquals("P001", crm.exchanges.get(0).get("pNum"));
		assertEquals("2", crm.exchanges.get(0).get("category"));
		// The stub records the product number, the category 2, and Adderss: the city, area and
		// address joined with no separator.
		assertEquals("Taipei CityDa'an District1 Main Road", crm.exchanges.get(0).get("Adderss"));
		// The server took the product's points, leaving member 5003 with 200.
		assertEquals("200", crm.member("m_id", "5003").get("points"));

		// Points spent elsewhere meanwhile: the server refuses, and the form stays.
		crm.member("m_id", "5003").put("points", "50");
		// A fresh form built from the same Intent sends again. With only 50 points the server
		// refuses, no exchange is recorded and the form stays open.
		final MemberExchangeDataActivity again = Robolectric.buildActivity(MemberExchangeDataActivity.class, form).setup().get();
		tap(again, R.id.btn_send);
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "Not enough points".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, crm.exchanges.size());
		assertTrue(!again.isFinishing());
	}

	/** Another exchange type lists its products and hands its category on; too few points stop the exchange. */
	@Test
	public void exchangeTypeAndTooFewPoints() throws Exception {
		MemberActivity member = openCentre("dana@example.com", "dana1234");
		tap(member, R.id.btn_member_exchange);
		// The type button opens a dialog listing the exchange types; item 1 is Vouchers.
		tap(member, R.id.btn_type);
		ListView types = (ListView) dialog().findViewById(R.id.dialog_type_list);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		// Choosing a type shows its name on the tab and reloads the product list.
		assertEquals("Vouchers", ((TextView) member.findViewById(R.id.select_type)).getText().toString());
		final ListView products = (ListView) member.findViewById(R.id.exchange_list);
		// The wait needs exactly one row, and it must be the voucher product, not a leftover row
		// of the first type.
		waitFor("the vouchers", new Callable<Boolean>() {
			public Boolean call() {
				return products.getAdapter().getCount() == 1 && ((TextView) products.getAdapter().getView(0, null, products)
						.findViewById(R.id.exchange_item_name_1)).getText().toString().equals("Gift card NT$500");
			}
		});
		products.getAdapter().getView(0, null, products).findViewById(R.id.item_1).performClick();
		Intent open = started(member);
		// The click passes the chosen type's category, 3, on to the detail screen.
		assertEquals("3", open.getStringExtra("category"));
		final MemberExchangeActivity detail = Robolectric.buildActivity(MemberExchangeActivity.class, open).setup().get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.exchange_name)).getText().toString().equals("Gift card NT$500");
			}
		});
		tap(detail, R.id.btn_exchange);
		// Member 5003's points do not cover this product, so the button shows exchange_tip_9
		// instead of opening the form.
		assertEquals(detail.getString(R.string.exchange_tip_9), tapAlertOk());
		// No form was started.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	/** Rewards tab: hot and all events; an event opens its detail. */
	@Test
	public void rewardsTab() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		tap(member, R.id.btn_member_award);
		ListView hot = (ListView) member.findViewById(R.id.hot_list);
		ListView all = (ListView) member.findViewById(R.id.all_list);
		// The wait covers the all list. After it, the hot list is expected to hold exactly one
		// event.
		waitForRows(all, 2);
		assertEquals(1, hot.getAdapter().getCount());
		// The new marker is hidden on the first event.
		assertEquals(View.GONE, all.getAdapter().getView(0, null, all).findViewById(R.id.new_icon).getVisibility());
		// btn_all makes the all list visible.
		tap(member, R.id.btn_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		// Row 1 of the all list opens its event detail, whose name loads from the server.
		tapRow(all, 1);
		final MemberRewardDetailActivity detail = Robolectric.buildActivity(MemberRewardDetailActivity.class, started(member)).setup().get();
		waitFor("the event", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.event_name)).getText().toString().equals("Member survey");
			}
		});
		// Joining opens a WebView screen with the event's page under the stub's base URL.
		tap(detail, R.id.btn_join);
		Intent join = started(detail);
		assertEquals(WebviewActivity.class.getName(), join.getComponent().getClassName());
		assertEquals(stub.base() + "/files/e002.html", join.getStringExtra("url"));
	}

	/** Logout clears the stored account. */
	@Test
	public void logout() throws Exception {
		MemberActivity member = openCentre("amy@example.com", "amy1234");
		// Logout finishes the centre and clears the stored account with no wait.
		tap(member, R.id.btn_logout);
		assertTrue(member.isFinishing());
		assertNull(LCRMUtility.getUserAccount(member));
	}
}
