/*
 * Logs in through PostJobsTest.App, feeds contact-related server PDUs with App.s2c, and checks
 * both the screens and the client PDUs that App.lastSent and App.hasSent report. The account
 * helper builds the 13-field record that the friend-list, profile and friend-request payloads
 * reuse. Phone-contact tests register a ContentProvider subclass under the contacts authority
 * before the activity is built, so the activity's query reads fixed rows instead of a device
 * address book. The teardown after each test hands cleanup to the same App helper the tests log in
 * with.
 */
package com.lorsato.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.contact.PhoneContactActivity;
import com.lorsato.w.model.AccountModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	/** 6011/6014里一个账号的13个字段 */
	static String[] account(long _id, String _name, int _relation) {
		// The relation goes in at index 7 and the id appears twice, once plain and once after
		// "acc". For example, account(20003, "张三", 1) gives
		// {"20003","acc20003","张三","sig","1","","1","1","0","1.0","1","0","0"}.
		return new String[]{Long.toString(_id), "acc" + _id, _name, "sig", "1", "", "1", Integer.toString(_relation),
				"0", "1.0", "1", "0", "0"};
	}

	@Test
	public void friendsTabListsTheSyncedFriendsInPinyinOrder() throws Exception {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_contacts);
		// The payload is four leading fields followed by three 13-field records, so 4 + 39 = 43
		// strings. The server order is 张三, Bob, 阿明, which is not the order the list is expected to
		// show.
		PostJobsTest.App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "3", "3"},
				account(20003, "张三", 1), account(20002, "Bob", 1), account(20004, "阿明", 1)));
		final ListView list = (ListView) main.findViewById(R.id.contact_name_lv);
		// The list fills after the PDU is handled, so this polls until there are more than headers
		// + 2 rows, meaning at least three account rows past the headers.
		PostJobsTest.App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);
		List<String> names = new ArrayList<String>();
		// Starting at the header count skips the header views, so only AccountModel items are
		// cast.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((AccountModel) list.getAdapter().getItem(i)).getName());
		}
		// 阿明 sorts under a, Bob under b and 张三 under z, which reverses the order in which they
		// arrived.
		assertEquals(Arrays.asList("阿明", "Bob", "张三"), names);
	}

	@Test
	public void memberProfileIsFetchedAndAFriendRequestCanBeSent() {
		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberViewActivity.class);
		// The id is put in as a long. Opening the screen must send it as field 0 of a 1016
		// request.
		intent.putExtra("account_id", 20002L);
		MemberViewActivity member = Robolectric.buildActivity(MemberViewActivity.class, intent).setup().get();
		assertEquals("20002", PostJobsTest.App.lastSent(1016)[0]);
		// The 6014 reply is one leading field plus Bob's record with relation 0, so the screen
		// treats him as not yet a friend.
		PostJobsTest.App.s2c(6014, PostJobsTest.concat(new String[]{"11"}, account(20002, "Bob", 0)));
		assertEquals("Bob", ((TextView) member.findViewById(R.id.tv_account_name)).getText().toString());
		// 没拉黑的人不显示“移出黑名单”
		assertEquals(android.view.View.GONE, member.findViewById(R.id.bt_remove_block_list).getVisibility());

		member.findViewById(R.id.bt_add_friend).performClick();
		// Idling lets the confirm dialog appear before its contact_send button is looked up by
		// text.
		PostJobsTest.App.idle();
		PostJobsTest.App.clickDialogButton(member.getString(R.string.contact_send));
		// The friend request 1015 carries the target account in field 1, not field 0.
		assertEquals("20002", PostJobsTest.App.lastSent(1015)[1]);
	}

	/** 测试里代替系统ContentProvider的基类：只有query由子类给出，其余不做（通讯录、媒体库共用） */
	public abstract static class QueryOnlyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, so the resolver can hand queries to
			// it.
			return true;
		}

		@Override
		public String getType(Uri _uri) {
			return null;
		}

		@Override
		public Uri insert(Uri _uri, ContentValues _values) {
			return null;
		}

		@Override
		public int delete(Uri _uri, String _selection, String[] _args) {
			return 0;
		}

		@Override
		public int update(Uri _uri, ContentValues _values, String _selection, String[] _args) {
			return 0;
		}
	}

	/** 手机通讯录里的两个联系人 */
	public static class FakeContacts extends QueryOnlyProvider {
		@Override
		public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _order) {
			// The cursor uses whatever projection the caller asks for. Each row gives four values,
			// so any projection of another length would make addRow throw
			// IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(_projection);
			// The stored number has a country prefix, spaces and dashes. The 1019 check below
			// expects 13800000001, so the activity must strip it down to the bare digits.
			cursor.addRow(new Object[]{"Carol", "+86 138-0000-0001", 0L, 1L});
			cursor.addRow(new Object[]{"王五", "13800000002", 0L, 2L});
			return cursor;
		}
	}

	@Test
	public void phoneContactsAreMatchedToAccountsAndTheRestCanBeInvited() throws Exception {
		PostJobsTest.App.login();
		// Registration has to come before the activity is built, because the contacts are read
		// during setup.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FakeContacts());
		PhoneContactActivity phone = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
		// Setup alone does not guarantee the lookup request has gone out, so this polls
		// App.hasSent until a 1019 PDU is recorded.
		PostJobsTest.App.await(() -> PostJobsTest.App.hasSent(1019));
		String[] phones = PostJobsTest.App.lastSent(1019);
		// Sorting makes the check independent of the order in which the provider rows were sent.
		Arrays.sort(phones);
		assertArrayEquals(new String[]{"13800000001", "13800000002"}, phones);

		// The reply matches only 13800000001, Carol's normalized number, to account 20005. 王五's
		// number gets no match.
		PostJobsTest.App.s2c(6016, "1", "20005", "acc", "Carol W", "", "0", "", "1", "0", "0", "13800000001");
		ListView list = (ListView) phone.findViewById(R.id.lv_phone_contacts);
		// This adapter has no header rows, so its count is exactly the two provider rows.
		assertEquals(2, list.getAdapter().getCount());
		// 按首字母：C 在 W 前；Carol 已是会员，王五显示邀请
		android.view.View carol = list.getAdapter().getView(0, null, list);
		android.view.View wang = list.getAdapter().getView(1, null, list);
		assertEquals(android.view.View.VISIBLE, carol.findViewById(R.id.tv_weby_name).getVisibility());
		assertEquals(android.view.View.GONE, carol.findViewById(R.id.tv_inviteBtn).getVisibility());
		assertEquals(android.view.View.VISIBLE, wang.findViewById(R.id.tv_inviteBtn).getVisibility());
		wang.findViewById(R.id.tv_inviteBtn).performClick();
		// The invite opens an SMS activity addressed to the bare number, as the smsto: data string
		// shows.
		Intent sms = org.robolectric.Shadows.shadowOf(phone).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		// 搜索通讯录时没有头像的人用的图片（PhoneContactSearchActivity按编号取它）
		assertEquals("photopet", phone.getResources().getResourceEntryName(2130838738));
	}

	/** 通讯录里名字小写开头的人和大写开头的人 */
	public static class MixedCaseContacts extends QueryOnlyProvider {
		@Override
		public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _order) {
			// The rows arrive unsorted and in mixed case, so the expected order can only come from
			// the activity's sorting.
			MatrixCursor cursor = new MatrixCursor(_projection);
			cursor.addRow(new Object[]{"Bob", "13800000003", 0L, 3L});
			cursor.addRow(new Object[]{"bill", "13800000004", 0L, 4L});
			cursor.addRow(new Object[]{"Amy", "13800000005", 0L, 5L});
			return cursor;
		}
	}

	@Test
	public void phoneContactsStartingLowerCaseSortUnderTheirInitial() throws Exception {
		PostJobsTest.App.login();
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new MixedCaseContacts());
		PhoneContactActivity phone = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
		PostJobsTest.App.await(() -> PostJobsTest.App.hasSent(1019));
		ListView list = (ListView) phone.findViewById(R.id.lv_phone_contacts);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		}
		// 小写开头的 bill 和 Bob 一样排在 B 组里，按拼音在 Bob 前
		assertEquals(Arrays.asList("Amy", "bill", "Bob"), names);
	}

	@Test
	public void aFriendRequestIsListedAndCanBeAccepted() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_home);
		String[] bob = account(20002, "Bob", 0);
		// The payload is the greeting, "1", the first 12 of Bob's 13 fields and a timestamp, so 2
		// + 12 + 1 = 15 strings.
		PostJobsTest.App.s2c(6012, PostJobsTest.concat(new String[]{"Hi, I am Bob", "1"},
				java.util.Arrays.copyOf(bob, 12), new String[]{"1700000000000"}));
		// 联系人页签还没打开过，页签上也显示请求数
		TextView tabCount = (TextView) main.findViewById(R.id.rl_tab_contacts).findViewWithTag("count");
		assertEquals("1", tabCount.getText().toString());
		main.findViewById(R.id.rl_tab_contacts).performClick();
		// settle lets the tab switch and the contacts page finish laying out before the request
		// badge is read.
		PostJobsTest.App.settle();
		TextView badge = (TextView) main.findViewById(R.id.tv_friend_request_num);
		assertEquals("(1)", badge.getText().toString());

		ContactRequestActivity requests = Robolectric.buildActivity(ContactRequestActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.requestcontact_list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.accept).performClick();
		// Accepting sends 1010 as {"1", requester id, greeting}, echoing the greeting text from
		// the 6012 push.
		assertArrayEquals(new String[]{"1", "20002", "Hi, I am Bob"}, PostJobsTest.App.lastSent(1010));
		// The 6013 reply for account 20002 clears the pending request, so the same tab badge read
		// above must be hidden.
		PostJobsTest.App.s2c(6013, "30", "20002", "");
		assertEquals(android.view.View.GONE, tabCount.getVisibility());
	}
}
