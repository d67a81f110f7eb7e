/*
 * Covers the contact screens: it clicks through from the main tabs or a profile, then checks the
 * request each action sends and how the screen changes once the server answers. Three private
 * helpers carry most of this. start builds an activity only after checking that the intent names
 * that activity. member opens a profile and feeds it the member's account through a 6014 message.
 * visibility reads one view's visibility. Server answers are fed in with PostJobsTest.App.s2c, and
 * request fields are read back with lastSent. Account and publisher rows are assembled from
 * ContactJobsTest.account and the local publisher helper.
 */
package com.lorsato.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.ScanViewActivity;
import com.lorsato.w.activity.contact.CaptainedProductsActivity;
import com.lorsato.w.activity.contact.ContactChangNameActivity;
import com.lorsato.w.activity.contact.ContactLocalSearchActivity;
import com.lorsato.w.activity.contact.ContactOnlineSearchActivity;
import com.lorsato.w.activity.contact.ContactSpecialActivity;
import com.lorsato.w.activity.contact.HostedMeetingsActivity;
import com.lorsato.w.activity.contact.MemberSearchActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.contact.PublisherHomeActivity;
import com.lorsato.w.activity.contact.PublisherSearchActivity;
import com.lorsato.w.components.view.HomeItemView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** 通讯录：搜索、推荐、扫码、好友和关注的操作、发布者、主持的约见和带的团 */
@RunWith(RobolectricTestRunner.class)
public class SocialContactTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared helper after each test, since every test here logs in and reads its
		// record of requests.
		PostJobsTest.App.tearDown();
	}

	private static <T extends Activity> T start(Class<T> _class, Intent _intent) {
		// Fails at once if a click started some other screen than expected. Otherwise the wrong
		// activity would be built from an unrelated intent.
		assertEquals(_class.getName(), _intent.getComponent().getClassName());
		return Robolectric.buildActivity(_class, _intent).setup().get();
	}

	/**
	 * Opens a profile for the given id and then answers it with one account whose relation value
	 * is given. Tests pass 1 to get the friend label and 0 to get the add-friend button.
	 */
	private static MemberViewActivity member(long _id, String _name, int _relation) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberViewActivity.class);
		intent.putExtra("account_id", _id);
		MemberViewActivity member = start(MemberViewActivity.class, intent);
		// The account fields from ContactJobsTest.account follow a fixed leading "11" under
		// message 6014.
		PostJobsTest.App.s2c(6014, PostJobsTest.concat(new String[]{"11"}, ContactJobsTest.account(_id, _name, _relation)));
		return member;
	}

	private static int visibility(Activity _activity, int _id) {
		return _activity.findViewById(_id).getVisibility();
	}

	@Test
	public void localSearchFindsFriendsByNameOrPinyinInitials() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_contacts);
		// Feeds the contact list two friends: one Chinese name and one Latin name, both with
		// relation 1.
		PostJobsTest.App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "2", "2"},
				ContactJobsTest.account(20003, "张三", 1), ContactJobsTest.account(20002, "Bob", 1)));
		main.findViewById(R.id.search_member_rl_search).performClick();
		ContactLocalSearchActivity search = start(ContactLocalSearchActivity.class, shadowOf(main).getNextStartedActivity());
		EditText input = (EditText) search.findViewById(R.id.include_search_et_content);
		ListView list = (ListView) search.findViewById(R.id.contacts_quick_search_lv);
		// "zs" matches the initials of 张三 and does not match "Bob", so exactly one row is
		// expected.
		input.setText("zs");
		// The search box filters through pending work, so the list is read only after idling.
		PostJobsTest.App.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", ((com.lorsato.w.model.AccountModel) list.getAdapter().getItem(0)).getName());
		input.setText("nobody");
		PostJobsTest.App.idle();
		assertEquals(View.VISIBLE, visibility(search, R.id.searchcontact_tv_nomatch));
	}

	@Test
	public void onlineSearchSendsTheWordsAndListsTheMembersFound() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_contacts);
		main.findViewById(R.id.contact_addfriendbt).performClick();
		MemberSearchActivity add = start(MemberSearchActivity.class, shadowOf(main).getNextStartedActivity());
		add.findViewById(R.id.search_member_rl_search).performClick();
		ContactOnlineSearchActivity search = start(ContactOnlineSearchActivity.class, shadowOf(add).getNextStartedActivity());
		EditText input = (EditText) search.findViewById(R.id.include_search_et_content);
		input.setText("Ali");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PostJobsTest.App.idle();
		// The words go out first, then the page index (0 here) and 25.
		assertArrayEquals(new String[]{"Ali", "0", "25"}, PostJobsTest.App.lastSent(1012));
		PostJobsTest.App.s2c(6011, PostJobsTest.concat(new String[]{"2", "4", "1", "1"}, ContactJobsTest.account(20002, "Alice", 0)));
		// One account in the answer makes one data row in the results list.
		assertEquals(1, PostJobsTest.rows((PullToRefreshListView) search.findViewById(R.id.searchcontact_listview)));
	}

	// Loading more asks for the words searched, not for what the box was changed to since.
	@Test
	public void onlineSearchLoadsMoreOfTheWordsSearched() {
		PostJobsTest.App.login();
		ContactOnlineSearchActivity search = start(ContactOnlineSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactOnlineSearchActivity.class));
		EditText input = (EditText) search.findViewById(R.id.include_search_et_content);
		input.setText("Ali");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PostJobsTest.App.idle();
		PostJobsTest.App.s2c(6011, PostJobsTest.concat(new String[]{"2", "4", "1", "1"}, ContactJobsTest.account(20002, "Alice", 0)));
		// Changing the box after the search must not change what "load more" asks for.
		input.setText("Bob");
		search.onPullUpToRefresh((PullToRefreshListView) search.findViewById(R.id.searchcontact_listview));
		// Loading more asks for the same words "Ali", with the page index moved from 0 to 1.
		assertArrayEquals(new String[]{"Ali", "1", "25"}, PostJobsTest.App.lastSent(1012));
	}

	@Test
	public void recommendedAccountsAreAskedForAndListed() {
		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSpecialActivity.class);
		// With this extra set to true, the screen asks for recommended accounts: one 1017 request
		// with "1".
		intent.putExtra("contact_post_or_popular", true);
		ContactSpecialActivity vip = start(ContactSpecialActivity.class, intent);
		assertArrayEquals(new String[]{"1"}, PostJobsTest.App.lastSent(1017));
		PostJobsTest.App.s2c(6011, PostJobsTest.concat(new String[]{"2", "6", "2", "2"},
				ContactJobsTest.account(20002, "Alice", 0), ContactJobsTest.account(20003, "Carol", 2)));
		// The two accounts in the answer become two rows.
		assertEquals(2, ((ListView) vip.findViewById(R.id.special_lv_list)).getAdapter().getCount());
	}

	@Test
	public void scanningAMembersQrCodeOpensTheirProfile() throws Exception {
		PostJobsTest.App.login();
		MemberSearchActivity add = start(MemberSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MemberSearchActivity.class));
		add.findViewById(R.id.search_member_rl_scan).performClick();
		// Opens the scanner from the add-member screen and feeds it a QR picture made for account
		// 20002.
		ScanViewActivity scan = MeetingJobsTest.scan(MeetingJobsTest.next(add, ScanViewActivity.class), MeetingJobsTest.qrPicture(20002));
		start(MemberViewActivity.class, shadowOf(scan).getNextStartedActivity());
		// The opened profile asks for the scanned account by sending its id under 1016.
		assertEquals("20002", PostJobsTest.App.lastSent(1016)[0]);
	}

	@Test
	public void removingAFriendFromTheirProfileTurnsThemBackIntoAStranger() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 1);
		assertEquals(View.VISIBLE, visibility(member, R.id.member_info_tv_relation_friend));
		member.findViewById(R.id.btn_more).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The first item of the more menu's popup removes the friend, once the dialog below is
		// confirmed.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_first_item).performClick();
		PostJobsTest.App.clickDialogButton(member.getString(R.string.confirm));
		// The removal is sent under 1010 with "2" and the member's id, and only after the confirm
		// button.
		assertArrayEquals(new String[]{"2", "20002"}, PostJobsTest.App.lastSent(1010));
		// Only the server's answer under 6010 changes the stored relation. Without it the profile
		// would keep the friend label.
		PostJobsTest.App.s2c(6010, "15", "20002");
		// The stored account's relation goes back to 0, matching the add-friend button becoming
		// visible.
		assertEquals(0, AccountDao.queryAccountById(20002).getRelationType());
		assertEquals(View.VISIBLE, visibility(member, R.id.bt_add_friend));
		assertEquals(View.GONE, visibility(member, R.id.member_info_tv_relation_friend));
	}

	@Test
	public void aProfileOpenedOverAnotherLeavesTheFirstProfilesActionsOnItsOwnMember() {
		PostJobsTest.App.login();
		MemberViewActivity bob = member(20002, "Bob", 1);
		// A second profile is opened on top, so its member could be mistaken for the first
		// screen's.
		member(20003, "Carol", 1);
		bob.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_first_item).performClick();
		PostJobsTest.App.clickDialogButton(bob.getString(R.string.confirm));
		// The removal confirmed on Bob's screen still names 20002, not Carol's 20003.
		assertArrayEquals(new String[]{"2", "20002"}, PostJobsTest.App.lastSent(1010));
	}

	@Test
	public void followingAndUnfollowingAMemberShowsTheNewRelation() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 0);
		member.findViewById(R.id.tb_is_follows).performClick();
		// Following is sent under 1010 as "4", the id and "1". Unfollowing sends "0" in that last
		// place.
		assertArrayEquals(new String[]{"4", "20002", "1"}, PostJobsTest.App.lastSent(1010));
		// The follow label changes only on the server's 6013 answer, not on the click.
		PostJobsTest.App.s2c(6013, "60", "2", "20002");
		assertEquals(View.VISIBLE, visibility(member, R.id.member_info_tv_relation_follow));

		member.findViewById(R.id.tb_is_follows).performClick();
		assertArrayEquals(new String[]{"4", "20002", "0"}, PostJobsTest.App.lastSent(1010));
		PostJobsTest.App.s2c(6013, "70", "0", "20002");
		assertEquals(View.GONE, visibility(member, R.id.member_info_tv_relation_follow));
	}

	@Test
	public void aRemarkNameIsSentAndShownOnTheProfile() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 1);
		member.findViewById(R.id.ll_remark_layout).performClick();
		ContactChangNameActivity remark = start(ContactChangNameActivity.class, shadowOf(member).getNextStartedActivity());
		((EditText) remark.findViewById(R.id.et_content)).setText("Bobby");
		remark.findViewById(R.id.btn_submit).performClick();
		// The remark goes out under 1010 as "3", "1", the member's id and the new name.
		assertArrayEquals(new String[]{"3", "1", "20002", "Bobby"}, PostJobsTest.App.lastSent(1010));
		PostJobsTest.App.s2c(6013, "50", "20002", "Bobby");
		// The remark screen closes only after the server's 6013 answer. That answer also updates
		// the profile and the stored account.
		org.junit.Assert.assertTrue(remark.isFinishing());
		assertEquals("Bobby", ((TextView) member.findViewById(R.id.tv_remark)).getText().toString());
		assertEquals("Bobby", AccountDao.queryAccountById(20002).getRemark());
	}

	@Test
	public void blockingAMemberHidesFriendActionsAndUnblockingBringsThemBack() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 0);
		member.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_second_item).performClick();
		PostJobsTest.App.clickDialogButton(member.getString(R.string.confirm));
		// Blocking goes out under 1014 with "2" and the id. Unblocking below uses "3".
		assertArrayEquals(new String[]{"2", "20002"}, PostJobsTest.App.lastSent(1014));
		PostJobsTest.App.s2c(6013, "80", "20002", "Bob");
		// A blocked member shows the unblock button instead of add-friend.
		assertEquals(View.VISIBLE, visibility(member, R.id.bt_remove_block_list));
		assertEquals(View.GONE, visibility(member, R.id.bt_add_friend));

		member.findViewById(R.id.bt_remove_block_list).performClick();
		PostJobsTest.App.clickDialogButton(member.getString(R.string.confirm));
		assertArrayEquals(new String[]{"3", "20002"}, PostJobsTest.App.lastSent(1014));
		PostJobsTest.App.s2c(6013, "85", "20002", "");
		// After the unblock answer, the buttons swap back.
		assertEquals(View.GONE, visibility(member, R.id.bt_remove_block_list));
		assertEquals(View.VISIBLE, visibility(member, R.id.bt_add_friend));
	}

	/** 6015里一位发布者的7个字段 */
	private static String[] publisher(long _id, String _name) {
		// Only the id and the name change between publishers. The other five fields are the same
		// for each one built here.
		return new String[]{Long.toString(_id), _name, "sig", "1", "0", "12", "1"};
	}

	@Test
	public void publishersAreListedFromHomeAndFoundBySearch() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_home);
		((HomeItemView) main.findViewById(R.id.hiv_publisher)).findViewById(R.id.ll_section).performClick();
		PublisherHomeActivity home = start(PublisherHomeActivity.class, shadowOf(main).getNextStartedActivity());
		// Only the first three fields are compared, since the request sent from the home list may
		// carry more.
		assertArrayEquals(new String[]{"1", "0", "20"}, java.util.Arrays.copyOf(PostJobsTest.App.lastSent(1018), 3));
		PostJobsTest.App.s2c(6015, PostJobsTest.concat(new String[]{"1", "2"}, publisher(20002, "Alice"), publisher(20003, "Carol")));
		assertEquals(2, PostJobsTest.rows((PullToRefreshListView) home.findViewById(R.id.lv_contact)));

		home.findViewById(R.id.rl_search).performClick();
		PublisherSearchActivity search = start(PublisherSearchActivity.class, shadowOf(home).getNextStartedActivity());
		EditText input = (EditText) search.findViewById(R.id.tv_search);
		// Gives the search box focus, as typing in it would, before the editor action is fired.
		shadowOf(search).setCurrentFocus(input);
		input.setText("Car");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search sends "2" in place of the home list's "1", with the same paging, and adds the
		// words last.
		assertArrayEquals(new String[]{"2", "0", "20", "Car"}, PostJobsTest.App.lastSent(1018));
		PostJobsTest.App.s2c(6015, PostJobsTest.concat(new String[]{"2", "1"}, publisher(20003, "Carol")));
		assertEquals(1, PostJobsTest.rows((PullToRefreshListView) search.findViewById(R.id.lv_contact)));
	}

	@Test
	public void aMembersHostedMeetingsAreListedAndAFailedRequestIsReported() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 1);
		member.findViewById(R.id.rl_host_history).performClick();
		HostedMeetingsActivity hosted = start(HostedMeetingsActivity.class, shadowOf(member).getNextStartedActivity());
		// The hosted meetings are asked for under 1712 with the member's id, page 0 and 10.
		assertArrayEquals(new String[]{"20002", "0", "10"}, PostJobsTest.App.lastSent(1712));
		// 请求没能发出时提示加载失败
		PostJobsTest.App.sentRequests.get(PostJobsTest.App.sentRequests.size() - 1).didSendFailed();
		// The failure is reported through pending work, so the toast is read only after idling.
		PostJobsTest.App.idle();
		assertEquals(hosted.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());

		// A later 5510 answer with one meeting still fills the list after the failure.
		PostJobsTest.App.s2c(5510, "1", "7001", "1800000000000", "1790000000000", "1790000360000", "Spring meetup", "1",
				"10.0", "20", "2", "Beijing", "3", "1", "9", "{}");
		assertEquals(1, PostJobsTest.rows((PullToRefreshListView) hosted.findViewById(R.id.plv_host_history)));
	}

	@Test
	public void aMembersCaptainedProductsAreListed() {
		PostJobsTest.App.login();
		MemberViewActivity member = member(20002, "Bob", 1);
		member.findViewById(R.id.rl_captain_history).performClick();
		CaptainedProductsActivity captained = start(CaptainedProductsActivity.class, shadowOf(member).getNextStartedActivity());
		// Same paging as hosted meetings, under 1167 for captained products.
		assertArrayEquals(new String[]{"20002", "0", "10"}, PostJobsTest.App.lastSent(1167));
		PostJobsTest.App.s2c(5323, "1", "8001", "Green tea", "1", "4.5", "4.0", "5.0",
				"8101", "8001", "1", "99.0", "50", "1790000000000", "1800000000000", "1800000000000", "2", "10", "{}", "0", "[]");
		assertEquals(1, PostJobsTest.rows((PullToRefreshListView) captained.findViewById(R.id.plv_captain_history)));
	}

	// A row reused for an ungraded product shows none of the scores of the product it showed before.
	@Test
	public void captainedProductRowsShowOnlyTheirOwnScores() {
		PostJobsTest.App.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptainedProductsActivity.class).putExtra("account_id", 20002L);
		CaptainedProductsActivity captained = start(CaptainedProductsActivity.class, intent);
		// Two products: the first has scores, the second has zeros in all three score fields.
		PostJobsTest.App.s2c(5323, "2", "8001", "Green tea", "1", "4.5", "4.0", "5.0",
				"8101", "8001", "1", "99.0", "50", "1790000000000", "1800000000000", "1800000000000", "2", "10", "{}", "0", "[]",
				"8002", "Black tea", "1", "0", "0", "0",
				"8201", "8002", "1", "99.0", "50", "1790000000000", "1800000000000", "1800000000000", "2", "10", "{}", "0", "[]");
		ListView list = ((PullToRefreshListView) captained.findViewById(R.id.plv_captain_history)).getRefreshableView();
		// The list's own header views come before the data rows, so the first product is at this
		// offset.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		// Passing the first product's row back as the reuse view recycles it for the second
		// product, as scrolling would.
		row = list.getAdapter().getView(first + 1, row, list);
		// The reused row must show no manager score at all, so no score left over from "Green tea"
		// may remain.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_score_manager)).getText().toString());
	}
}
