/*
 * Drives the post page's social flows against a scripted server: commenting, opening and deleting
 * comments, forwarding and removing a forward, and voting in a poll. Each test logs in and opens a
 * post through PostJobsTest. It pushes server messages with App.s2c, clicks views, and checks the
 * requests App recorded under their message code with lastSent or hasSent. The comments and poll
 * helpers build the fields and poll JSON those pushes carry, while commentList and pollAnswers
 * reach the list adapters inside PostViewActivity. All shared state lives in PostJobsTest.App,
 * which tearDown resets after every test.
 */
package com.lorsato.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.post.PollAnswerDetailActivity;
import com.lorsato.w.activity.post.PostAddActivity;
import com.lorsato.w.activity.post.PostCommentViewActivity;
import com.lorsato.w.activity.post.PostPreviewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 帖子的评论、转发、投票 */
@RunWith(RobolectricTestRunner.class)
public class SocialPostTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared App state so logins, recorded requests and pushed messages never carry
		// into the next test.
		PostJobsTest.App.tearDown();
	}

	/** 7005：帖子的一条评论 */
	private static void comments(long _postId, long _commentId, long _accountId, String _text) {
		// Message fields in order: post id, a fixed 1, comment id, author account, a fixed time,
		// the name Bob, a fixed 1, the text and an empty last field; the name is Bob whatever
		// _accountId is passed.
		PostJobsTest.App.s2c(7005, Long.toString(_postId), "1", Long.toString(_commentId), Long.toString(_accountId),
				"1700000001000", "Bob", "1", _text, "");
	}

	private static ListView commentList(PostViewActivity _view) {
		// Each comment pushed with comments() becomes one row of this list, so its adapter count
		// is the number of comments shown.
		return (ListView) _view.findViewById(R.id.lv_comment);
	}

	@Test
	public void commentingAPostSendsTheCommentAndTheNewCommentIsFetched() throws Exception {
		PostJobsTest.App.login();
		PostViewActivity view = PostJobsTest.openPost(501);
		// The post detail must be loaded before ll_comment is clicked, so postDetail runs right
		// after openPost.
		PostJobsTest.postDetail(501, 20002L, "Hello world");
		view.findViewById(R.id.ll_comment).performClick();
		// The comment button starts PostAddActivity; the add_post_or_add_comment extra tells it to
		// add a comment rather than a new post.
		Intent add = shadowOf(view).getNextStartedActivity();
		assertEquals("add_comment", add.getStringExtra("add_post_or_add_comment"));
		// setup() runs create, start and resume, so the editor's views exist before the text is
		// typed.
		PostAddActivity editor = Robolectric.buildActivity(PostAddActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.tv_txtDescription)).setText("Nice one");
		editor.findViewById(R.id.goto_previewView).performClick();
		PostPreviewActivity preview = Robolectric.buildActivity(PostPreviewActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		preview.findViewById(R.id.btn_publish).performClick();
		// Publishing answers asynchronously, so the test waits for a 1307 request before reading
		// it.
		PostJobsTest.App.await(() -> PostJobsTest.App.hasSent(1307));
		String[] comment = PostJobsTest.App.lastSent(1307);
		assertEquals("501", comment[0]);
		// Only the post id's position is pinned; the typed text may sit at any field of the
		// request.
		assertTrue(Arrays.asList(comment).contains("Nice one"));

		// Clearing the record here proves the 1306 request checked below is sent in answer to the
		// reply, not when the post was first opened.
		PostJobsTest.App.sent.clear();
		// The 7000 reply echoes the request's second field and gives 1002 as the new comment's id,
		// the same id pushed back at the fetch below.
		PostJobsTest.App.s2c(7000, "10", "1", comment[1], "1002");
		assertTrue(preview.isFinishing());
		// 帖子页去取新评论
		assertEquals("501", PostJobsTest.App.lastSent(1306)[0]);
		// The fetched comment, id 1002 by my own account, turns into the list's only row.
		comments(501, 1002, PostJobsTest.App.ME, "Nice one");
		assertEquals(1, commentList(view).getAdapter().getCount());
	}

	@Test
	public void tappingACommentOpensItAndItsDetailIsFetched() {
		PostJobsTest.App.login();
		PostViewActivity view = PostJobsTest.openPost(501);
		PostJobsTest.postDetail(501, 20002L, "Hello world");
		comments(501, 1003, 20003L, "First!");
		ListView list = commentList(view);
		// The row built by the adapter handles the click itself, which opens the comment page.
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(PostCommentViewActivity.class.getName(), open.getComponent().getClassName());
		PostCommentViewActivity comment = Robolectric.buildActivity(PostCommentViewActivity.class, open).setup().get();
		// Opening the comment page requests 1305 with a 2 and the comment id 1003.
		assertArrayEquals(new String[]{"2", "1003"}, PostJobsTest.App.lastSent(1305));
		// The 7004 reply echoes 2 and 1003 and names account 20003 Carol; that name is what
		// tv_name shows.
		PostJobsTest.App.s2c(7004, "2", "1003", "20003", "Carol", "1", "1700000001000", "0", "0", "0", "0", "0", "0",
				"1", "0", "9001", "1003", "1", "First!");
		assertEquals("Carol", ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void deletingMyCommentRemovesItFromThePost() {
		PostJobsTest.App.login();
		PostViewActivity view = PostJobsTest.openPost(501);
		PostJobsTest.postDetail(501, 20002L, "Hello world");
		comments(501, 1004, PostJobsTest.App.ME, "Oops");
		ListView list = commentList(view);
		View row = list.getAdapter().getView(0, null, list);
		// The comment was pushed with my own account id, and its row shows the delete icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());
		row.findViewById(R.id.iv_delete).performClick();
		// Deleting asks for confirmation; the request is sent only after the confirm button is
		// clicked.
		PostJobsTest.App.clickDialogButton(view.getString(R.string.confirm));
		// Request 1304 carries several actions told apart by its first field: 2 here deletes
		// comment 1004 of post 501, 8 forwards, 9 removes a forward and 11 votes.
		assertArrayEquals(new String[]{"2", "501", "1004"}, PostJobsTest.App.lastSent(1304));
		// The reply echoing post 501 and comment 1004 removes the row, leaving the list empty.
		PostJobsTest.App.s2c(7000, "12", "1", "501", "1004");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void forwardingAPostReportsItAndRemovingMyForwardDropsItFromTheFeed() {
		PostJobsTest.App.login();
		PostViewActivity view = PostJobsTest.openPost(501);
		PostJobsTest.postDetail(501, 20002L, "Hello world");
		view.findViewById(R.id.ll_forward).performClick();
		assertArrayEquals(new String[]{"8", "501"}, PostJobsTest.App.lastSent(1304));
		// Reply 31 acknowledges the forward and brings up the post_forward_successfully toast.
		PostJobsTest.App.s2c(7000, "31", "1", "501");
		assertEquals(view.getString(R.string.post_forward_successfully), ShadowToast.getTextOfLatestToast());

		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_post);
		// related builds the fields of one feed row for post 501; field 5 is overwritten with my
		// account so the row counts as my own forward and offers post_iv_related_delete.
		String[] forward = PostJobsTest.related(12, 501, 20002L, 4, "");
		forward[5] = Long.toString(PostJobsTest.App.ME);
		// Message 7003 carries a leading 1 before the row fields.
		PostJobsTest.App.s2c(7003, PostJobsTest.concat(new String[]{"1"}, forward));
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.post_listView);
		assertEquals(1, PostJobsTest.rows(feed));
		ListView rows = feed.getRefreshableView();
		// Adapter positions include the pull-to-refresh header rows, so the first data row sits at
		// getHeaderViewsCount().
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.post_iv_related_delete).performClick();
		PostJobsTest.App.clickDialogButton(main.getString(R.string.confirm));
		// Removal is action 9 with the post id, the row's time field and my account id.
		assertArrayEquals(new String[]{"9", "501", "1700000000000", Long.toString(PostJobsTest.App.ME)},
				PostJobsTest.App.lastSent(1304));
		// The reply echoing the same fields drops the row, so the feed has none.
		PostJobsTest.App.s2c(7000, "32", "1", "501", "1700000000000", Long.toString(PostJobsTest.App.ME));
		assertEquals(0, PostJobsTest.rows(feed));
	}

	/** 单选、不匿名的投票：Tea已有一人(20003)投，Coffee的票数和我是否选了它 */
	private static String poll(int _coffee, boolean _mine) {
		// Poll 71 always has Tea (id 81) voted by 20003 and Coffee (id 82); the total is 1 plus
		// _coffee, so poll(0, false) gives total 1 with Coffee at 0 and not mine, and poll(1,
		// true) gives total 2 with Coffee at 1 and mine.
		return "{\"id\":71,\"question\":\"Which?\",\"type\":1,\"patcipantNums\":" + (1 + _coffee) + ",\"validDays\":7,"
				+ "\"timeClose\":4000000000000,\"bAnonymous\":false,\"pollAnswers\":["
				+ "{\"id\":81,\"answer\":\"Tea\",\"patcipantNums\":1,\"selfSelected\":false,"
				+ "\"asrAcuntInfos\":[{\"acuntId\":20003,\"avtarVersion\":1,\"oppoRelation\":0}]},"
				+ "{\"id\":82,\"answer\":\"Coffee\",\"patcipantNums\":" + _coffee + ",\"selfSelected\":" + _mine
				+ ",\"asrAcuntInfos\":[]}]}";
	}

	private static ListAdapter pollAnswers(PostViewActivity _view) {
		// The poll lives in the first data row of psv_content_view, past its header rows, inside
		// the nested lv_post_poll list.
		ListView content = ((PullToRefreshListView) _view.findViewById(R.id.psv_content_view)).getRefreshableView();
		View row = content.getAdapter().getView(content.getHeaderViewsCount(), null, content);
		return ((ListView) row.findViewById(R.id.lv_post_poll)).getAdapter();
	}

	/** 登录后打开一条带投票的帖子(502)，还没人选Coffee */
	private static PostViewActivity openPoll() {
		PostJobsTest.App.login();
		PostViewActivity view = PostJobsTest.openPost(502);
		// The 7004 detail names post 502 by Alice; 9101 in it reappears in the vote and voter
		// requests below, and the poll JSON is its last field.
		PostJobsTest.App.s2c(7004, "1", "502", "20002", "Alice", "1", "1700000000000", "5", "0", "0", "0", "0", "0",
				"1", "0", "9101", "502", "4", poll(0, false));
		return view;
	}

	@Test
	public void votingInAPollSendsTheChoiceAndShowsTheNewCounts() {
		PostViewActivity view = openPoll();
		ListAdapter answers = pollAnswers(view);
		// 第一行是问题，最后一行是投票按钮
		answers.getView(2, null, null).findViewById(R.id.cb_single_select).performClick();
		answers.getView(answers.getCount() - 1, null, null).findViewById(R.id.btn_poll).performClick();
		// The vote request is action 11 with post 502, 9101 from the detail message, poll 71, a 1,
		// Coffee's id 82 and true.
		assertArrayEquals(new String[]{"11", "502", "9101", "71", "1", "82", "true"}, PostJobsTest.App.lastSent(1304));

		PostJobsTest.App.sent.clear();
		// Clearing first shows that the 1314 refetch for post 502 follows from the vote's 80
		// reply.
		PostJobsTest.App.s2c(7000, "80", "1", "502");
		assertEquals("502", PostJobsTest.App.lastSent(1314)[0]);
		PostJobsTest.App.s2c(7010, "1", "502", "9101", poll(1, true));
		// The 7010 reply replaces the adapter, so pollAnswers is called again; Coffee's row now
		// shows 1 voter, as poll(1, true) says.
		View coffee = pollAnswers(view).getView(2, null, null);
		assertEquals("1", ((TextView) coffee.findViewById(R.id.tv_poll_participant_num)).getText().toString());
	}

	@Test
	public void tappingTheVotersOfAnAnswerListsWhoPickedIt() {
		PostViewActivity view = openPoll();
		// Row 1 is Tea; clicking its voter avatars opens PollAnswerDetailActivity.
		pollAnswers(view).getView(1, null, null).findViewById(R.id.pollParticipantAvatarLayout).performClick();
		Intent open = shadowOf(view).getNextStartedActivity();
		PollAnswerDetailActivity voters = Robolectric.buildActivity(PollAnswerDetailActivity.class, open).setup().get();
		// The voter request names post 502, 9101, poll 71 and Tea's id 81, followed by 0 and 20.
		assertArrayEquals(new String[]{"502", "9101", "71", "81", "0", "20"}, PostJobsTest.App.lastSent(1313));
		// The 7009 reply lists one voter, Carol (20003), which becomes the list's single row.
		PostJobsTest.App.s2c(7009, "1", "20003", "1", "Carol", "0", "0");
		assertEquals(1, PostJobsTest.rows((PullToRefreshListView) voters.findViewById(R.id.psv_poll_account_Infos)));
	}
}
