/*
 * Tests the group chat screens under Robolectric. The screens covered are public group browsing
 * and joining, the list of the user's own groups, and the group settings screen with the screens
 * it opens: rename, mute, invite, remove and unblock, leadership, leave, category, report, and
 * linked deals and meetings. A few tests cover how chat message rows are drawn. Each test logs in
 * through ChatJobsTest and seeds groups and messages with its group and member helpers or with
 * injected S2C packets. It then drives the views and checks App.lastSent for the newest C2S packet
 * of a type, and checks the DAOs after the matching S2C reply. Several lists fill after a delay,
 * so the tests poll with App.await or App.idle, and App.tearDown runs after each one.
 */
package com.lorsato.w;

import static com.lorsato.w.ChatJobsTest.BOB;
import static com.lorsato.w.ChatJobsTest.CAROL;
import static com.lorsato.w.ChatJobsTest.GROUP;
import static com.lorsato.w.ChatJobsTest.ME;
import static com.lorsato.w.ChatJobsTest.group;
import static com.lorsato.w.ChatJobsTest.login;
import static com.lorsato.w.ChatJobsTest.member;
import static com.lorsato.w.ChatJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.PostJobsTest.App;
import com.lorsato.w.activity.chat.ChatClosedViewActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPopularHomeActivity;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupJobsTest {

	@After
	public void tearDown() throws Exception {
		App.tearDown();
	}

	/** 5209/5215 record of a public group: id, title, avatar, points, description, member, members, official, size, owner */
	static String[] publicGroup(long _id, String _title, boolean _member) {
		return new String[]{Long.toString(_id), _title, "1", "10", "about " + _title, _member ? "1" : "0", "[]", "0", "12", Long.toString(BOB)};
	}

	// Browse public groups, join one (C2S_ChatAction 6 -> t24); a closed one opens ChatClosedViewActivity
	@Test
	public void publicGroupsAreBrowsedAndJoinedAndAClosedOneShowsItsInfo() throws Exception {
		login();
		long runners = 60001L, closed = 60002L;
		// The closed group's record arrives before the home screen is built. Its description
		// "gone" is what the closed view shows later, not the "about Old club" sent in the 5209
		// list.
		App.s2c(5201, "2", "1", Long.toString(closed), "0", "1", "1", "Old club", "gone", "0", "1", "0", "", "", "",
				"[" + member(ME, "Me", false) + "]");
		ChatPopularHomeActivity home = Robolectric.buildActivity(ChatPopularHomeActivity.class).setup().get();
		// The home screen requests the public groups on start, with 1 as the first field of 1058.
		assertEquals("1", App.lastSent(1058)[0]);
		App.s2c(5209, PostJobsTest.concat(new String[]{"1", "2"}, publicGroup(runners, "Runners", false), publicGroup(closed, "Old club", true)));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.public_group_home_list_refresh)).getRefreshableView();
		// The adapter counts 3 for two groups, so position 0 is not a group; Runners sits at 1 and
		// Old club at 2.
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(row(list, 1), 1, 1);
		App.clickDialogButton(home.getString(R.string.confirm));
		assertEquals(Arrays.asList("6", Long.toString(runners)), Arrays.asList(App.lastSent(1053)));
		// The type 24 reply, with both members, makes the home screen open the joined group's
		// chat.
		App.s2c(5202, "24", Long.toString(runners), Long.toString(ME), "Me", Long.toString(System.currentTimeMillis()),
				"[" + member(ME, "Me", false) + "," + member(BOB, "Bob", true) + "]");
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatGroupViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(runners, open.getLongExtra("group_id", -1));

		// Old club is a member group, so tapping it opens the closed info screen with no join
		// dialog.
		list.performItemClick(row(list, 2), 2, 2);
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatClosedViewActivity.class.getName(), open.getComponent().getClassName());
		ChatClosedViewActivity info = Robolectric.buildActivity(ChatClosedViewActivity.class, open).setup().get();
		assertEquals("Old club", ((TextView) info.findViewById(R.id.tv_groupName)).getText().toString());
		assertEquals("gone", ((TextView) info.findViewById(R.id.tv_description)).getText().toString());
	}

	// My groups (ChatGroupListActivity)
	@Test
	public void myGroupsAreListedByPinyinWithOwnedOnesMarked() throws Exception {
		login();
		group(60011L, "Zebra", member(ME, "Me", true), member(BOB, "Bob", false));
		group(60012L, "北京徒步", member(ME, "Me", false), member(BOB, "Bob", true));
		group(60013L, "123 go", member(ME, "Me", false), member(CAROL, "Carol", true));
		com.lorsato.w.activity.chat.ChatGroupListActivity groups = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatGroupListActivity.class).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.lv_group);
		// The list gets its adapter only after its data loads, so the test waits for it.
		App.await(() -> list.getAdapter() != null);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((com.lorsato.w.model.SelectChatGroupModel) list.getAdapter().getItem(i)).getGroupName());
		}
		// Sorted by pinyin: 北京徒步 (beijing) comes before Zebra, and "123 go", which starts with a
		// digit, comes after the names that start with letters.
		assertEquals(Arrays.asList("北京徒步", "Zebra", "123 go"), names);
		// ME owns Zebra, at position 1, so its row shows the owner mark. Bob owns the group at
		// position 0, so that row does not.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_chat_group_owner).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_chat_group_owner).getVisibility());

		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(ChatGroupViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(60011L, open.getLongExtra("group_id", -1));
	}

	/** the group chat's settings screen, opened from the chat as the chat opens it */
	static com.lorsato.w.activity.chat.ChatSettingsGroupActivity openSettings() {
		ChatGroupViewActivity chat = ChatJobsTest.openGroup();
		chat.findViewById(R.id.goto_chatSettingsView).performClick();
		// The chat starts its settings screen for a result, so the intent comes from the
		// for-result queue.
		return Robolectric.buildActivity(com.lorsato.w.activity.chat.ChatSettingsGroupActivity.class,
				shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
	}

	// Group settings: name (C2S_ChatAction 10 -> t7), mute (16 -> t27)
	@Test
	public void theLeaderRenamesTheGroupAndMutesIt() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		assertEquals("Hikers", ((TextView) settings.findViewById(R.id.tv_groupName)).getText().toString());
		// the name is drawn beside its label, not over it
		int[] name = new int[2], label = new int[2];
		settings.findViewById(R.id.tv_groupName).getLocationOnScreen(name);
		View nameLabel = ((android.view.ViewGroup) settings.findViewById(R.id.rl_groupName)).getChildAt(0);
		nameLabel.getLocationOnScreen(label);
		// x positions from getLocationOnScreen: the name must start at or after the label's right
		// edge. With the label at x 16 and width 80, the name must be at x 96 or more.
		assertTrue(name[0] >= label[0] + nameLabel.getWidth());
		settings.findViewById(R.id.rl_groupName).performClick();
		com.lorsato.w.activity.chat.ChangeGroupOrNickNameActivity rename = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChangeGroupOrNickNameActivity.class,
				shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		((TextView) rename.findViewById(R.id.et_content)).setText("Hill walkers");
		rename.findViewById(R.id.btn_submit).performClick();
		assertEquals(Arrays.asList("10", Long.toString(GROUP), "Hill walkers"), Arrays.asList(App.lastSent(1053)));
		// The type 7 reply with outcome 1 closes the rename screen and updates both the settings
		// text and ChatGroupDao.
		App.s2c(5202, "7", "1", Long.toString(GROUP), "Hill walkers");
		assertTrue(rename.isFinishing());
		assertEquals("Hill walkers", ((TextView) settings.findViewById(R.id.tv_groupName)).getText().toString());
		assertEquals("Hill walkers", com.lorsato.w.dao.ChatGroupDao.getGroupTitleByGroupId(GROUP));

		// The mute toggle sends action 16 with the value 1. The type 27 reply stores silent = 1
		// for ME in this group.
		settings.findViewById(R.id.ctb_silent).performClick();
		assertEquals(Arrays.asList("16", Long.toString(GROUP), "1"), Arrays.asList(App.lastSent(1053)));
		App.s2c(5202, "27", "1", Long.toString(GROUP), Long.toString(ME), "1");
		assertEquals(1, com.lorsato.w.dao.ChatGroupMemberDao.getSilentByAccountIdAndGroupId(GROUP, ME));
	}

	/** the position in the settings' member grid of the cell with this account id or name */
	static int gridCell(android.widget.GridView _grid, long _accountId, String _name) {
		for (int i = 0; i < _grid.getAdapter().getCount(); i++) {
			com.lorsato.w.model.ChatSettingsGridModel cell = (com.lorsato.w.model.ChatSettingsGridModel) _grid.getAdapter().getItem(i);
			if (cell.getAccountId() == _accountId && (_name == null || _name.equals(cell.getName()))) {
				return i;
			}
		}
		return -1;
	}

	// Invite members (C2S_ChatAction 3 -> t20)
	@Test
	public void aFriendIsInvitedIntoTheGroup() throws Exception {
		login();
		// Bob and Carol are made contacts first, so the invite screen has friends to offer.
		App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "2", "2"},
				ContactJobsTest.account(BOB, "Bob", 1), ContactJobsTest.account(CAROL, "Carol", 1)));
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		final android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.group_grid);
		App.await(() -> grid.getAdapter() != null && gridCell(grid, -1, "add_new_group_member") >= 0);
		int add = gridCell(grid, -1, "add_new_group_member");
		// getView builds a view for the add cell, so the click does not depend on the grid having
		// laid out its children.
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		com.lorsato.w.activity.chat.ChatAddActivity invite = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatAddActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		final ListView friends = (ListView) invite.findViewById(R.id.contact_canAdd_list);
		App.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// Position 1 is Carol, the only id that goes out with action 3, because Bob is already in
		// the group.
		friends.performItemClick(row(friends, 1), 1, 1);
		invite.findViewById(R.id.chatAddView_confirm).performClick();
		assertEquals(Arrays.asList("3", Long.toString(GROUP), Long.toString(CAROL)), Arrays.asList(App.lastSent(1053)));
		// The invite screen closes once the request is sent, before any reply.
		assertTrue(invite.isFinishing());

		App.s2c(5202, "20", Long.toString(GROUP), Long.toString(ME), "Me", Long.toString(System.currentTimeMillis()),
				"[" + member(CAROL, "Carol", false) + "]");
		// The type 20 reply adds Carol, and the open grid shows her cell once the update runs.
		App.await(() -> gridCell(grid, CAROL, null) >= 0);
	}

	// Remove a member (4 -> t21), unblock one (17 -> t29)
	@Test
	public void theLeaderRemovesAMemberAndUnblocksAnother() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false),
				member(CAROL, "Carol", false).replace("\"blocked\":false", "\"blocked\":true"));
		Intent intent = new Intent(LorsatoApp.getInstance(), com.lorsato.w.activity.chat.GroupMembersViewActivity.class);
		intent.putExtra("group_id", GROUP);
		com.lorsato.w.activity.chat.GroupMembersViewActivity members = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.GroupMembersViewActivity.class, intent).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.lv_member);
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// tv_delete is pressed twice, before Bob is chosen and after, and the second press brings
		// up the popup with bt_remove.
		members.findViewById(R.id.tv_delete).performClick();
		int bob = -1;
		// The search starts at 1, skipping row 0, and finds Bob by account id rather than by a
		// fixed position.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((com.lorsato.w.model.ChatGroupMemberModel) list.getAdapter().getItem(i)).getAccountId() == BOB) {
				bob = i;
			}
		}
		list.performItemClick(row(list, bob), bob, bob);
		members.findViewById(R.id.tv_delete).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_remove).performClick();
		assertEquals(Arrays.asList("4", Long.toString(GROUP), Long.toString(BOB)), Arrays.asList(App.lastSent(1053)));
		App.s2c(5202, "21", Long.toString(GROUP), Long.toString(ME), "Me", Long.toString(System.currentTimeMillis()), Long.toString(BOB), "Bob");
		// After the type 21 reply Bob no longer has a row in ChatGroupMemberDao.
		assertTrue(!com.lorsato.w.dao.ChatGroupMemberDao.isExistedOfChatGroupMember(GROUP, BOB));

		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.block_list).performClick();
		com.lorsato.w.activity.chat.ChatGroupBlockListActivity blocked = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatGroupBlockListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView blockList = (ListView) blocked.findViewById(R.id.lv_block_list);
		assertEquals(1, blockList.getAdapter().getCount());
		row(blockList, 0).findViewById(R.id.item_right).performClick();
		assertEquals(Arrays.asList("17", Long.toString(GROUP), Long.toString(CAROL), "0"), Arrays.asList(App.lastSent(1053)));
		// Carol's row leaves the block list as soon as she is unblocked, before the type 29 reply
		// stores blocked = false.
		assertEquals(0, blockList.getAdapter().getCount());
		App.s2c(5202, "29", "1", Long.toString(GROUP), Long.toString(CAROL), "0", Long.toString(System.currentTimeMillis()));
		assertTrue(!com.lorsato.w.dao.ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(GROUP, CAROL));
	}

	// Hand over leadership (18 -> t30)
	@Test
	public void leadershipIsHandedToAnotherMember() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.set_leader).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		com.lorsato.w.activity.chat.ChatSetLeaderActivity leader = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatSetLeaderActivity.class, pick.intent).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) leader.findViewById(R.id.gv_avatar);
		App.await(() -> grid.getAdapter() != null && gridCell(grid, BOB, null) >= 0);
		int bob = gridCell(grid, BOB, null);
		grid.performItemClick(grid.getAdapter().getView(bob, null, grid), bob, bob);
		// The handover needs a confirm before action 18 goes out.
		App.clickDialogButton(leader.getString(R.string.confirm));
		assertEquals(Arrays.asList("18", Long.toString(GROUP), Long.toString(BOB)), Arrays.asList(App.lastSent(1053)));
		App.s2c(5202, "30", "1", Long.toString(GROUP), Long.toString(BOB), Long.toString(System.currentTimeMillis()));
		assertTrue(leader.isFinishing());
		// After the type 30 reply the picker finishes with RESULT_OK and ownership moves: Bob's
		// owner flag becomes 1 and ME's becomes 0.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(leader).getResultCode());
		assertEquals(1, com.lorsato.w.dao.ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(GROUP, BOB));
		assertEquals(0, com.lorsato.w.dao.ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(GROUP, ME));
	}

	// Leave a group (5 -> t22)
	@Test
	public void leavingAGroupDropsItAndItsConversation() throws Exception {
		login();
		com.lorsato.w.activity.MainActivity main = App.main(R.id.rl_tab_chats);
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true));
		ChatJobsTest.groupText(GROUP, 900, BOB, "Bob", "hello all");
		final ListView chats = (ListView) main.findViewById(R.id.swipe_chats_list);
		// The chats list shows two entries once the group's message has arrived. After the group
		// is left, one remains.
		App.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2);
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.bt_leaveGroup).performClick();
		App.clickDialogButton(settings.getString(R.string.chat_leave_group));
		assertEquals(Arrays.asList("5", Long.toString(GROUP)), Arrays.asList(App.lastSent(1053)));
		App.s2c(5202, "22", "1", Long.toString(GROUP), Long.toString(ME), "Me", Long.toString(System.currentTimeMillis()));
		assertTrue(settings.isFinishing());
		// After the type 22 reply ChatGroupDao no longer holds the group and the settings screen
		// closes.
		assertTrue(!com.lorsato.w.dao.ChatGroupDao.isExistedOfChatGroup(GROUP));
		App.await(() -> chats.getAdapter().getCount() == 1);
	}

	// Group category (C2S 1060 -> 5212, 1061 -> 5213)
	@Test
	public void theLeaderSetsThePublicGroupsCategory() throws Exception {
		login();
		App.s2c(5201, "2", "1", Long.toString(GROUP), "0", "1", "1", "Hikers", "walks", "0", "0", "0", "", "", "",
				"[" + member(ME, "Me", true) + "," + member(BOB, "Bob", false) + "]");
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.rl_groupCategory).performClick();
		com.lorsato.w.activity.chat.ChatGroupCategoryActivity categories = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatGroupCategoryActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertTrue(App.hasSent(1060));
		// Three categories arrive but the list shows two, so one of them is held under a top
		// category. Position 1 is Study, and its id, 3, goes out in 1061.
		App.s2c(5212, "1", "1", "1", "0", "Sports", "", "2", "1", "1", "Hiking", "", "3", "2", "0", "Study", "");
		final ListView list = (ListView) categories.findViewById(R.id.lv_category);
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// a top category shows its own name, not one of its subcategories'
		assertEquals("Sports", ((com.lorsato.w.model.ChatGroupCategoryModel) list.getAdapter().getItem(0)).getName());
		// a device puts the broadcast, every extra with it, into a Parcel as it sends it
		android.os.Parcel parcel = android.os.Parcel.obtain();
		shadowOf(categories.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "chat_group_category_success".equals(i.getAction())).findFirst().get().writeToParcel(parcel, 0);
		// Reading the parcel back forces the category list extra through serialization, so items
		// that could not be serialized fail here.
		parcel.setDataPosition(0);
		assertEquals(3, ((java.util.List<?>) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("chat_group_category_list")).size());
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(Arrays.asList("1", Long.toString(GROUP), "3"), Arrays.asList(App.lastSent(1061)));
		// The category screen closes as soon as a category is chosen. The 5213 reply later sets
		// the settings text to Study.
		assertTrue(categories.isFinishing());
		App.s2c(5213, "1", Long.toString(GROUP), Long.toString(ME), "3", Long.toString(System.currentTimeMillis()));
		assertEquals("Study", ((TextView) settings.findViewById(R.id.tv_groupCategory)).getText().toString());
	}

	// Report a group (C2S_ChatGroupComplain -> t70)
	@Test
	public void aMemberReportsTheGroup() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true));
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.complain).performClick();
		com.lorsato.w.activity.chat.GroupComplainViewActivity report = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.GroupComplainViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView reasons = (ListView) report.findViewById(R.id.complain_reasons_list);
		reasons.performItemClick(row(reasons, 1), 1, 1);
		((TextView) report.findViewById(R.id.et_complain_explain)).setText("fake prizes");
		report.findViewById(R.id.bt_submit).performClick();
		// The report goes out only after the click has been handled, so the test waits for 1059.
		App.await(() -> App.hasSent(1059));
		// The packet carries the chosen reason's text, reasons_arr[1], not its index.
		assertEquals(Arrays.asList(Long.toString(GROUP), report.getResources().getStringArray(R.array.reasons_arr)[1], "fake prizes"),
				Arrays.asList(App.lastSent(1059)));
		App.s2c(5202, "70", "1", Long.toString(GROUP));
		assertTrue(report.isFinishing());
	}

	// Approve a deal linked to my group (1180 -> 5321, t41)
	@Test
	public void theLeaderApprovesADealLinkedToTheGroup() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		com.lorsato.w.activity.chat.ChatSettingsGroupActivity settings = openSettings();
		settings.findViewById(R.id.related_product).performClick();
		com.lorsato.w.activity.chat.ChatRelatedProductActivity related = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatRelatedProductActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Opening the related products screen sends 1180 action 2 with the group id.
		assertEquals(Arrays.asList("2", Long.toString(GROUP)), Arrays.asList(App.lastSent(1180)));
		App.s2c(5321, "2", "1", "801", "3001", Long.toString(GROUP), "0", "Trail shoes", "Hikers", "1", "1", "1", "0", Long.toString(ME));
		ListView list = (ListView) related.findViewById(R.id.lv_related_product);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Trail shoes", ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString());
		row.findViewById(R.id.bt_accept).performClick();
		// Accept sends action 6 with 801, the record's first id, not the deal id 3001.
		assertEquals(Arrays.asList("6", "801"), Arrays.asList(App.lastSent(1180)));
		App.s2c(5202, "41", "1", "801");
		// The row is fetched again after the type 41 reply. Once the link is accepted, the accept
		// button is gone and reject reads as disconnect.
		row = row(list, 0);
		assertEquals(View.GONE, row.findViewById(R.id.bt_accept).getVisibility());
		assertEquals(related.getString(R.string.product_group_disconnect), ((TextView) row.findViewById(R.id.bt_reject)).getText().toString());
	}

	// Meetings linked to my group: accept one (1705 6 -> t51, the spinner goes), disconnect another (1705 8), open one
	@Test
	public void theLeaderAcceptsDisconnectsAndOpensMeetingsLinkedToTheGroup() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		App.s2c(5511, "2", "2", "901", "7001", Long.toString(GROUP), "0", "Night hike", "Hikers", "1", "1", "1", "0", Long.toString(BOB),
				"902", "7002", Long.toString(GROUP), "1", "Talk", "Hikers", "1", "1", "1", "0", Long.toString(BOB));
		Intent intent = new Intent(LorsatoApp.getInstance(), com.lorsato.w.activity.chat.ChatMeetingViewActivity.class);
		intent.putExtra("group_id", GROUP);
		intent.putExtra("chat_group_is_owner", true);
		com.lorsato.w.activity.chat.ChatMeetingViewActivity meetings = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ChatMeetingViewActivity.class, intent).setup().get();
		ListView list = (ListView) meetings.findViewById(R.id.lv_chatmeeting);
		row(list, 0).findViewById(R.id.bt_accept).performClick();
		assertEquals(Arrays.asList("6", "901"), Arrays.asList(App.lastSent(1705)));
		// A progress dialog stays up while the accept request is out, and the type 51 reply closes
		// it.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		App.s2c(5202, "51", "1", "901");
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		row(list, 1).findViewById(R.id.bt_reject).performClick();
		App.clickDialogButton(meetings.getString(R.string.ok));
		// Rejecting row 1 asks for confirmation, then sends action 8 with 902.
		assertEquals(Arrays.asList("8", "902"), Arrays.asList(App.lastSent(1705)));
		row(list, 0).performClick();
		Intent open = shadowOf(meetings).getNextStartedActivity();
		assertEquals(com.lorsato.w.activity.meeting.MeetingViewActivity.class.getName(), open.getComponent().getClassName());
		// Tapping row 0 opens MeetingViewActivity for 7001, the second field of that row's record.
		assertEquals(7001L, open.getLongExtra("meeting_id", -1));
	}

	// A member's voice message, not playing, shows the received side's idle icon (the frame its left animation ends on)
	@Test
	public void aReceivedVoiceMessageShowsTheReceivedSidesIdleIcon() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		ChatJobsTest.groupMsg(GROUP, 901, BOB, "Bob", 3, "5");
		android.app.Activity hikers = ChatJobsTest.openGroup();
		android.app.Activity bob = ChatJobsTest.openPrivate();
		// The same type-3 message reaches the private chat through a 9000 packet, so both chat
		// screens hold one received voice row.
		App.s2c(9000, "702", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "3", "5");
		for (android.app.Activity chat : new android.app.Activity[]{hikers, bob}) {
			final ListView list = ChatJobsTest.messages(chat);
			App.await(() -> list.getAdapter().getCount() == 1);
			android.widget.ImageView icon = (android.widget.ImageView) row(list, 0).findViewById(R.id.iv_chatAudioContent);
			// The class name is the failure message, naming which chat drew the wrong icon.
			assertEquals(chat.getLocalClassName(), R.drawable.sound_l_05, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	// Deal comment threads list (S2C_MyProductCommentList)
	@Test
	public void myDealDiscussionsAreListedFromTheChatsTab() throws Exception {
		login();
		com.lorsato.w.activity.MainActivity main = App.main(R.id.rl_tab_chats);
		main.findViewById(R.id.rl_product_comment).performClick();
		com.lorsato.w.activity.chat.ProductCommentListViewActivity threads = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.ProductCommentListViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		long now = System.currentTimeMillis();
		App.s2c(5400, "1", "3001", Long.toString(ME), "Trail shoes", "1", "901", "", "1", "9.9", "10",
				Long.toString(now - 86400000L), Long.toString(now + 86400000L), "0", "1", "0", "7001", "0");
		ListView list = (ListView) threads.findViewById(R.id.swipe_comment_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Trail shoes", ((TextView) row.findViewById(R.id.tv_commentTitle)).getText().toString());
		row.findViewById(R.id.item_left).performClick();
		// The discussion screen is started for a result, and its intent carries the deal's id,
		// 3001, as product_id.
		Intent open = shadowOf(threads).getNextStartedActivityForResult().intent;
		assertEquals(com.lorsato.w.activity.product.ProductCommentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3001L, open.getLongExtra("product_id", -1));
	}

	// A pasted link's row, drawn again while the parsing thread makes its card, still becomes the card
	@Test
	public void aPastedLinkRowDrawnWhileItsCardIsMadeBecomesTheCard() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		ChatGroupViewActivity chat = ChatJobsTest.openGroup();
		ChatJobsTest.groupPicture();
		String link = com.lorsato.w.utils.ShareUtil.getShareGroupUrl(GROUP);
		ChatRulesTest.type(chat, link);
		// The pasted group link is first shown as a plain text row.
		ChatRulesTest.shownRow(chat, link);
		// the group's data comes; the parsing thread makes the card and tells the screen, which draws once before it hears
		LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU(new com.lorsato.w.pdu.PDU(5217, new String[]{"1", Long.toString(GROUP), "1", "Hikers", "about Hikers"}));
		java.util.concurrent.CountDownLatch made = new java.util.concurrent.CountDownLatch(1);
		((java.util.concurrent.Executor) App.field(com.lorsato.w.services.chat.ChatParsingURLThreadPool.getInstance(), "threadPool")).execute(made::countDown);
		made.await(5, java.util.concurrent.TimeUnit.SECONDS);
		ListView list = ChatJobsTest.messages(chat);
		String title = chat.getString(R.string.chat_group_link, "Hikers");
		// layout and idle let the list draw again and run posted work before the card is looked
		// for by its title.
		ChatJobsTest.layout(list);
		App.idle();
		View card = ChatJobsTest.shown(list, R.id.tv_linkTitle, title);
		assertNotNull("the link's row shows its card", card);
		card.findViewById(R.id.bubbleLayout).performClick();
		// Tapping the card asks for a confirm, and then the group chat opens.
		App.clickDialogButton(chat.getString(R.string.confirm));
		assertEquals(ChatGroupViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	// A pasted outside link whose page fails, its row drawn again before the screen hears, shows as its own text row
	@Test
	public void aPastedOutsideLinkRowDrawnWhileItsPageFailsBecomesItsTextRow() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		String link = "http://127.0.0.1:1/trip.html"; // nothing answers there
		java.util.concurrent.Executor parsing = (java.util.concurrent.Executor) App.field(com.lorsato.w.services.chat.ChatParsingURLThreadPool.getInstance(), "threadPool");
		for (android.app.Activity chat : new android.app.Activity[]{ChatJobsTest.openGroup(), ChatJobsTest.openPrivate()}) {
			java.util.concurrent.CompletableFuture<Void> drawn = new java.util.concurrent.CompletableFuture<Void>();
			parsing.execute(drawn::join); // the parsing thread takes the link once its row is drawn
			((TextView) chat.findViewById(R.id.send_msg_txt)).setText(link);
			chat.findViewById(R.id.send_btn).performClick();
			ListView list = ChatJobsTest.messages(chat);
			// While the pool is held, the link's row must already be on screen as text.
			assertNotNull("the link's row while it is parsed", ChatJobsTest.shown(list, R.id.tv_chatcontent, link));
			drawn.complete(null);
			// Completing drawn lets the held task end; the runAsync call then waits up to five
			// seconds for the pool to run one more task.
			java.util.concurrent.CompletableFuture.runAsync(() -> { }, parsing).get(5, java.util.concurrent.TimeUnit.SECONDS);
			ChatJobsTest.layout(list);
			App.idle();
			View sending = ChatJobsTest.shown(list, R.id.tv_chatcontent, link).findViewById(R.id.iv_sendingIndicator);
			// The row found by the link text must show the sending indicator, that is, it went out
			// as a plain text message.
			assertTrue(chat.getLocalClassName() + ": the link goes out as its own text row", sending != null && sending.getVisibility() == View.VISIBLE);
		}
	}

	// With the list at its end a member's new message comes into view; scrolled up to older rows, the list stays
	@Test
	public void aNewMessageComesIntoViewAtTheEndButNotWhenScrolledUp() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		// Fifteen earlier messages give the list enough rows to scroll.
		for (int i = 1; i <= 15; i++) {
			ChatJobsTest.groupText(GROUP, 900 + i, BOB, "Bob", "old " + i);
		}
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ChatGroupViewActivity chat = ChatJobsTest.openGroup();
		ListView list = ChatJobsTest.messages(chat);
		ChatJobsTest.groupText(GROUP, 920, BOB, "Bob", "new 1");
		assertNotNull("the new message comes into view", ChatJobsTest.shown(list, R.id.tv_chatcontent, "new 1"));

		list.smoothScrollToPosition(0);
		// Three seconds of idle let the smooth scroll to the top finish.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		ChatJobsTest.groupText(GROUP, 921, BOB, "Bob", "new 2");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// A message that arrives while the list is scrolled to the top leaves the first visible
		// position at 0.
		assertEquals(0, list.getFirstVisiblePosition());
		// back at the end, the message that came meanwhile is there
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// Scrolling back to the last position brings the message that arrived in the meantime into
		// view as the last row.
		assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
	}
}
