/*
 * Robolectric tests that walk the group-buy screens from an entry point to a result. A test starts
 * an activity and taps its views. It reads the last outgoing PDU of a given type from the Outbox,
 * answers with a numbered server message built from string fields through s2c, then checks views
 * or rows read back through the DAOs. Before every test a login fills the shared Outbox in out,
 * and after every test PostJobsTest.App.tearDown runs. The static builders lay out fixed field
 * arrays or JSON strings whose ids are derived from the product id, so replies and later DAO
 * lookups line up. Most tests open a screen, feed the data it shows, act, read the request and
 * then feed its reply, in that order.
 */
package com.lorsato.w;

import static com.lorsato.w.MeetingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.product.ProductAddActivity;
import com.lorsato.w.activity.product.ProductCategoryActivity;
import com.lorsato.w.activity.product.ProductHomeActivity;
import com.lorsato.w.activity.product.ProductCommentActivity;
import com.lorsato.w.activity.product.ProductCommentAddActivity;
import com.lorsato.w.activity.product.ProductCommentCheckActivity;
import com.lorsato.w.activity.product.ProductCommentAnswerActivity;
import com.lorsato.w.activity.product.ProductSettingsActivity;
import com.lorsato.w.activity.product.ProductRelatedChatGroupsActivity;
import com.lorsato.w.activity.product.ProductRelatedGroupSelectActivity;
import com.lorsato.w.activity.product.ProductOrderDetailActivity;
import com.lorsato.w.activity.product.ProductOrderTrackingActivity;
import com.lorsato.w.activity.product.ProductRefundActivity;
import com.lorsato.w.activity.product.ProductGradeActivity;
import com.lorsato.w.activity.product.ProductActionActivity;
import com.lorsato.w.activity.product.ProductAddressSelectActivity;
import com.lorsato.w.activity.product.ProductPurchaseActivity;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.activity.product.ProductEditActivity;
import com.lorsato.w.activity.product.ProductNewDealActivity;
import com.lorsato.w.activity.product.ProductSubmitActivity;
import com.lorsato.w.activity.product.ProductPastActivity;
import com.lorsato.w.activity.product.ProductParticipatedMemberActivity;
import com.lorsato.w.activity.product.ProductMyReferralsActivity;
import com.lorsato.w.activity.product.ProductMembersActivity;
import com.lorsato.w.activity.product.ProductMemberSearchActivity;
import com.lorsato.w.dao.DealDao;
import org.robolectric.RuntimeEnvironment;
import com.lorsato.w.activity.product.ProductPreviewActivity;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.ProductMemberDao;
import com.lorsato.w.model.ProductMemberModel;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import com.lorsato.w.activity.product.ProductSearchActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.activity.product.RelatedProductsActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 团购(P)的各项工作，从应用的入口走到结果 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	/**
	 * Delegates cleanup after every test to PostJobsTest.App.tearDown.
	 */
	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	/**
	 * Account id of a deal owner other than the logged-in ME; tests that act as the owner (edit,
	 * new round, cancel, delete, settings) pass ME as the captain instead.
	 */
	static final long CAPTAIN = 100002;

	/**
	 * Outbox of the current session, replaced before every test; out.last(type) gives the latest
	 * recorded PDU of that type, and its sent collection is searched directly when a test must
	 * prove a type never went out.
	 */
	Outbox out;

	/**
	 * Keeps the Outbox that loginWithOutbox returns, so each test reads only the PDUs of its own
	 * session.
	 */
	@Before
	public void login() {
		out = loginWithOutbox();
	}

	/**
	 * The layout id belongs to the pull-to-refresh wrapper, so the id is looked up on it and its
	 * inner GridView is returned for counts, adapters and item clicks; the cast fails if the id
	 * names another view type.
	 */
	static GridView grid(Object _root, int _id) {
		return ((PullToRefreshGridView) find(_root, _id)).getRefreshableView();
	}

	/**
	 * JSON of one product-member row; its id is _productId * 10 + 1, so 9001 gives 90011, with
	 * level 1 and nothing bought. Tests that need a referred buyer replace the exact text
	 * "level":1 with "level":2, so that substring must keep this spelling.
	 */
	static String productMember(long _productId, long _accountId, int _opinion) {
		return "{\"id\":" + (_productId * 10 + 1) + ",\"productId\":" + _productId + ",\"accountId\":" + _accountId
				+ ",\"joinTime\":" + NOW + ",\"lastViewTime\":null,\"active\":true,\"bought\":false,\"silent\":false,"
				+ "\"level\":1,\"opinion\":" + _opinion + ",\"referrer\":0}";
	}

	/**
	 * JSON of one order row; its id is _dealId * 10 + 1, so deal 90010 gives 900101, the order id
	 * carried by the receipt, rating and cancel replies in later tests. Ship status 2 is the state
	 * in which the order detail offers the received button.
	 */
	static String dealMember(long _dealId, long _accountId, int _quantity, int _shipStatus) {
		return "{\"id\":" + (_dealId * 10 + 1) + ",\"dealId\":" + _dealId + ",\"accountId\":" + _accountId + ",\"quantity\":"
				+ _quantity + ",\"shipStatus\":" + _shipStatus + ",\"addressId\":1,\"timePurchase\":" + NOW
				+ ",\"name\":\"Me\",\"phone\":\"13800000000\",\"country\":\"China\",\"state\":\"Beijing\",\"city\":\"Beijing\","
				+ "\"district\":\"\",\"address\":\"1 Main Street\",\"zip\":\"100000\",\"receipt\":\"r1\"}";
	}

	/**
	 * Description content with one text entry; String.format fills %d with the product id.
	 */
	static final String CONTENT = "[{\"id\":1,\"productId\":%d,\"type\":1,\"strContent\":\"Fresh apples\",\"imageSize\":\"\"}]";

	/** 5303里一条团购：28块 */
	static String[] searchRecord(long _productId, String _title, int _status) {
		// The deal id is the product id times ten, the same id productDetail gives series 1 (9001
		// gives 90010). Field 3 is "0" here; tests put a parent product id there to make the
		// record a child version of that product.
		long dealId = _productId * 10;
		return new String[] { Long.toString(_productId), "1", Long.toString(CAPTAIN), "0", _title, "0", "Beijing",
				"Refund in 7 days", "", "3", "1", "5", Long.toString(dealId), Long.toString(_productId), "1", "20.0", "50",
				Long.toString(NOW - 3600000), Long.toString(NOW + 86400000), Long.toString(NOW + 86400000),
				Integer.toString(_status), "4", "", String.format(CONTENT, _productId), "", "12", "2.0", "1" };
	}

	/** 5302：一条团购的详情 */
	static void productDetail(long _productId, long _captainId, int _status, int _series, String _productMember,
			String _dealMember, long _childProductId) {
		// Same detail with the public flag sent as "1".
		productDetail(_productId, _captainId, _status, _series, _productMember, _dealMember, _childProductId, "1");
	}

	static void productDetail(long _productId, long _captainId, int _status, int _series, String _productMember,
			String _dealMember, long _childProductId, String _public) {
		// Series n of a product gets deal id productId * 10 + n - 1: series 1 of 9001 is 90010 and
		// series 2 is 90011, the id newRound expects back. The start is an hour before NOW and
		// both end times a day after it; _public is the flag read back by getPublic and
		// _childProductId the version under review, 0 for none.
		long dealId = _productId * 10 + _series - 1;
		s2c(5302, "1", Long.toString(_productId), "100", Long.toString(_captainId), "0", "Apple box", "0", "Beijing",
				"Refund in 7 days", "", "3", "1", "5", Long.toString(dealId), Long.toString(_productId),
				Integer.toString(_series), "20.0", "50", Long.toString(NOW - 3600000), Long.toString(NOW + 86400000),
				Long.toString(NOW + 86400000), Integer.toString(_status), "4", _productMember,
				String.format(CONTENT, _productId), _dealMember, "12", "2.0", _public, Long.toString(_childProductId), "4.5", "4.0",
				"5.0", "1");
	}

	/**
	 * Passes the id under the "product_id" extra, the same key the list screens put on the intents
	 * checked in browseByCategory and search.
	 */
	static ProductViewActivity openProduct(long _productId) {
		Intent intent = new Intent(LorsatoApp.getInstance(), ProductViewActivity.class);
		intent.putExtra("product_id", _productId);
		return start(ProductViewActivity.class, intent);
	}

	@Test
	public void browseByCategory() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.hiv_product).findViewById(R.id.ll_section).performClick();
		// Tapping the home section only records an intent; next returns it and start launches the
		// screen from it, which is how most screen changes here are followed.
		ProductHomeActivity home = start(ProductHomeActivity.class, next(main, ProductHomeActivity.class));
		// The home screen must already have sent its 1154 list request; the 5303 reply below
		// answers it.
		PDU ask = out.last(1154);
		// Three header fields come first, the last of them being the number of records that follow
		// (1 here); the second is 1 for the open tab and 2 for the closed tab below, and this
		// record has status 20.
		s2c(5303, cat(new String[] { "2", "1", "1" }, searchRecord(9001, "Apple box", 20)));
		GridView open = grid(home, R.id.prgv_home_open);
		assertEquals(1, open.getCount());
		assertEquals("Apple box", text(open.getAdapter().getView(0, null, open), R.id.tv_title).trim());

		// The closed tab loads only after it is tapped, so idle runs before its reply with status
		// 43 is fed.
		home.findViewById(R.id.ll_closed).performClick();
		idle();
		s2c(5303, cat(new String[] { "2", "2", "1" }, searchRecord(9002, "Pear box", 43)));
		assertEquals(1, grid(home, R.id.prgv_home_closed).getCount());

		// Clicking the first open item must open the product view with that item's id, 9001.
		shadowOf(open).performItemClick(0);
		Intent view = next(home, ProductViewActivity.class);
		assertEquals(9001, view.getLongExtra("product_id", 0));
	}

	@Test
	public void search() {
		ProductHomeActivity home = start(ProductHomeActivity.class, null);
		home.findViewById(R.id.ll_search).performClick();
		ProductSearchActivity search = start(ProductSearchActivity.class, next(home, ProductSearchActivity.class));
		EditText word = (EditText) search.findViewById(R.id.tv_search);
		shadowOf(search).setCurrentFocus(word);
		word.setText("apple");
		// Pressing search on the soft keyboard sends the 1154 request; idle runs before out.last
		// reads it.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		out.last(1154);
		s2c(5303, cat(new String[] { "1", "0", "1" }, searchRecord(9001, "Apple box", 20)));
		GridView results = grid(search, R.id.pgv_search);
		assertEquals(1, results.getCount());
		shadowOf(results).performItemClick(0);
		assertEquals(9001, next(search, ProductViewActivity.class).getLongExtra("product_id", 0));
	}

	@Test
	public void myDeals() {
		MainActivity main = start(MainActivity.class, null);
		// Opens the settings tab; idle lets the tab switch finish before the related-products row
		// inside it is tapped.
		main.findViewById(R.id.rl_tab_settings).performClick();
		idle();
		main.findViewById(R.id.rl_related_products).performClick();
		RelatedProductsActivity mine = start(RelatedProductsActivity.class, next(main, RelatedProductsActivity.class));
		out.last(1150);
		// 5301 answers the 1150 request with the same header-plus-records layout as 5303.
		s2c(5301, cat(new String[] { "0", "0", "1" }, searchRecord(9001, "Apple box", 20)));
		assertEquals(1, grid(mine, R.id.prgv_my_deals).getCount());
		// 一页里有改版中的子商品(不显示)：上拉从服务器给过的条数之后接着取
		for (android.app.Activity screen : new android.app.Activity[] { mine,
				start(com.lorsato.w.activity.product.ProductMineActivity.class, null) }) {
			// The same paging is checked on RelatedProductsActivity and on ProductMineActivity,
			// which both use the prgv_my_deals grid.
			PullToRefreshGridView pull = (PullToRefreshGridView) find(screen, R.id.prgv_my_deals);
			// A pull down reloads the first page; the reply then holds two records, 9001 and its
			// child version 9003.
			pull(pull, true);
			String[] child = searchRecord(9003, "Apple box", 20);
			// Field 3 set to 9001 marks 9003 as a child of 9001, so the grid shows only one row
			// for the two records.
			child[3] = "9001";
			s2c(5301, cat(new String[] { "0", "0", "2" }, searchRecord(9001, "Apple box", 20), child));
			assertEquals(1, pull.getRefreshableView().getCount());
			pull(pull, false);
			// The pull up asks from offset "2", the number of records received, not the single row
			// shown; counting shown rows would ask again for the child record already received.
			assertEquals("2", out.last(1150).getPduDataOfString()[2]);
		}
	}

	/** 下拉(_down)或上拉，如手指拉过头松开 */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshGridView _view, boolean _down) {
		try {
			// The listener sits in a private field of PullToRefreshBase, so reflection reads it
			// and its callbacks are called directly, as a finished pull would call them, without
			// touch events.
			java.lang.reflect.Field f = com.lorsato.w.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<GridView> l =
					(com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<GridView>) f.get(_view);
			if (_down) {
				l.onPullDownToRefresh(_view);
			} else {
				l.onPullUpToRefresh(_view);
			}
		} catch (ReflectiveOperationException e) {
			// A missing field or denied access fails the test instead of leaving the grid
			// unpulled.
			throw new AssertionError(e);
		}
		// idle runs after the callback so the request it sends is recorded before the caller reads
		// out.
		idle();
	}

	@Test
	public void viewDealAndThumbs() {
		ProductViewActivity view = openProduct(9001);
		out.last(1154);
		// The captain is not ME, so the view is the buyer's; the detail is fed after the screen
		// has opened.
		productDetail(9001, CAPTAIN, 20, 1, productMember(9001, ME, 0), "", 0);
		assertEquals("Apple box", text(view, R.id.tv_title));
		view.findViewById(R.id.ll_thumb_up).performClick();
		idle();
		// 1156 carries an action code, the product id and a value: 3 with 1 is the thumbs-up here,
		// while 2 with 1 is muting in muteAndLinkedGroups.
		assertArrayEquals(new String[] { "3", "9001", "1" }, out.last(1156).getPduDataOfString());
		// The 5304 reply with code 6 and result 1 confirms the thumbs-up, after which the counter
		// reads 4.
		s2c(5304, "6", "1", "3", "9001");
		assertEquals("4", text(view, R.id.tv_thumb_up_num));
	}

	/** 类目表，如服务器同步下来的 */
	static void categories() {
		// The reply holds three category levels, Food, Fruit and Apples, the same path createDeal
		// expects to see as Food/Fruit/Apples.
		s2c(5350, "1", "1", "1", "0", "0", "Food", "0", "10", "1", "10", "0", "Fruit", "0", "100", "1", "10", "100",
				"Apples", "0.05");
		// Waits for category 1 to appear in ProductCategoryDao, polling every 20 ms and stopping
		// after 50 tries, about one second.
		for (int i = 0; i < 50 && com.lorsato.w.dao.ProductCategoryDao.queryCategoryById(1) == null; i++) {
			pause(20);
		}
	}

	@Test
	public void createDeal() throws Exception {
		wallet(1000000);
		LorsatoApp.getInstance().getRoot().getMe().accountInfo.setCertified(1);
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.rl_tab_settings).performClick();
		idle();
		main.findViewById(R.id.rl_related_products).performClick();
		RelatedProductsActivity mine = start(RelatedProductsActivity.class, next(main, RelatedProductsActivity.class));
		mine.findViewById(R.id.iv_add_product).performClick();
		ProductAddActivity add = start(ProductAddActivity.class, next(mine, ProductAddActivity.class));

		// 选类目：服务器给出三级类目
		add.findViewById(R.id.ll_category).performClick();
		// The category picker is started for a result, so its intent comes from
		// getNextStartedActivityForResult rather than next, and the result is handed back by hand
		// with receiveResult below.
		Intent toCategory = shadowOf(add).getNextStartedActivityForResult().intent;
		ProductCategoryActivity category = start(ProductCategoryActivity.class, toCategory);
		// Opening the picker sends the 1170 category request that the 5350 reply answers.
		out.last(1170);
		s2c(5350, "1", "1", "1", "0", "0", "Food", "0", "10", "1", "10", "0", "Fruit", "0", "100", "1", "10", "100",
				"Apples", "0.05");
		// The tree gets its adapter only once the reply has been handled, so this polls up to 50
		// times at 20 ms before expanding the tree.
		for (int i = 0; i < 50 && ((ExpandableListView) category.findViewById(R.id.elv_content)).getExpandableListAdapter() == null; i++) {
			pause(20);
		}
		ExpandableListView tree = (ExpandableListView) category.findViewById(R.id.elv_content);
		tree.expandGroup(0);
		idle();
		// With group 0 expanded, flat position 1 is its first child, which chooses the leaf and
		// completes the path Food/Fruit/Apples.
		shadowOf(tree).performItemClick(1);
		// Passes the picker's result code and intent back to the add screen, as a real return from
		// the picker would.
		shadowOf(add).receiveResult(toCategory, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		idle();
		assertEquals("Food/Fruit/Apples", text(add, R.id.tv_category));

		typeText(add, R.id.ll_title, "Apple box");
		typeText(add, R.id.ll_ship_region, "Beijing");
		typeText(add, R.id.ll_refund_policy, "Refund in 7 days");
		((EditText) add.findViewById(R.id.et_price)).setText("20");
		((EditText) add.findViewById(R.id.et_quantity)).setText("50");
		((EditText) add.findViewById(R.id.et_days)).setText("7");
		((EditText) add.findViewById(R.id.et_bonus)).setText("0");
		add.findViewById(R.id.ll_cover).performClick();
		Intent cover = shadowOf(add).getNextStartedActivityForResult().intent;
		// The cover picker's result is supplied as RESULT_OK with the URI that qrPicture(1)
		// returns.
		shadowOf(add).receiveResult(cover, android.app.Activity.RESULT_OK, new Intent().setData(qrPicture(1)));
		// The description area starts with one text block; its first child holds the text field.
		ViewGroup desc = (ViewGroup) add.findViewById(R.id.ll_content);
		((EditText) desc.getChildAt(0).findViewById(R.id.tv_txtDescription)).setText("Fresh apples");

		add.findViewById(R.id.tv_preview).performClick();
		idle();
		ProductPreviewActivity preview = start(ProductPreviewActivity.class, next(add, ProductPreviewActivity.class));
		preview.findViewById(R.id.tv_submit).performClick();
		// 押金：20元 x 50件
		assertNotNull(PostJobsTest.App.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				String.format(str(R.string.product_deposit_check_message), "1000.00")));
		tapDialog(str(R.string.confirm));
		// await is used because the 1151 create request goes out only after the confirm dialog;
		// index 4 carries the title.
		String[] sent = await(out, 1151).getPduDataOfString();
		assertEquals("Apple box", sent[4]);
		// The 5304 reply with code 1 echoes sent fields 0, 11, 20 and 21, pairing them with the
		// ids 9009, 90090 and 90091; the product is then stored under 9009.
		s2c(5304, "1", "1", sent[0], "9009", sent[11], "90090", sent[20], "90091", sent[21], "1");
		tapDialog(str(R.string.ok));
		assertTrue(preview.isFinishing());
		assertEquals("Apple box", ProductDao.queryProductById(9009).getTitle());
	}

	@Test
	public void priceButtonsWorkWhereTheDecimalMarkIsAComma() {
		java.util.Locale locale = java.util.Locale.getDefault();
		// A German default locale writes decimals with a comma, while the values asserted below
		// use a dot, so the price and bonus buttons must not format through the default locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			ProductAddActivity add = start(ProductAddActivity.class, new Intent(LorsatoApp.getInstance(), ProductAddActivity.class));
			add.findViewById(R.id.iv_up_price).performClick();
			// One tap up on a fresh screen gives a price of 2.00, and one on the bonus gives 1.00.
			assertEquals("2.00", text(add, R.id.et_price));
			add.findViewById(R.id.iv_up_bonus).performClick();
			assertEquals("1.00", text(add, R.id.et_bonus));
		} finally {
			// The old default locale is put back even when an assertion fails, so later tests keep
			// their own locale.
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void editDeal() {
		ProductViewActivity view = openProduct(9001);
		// ME as captain makes the owner's edit entry reachable from the menu.
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0);
		ProductEditActivity edit = fromMenu(view, R.id.ll_edit, ProductEditActivity.class);
		typeText(edit, R.id.ll_title, "Apple box, large");
		edit.findViewById(R.id.bt_submit).performClick();
		idle();
		ProductPreviewActivity preview = start(ProductPreviewActivity.class, next(edit, ProductPreviewActivity.class));
		preview.findViewById(R.id.tv_submit).performClick();
		tapDialog(str(R.string.confirm));
		// The 1153 edit request names the product being edited at index 3 and the new title at
		// index 4.
		String[] sent = await(out, 1153).getPduDataOfString();
		assertEquals("9001", sent[3]);
		assertEquals("Apple box, large", sent[4]);
		// The reply returns new ids for the edited version; 9010 becomes 9001's child version
		// instead of replacing 9001.
		s2c(5304, "3", "1", sent[0], "9010", sent[11], "90100", sent[20], "90101");
		tapDialog(str(R.string.ok));
		assertTrue(preview.isFinishing());
		assertEquals(9010, ProductDao.queryProductById(9001).getChildProductId());
	}

	@Test
	public void aDealMadePublicAgainIsStoredPublicAndANoticeLeavesTheFlag() {
		// Stores the deal as not public by sending "0" as the last detail field.
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0, "0");
		assertEquals(0, ProductDao.queryProductById(9001).getPublic());
		// 35: the deal is valid again; the notice carries no public flag
		s2c(5304, "35", "1", "9001", "1");
		// Code 35 leaves the stored flag at 0; only the later detail with "1" sets it.
		assertEquals(0, ProductDao.queryProductById(9001).getPublic());
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0, "1");
		assertEquals(1, ProductDao.queryProductById(9001).getPublic());
	}

	@Test
	public void giveUp() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0);
		// The frozen deposit is price times quantity from the detail: 20.0 x 50 = 1000.00.
		assertTrue(text(view, R.id.tv_deposit_frozen).endsWith("1000.00"));
		ProductEditActivity edit = fromMenu(view, R.id.ll_edit, ProductEditActivity.class);
		edit.findViewById(R.id.bt_give_up).performClick();
		tapDialog(str(R.string.confirm));
		// 1152 starts with an action code and the product id, 4 being give up; copyOf keeps only
		// those two fields for the comparison.
		assertArrayEquals(new String[] { "4", "9001" }, java.util.Arrays.copyOf(out.last(1152).getPduDataOfString(), 2));
		s2c(5304, "10", "1", "9001");
		assertTrue(edit.isFinishing());
		// After the 5304 reply with code 10 the deal is stored with status 41.
		assertEquals(41, DealDao.queryDealByProductId(9001).getStatus());
	}

	@Test
	public void newRound() {
		wallet(1000000);
		categories();
		ProductViewActivity view = openProduct(9001);
		// Status 43 is the closed state seen in browseByCategory; from it the owner opens a new
		// round through the menu.
		productDetail(9001, ME, 43, 1, productMember(9001, ME, 0), "", 0);
		ProductNewDealActivity round = fromMenu(view, R.id.ll_new_deal, ProductNewDealActivity.class);
		shadowOf(round).setCurrentFocus(round.findViewById(R.id.et_price));
		((EditText) round.findViewById(R.id.et_price)).setText("18");
		((EditText) round.findViewById(R.id.et_quantity)).setText("40");
		((EditText) round.findViewById(R.id.et_days)).setText("5");
		((EditText) round.findViewById(R.id.et_bonus)).setText("0");
		round.findViewById(R.id.bt_submit).performClick();
		// The deposit check shows 18 x 40 = 720.00.
		assertNotNull(PostJobsTest.App.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				String.format(str(R.string.product_deposit_check_message), "720.00")));
		tapDialog(str(R.string.confirm));
		// 1163 carries the product id at index 0, the next series 2 at index 3 and the price at
		// index 4, where the typed 18 comes back as "18.0".
		String[] sent = await(out, 1163).getPduDataOfString();
		assertEquals("9001", sent[0]);
		assertEquals("2", sent[3]);
		assertEquals("18.0", sent[4]);
		// The reply names the new deal 90011, which is 9001 * 10 + 2 - 1, the id productDetail
		// gives series 2.
		s2c(5304, "7", "1", "9001", sent[1], "90011");
		tapDialog(str(R.string.ok));
		assertTrue(round.isFinishing());
		assertEquals(2, DealDao.queryDealByDealId(90011).getSeries());
	}

	@Test
	public void cancelDeleteAndClose() {
		// 开团中：取消
		ProductViewActivity view = openProduct(9001);
		// Status 20 is an open deal, for which the owner's menu offers cancel.
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0);
		menu(view).findViewById(R.id.ll_cancel_deal).performClick();
		tapDialog(str(R.string.ok));
		// Code 7 cancels the open deal; the 5304 reply with code 44 stores status 41, the same
		// status giving up leaves.
		assertArrayEquals(new String[] { "7", "9001" }, java.util.Arrays.copyOf(out.last(1152).getPduDataOfString(), 2));
		s2c(5304, "44", "1", "9001");
		assertEquals(41, DealDao.queryDealByProductId(9001).getStatus());

		// 满员锁定：确认成团或失败
		productDetail(9001, ME, 30, 1, productMember(9001, ME, 0), "", 0);
		// Status 30 offers the unlock entry, which opens a popup with accept and reject buttons;
		// accept sends code 5 and reject code 6.
		menu(view).findViewById(R.id.ll_unlock).performClick();
		idle();
		// The popup is reached through the latest popup window recorded on the application's
		// shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_accept).performClick();
		assertArrayEquals(new String[] { "5", "9001" }, java.util.Arrays.copyOf(out.last(1152).getPduDataOfString(), 2));
		menu(view).findViewById(R.id.ll_unlock).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_reject).performClick();
		assertArrayEquals(new String[] { "6", "9001" }, java.util.Arrays.copyOf(out.last(1152).getPduDataOfString(), 2));

		// 被拒的首期：删除
		productDetail(9001, ME, 12, 1, productMember(9001, ME, 0), "", 0);
		// Status 12 on series 1 offers delete; code 1 goes out, and the reply with code 2 removes
		// the product row and finishes the view.
		menu(view).findViewById(R.id.ll_delete).performClick();
		tapDialog(str(R.string.confirm));
		assertArrayEquals(new String[] { "1", "9001" }, java.util.Arrays.copyOf(out.last(1152).getPduDataOfString(), 2));
		s2c(5304, "2", "1", "9001");
		assertNull(ProductDao.queryProductById(9001));
		assertTrue(view.isFinishing());
	}

	@Test
	public void versionUnderReview() {
		ProductViewActivity view = openProduct(9001);
		// A child product id of 9010 is what makes the in-review entry reachable from the menu.
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 9010);
		ProductSubmitActivity review = fromMenu(view, R.id.ll_in_review, ProductSubmitActivity.class);
		// The review screen sends 1154 with 4 and the child id 9010 to fetch that version itself.
		assertArrayEquals(new String[] { "4", "9010" }, out.last(1154).getPduDataOfString());
		String[] rec = searchRecord(9010, "Apple box, large", 11);
		// Field 3 set to 9001 marks the record as 9001's child; its status is 11.
		rec[3] = "9001";
		s2c(5322, rec);
		assertEquals("Apple box, large", text(review, R.id.tv_deal_title));
	}

	@Test
	public void turnedDownVersionLeavesNoneInReview() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 9010);
		String[] rec = searchRecord(9010, "Apple box, large", 11);
		rec[3] = "9001";
		s2c(5322, rec);
		// 审核未通过：改动的版本作废
		s2c(5304, "9", "0", "9001");
		// Code 9 with result 0 turns the version down: the child id is cleared to 0 and the
		// in-review entry is hidden.
		assertEquals(0, ProductDao.queryProductById(9001).getChildProductId());
		assertEquals(View.GONE, menu(view).findViewById(R.id.ll_in_review).getVisibility());
	}

	/** 5306里一期：21块 */
	static String[] pastRound(long _productId, int _series, int _status) {
		// The deal id follows productDetail, productId * 10 + series - 1; the times lie about nine
		// to ten days before NOW, so the round is in the past. There are 21 fields in all.
		return new String[] { Long.toString(_productId), "1", Long.toString(CAPTAIN), "0", "Apple box", "0", "Beijing",
				"Refund in 7 days", "", "5", Long.toString(_productId * 10 + _series - 1), Long.toString(_productId),
				Integer.toString(_series), "20.0", "50", Long.toString(NOW - 900000000L), Long.toString(NOW - 800000000L),
				Long.toString(NOW - 800000000L), Integer.toString(_status), "30", "" };
	}

	@Test
	public void pastRoundsAndWhoJoined() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, CAPTAIN, 20, 2, productMember(9001, ME, 0), "", 0);
		ProductPastActivity past = fromMenu(view, R.id.ll_past_deal, ProductPastActivity.class);
		// 1160 asks for the past rounds of the product at index 0; the reply holds a count and
		// then 21-field rounds.
		assertEquals("9001", out.last(1160).getPduDataOfString()[0]);
		s2c(5306, cat(new String[] { "1" }, pastRound(9001, 1, 43)));
		android.widget.ListView rounds = list(past, R.id.plv_deal_past);
		assertEquals(1, rounds.getCount());
		// no "My referrals" on a past round: nothing here answers it
		assertEquals(View.GONE, find(rounds.getAdapter().getView(0, null, rounds), R.id.bt_recommendation_ranking).getVisibility());

		menu(view).findViewById(R.id.ll_participated_member).performClick();
		ProductParticipatedMemberActivity joined = start(ProductParticipatedMemberActivity.class,
				next(view, ProductParticipatedMemberActivity.class));
		assertEquals("9001", out.last(1161).getPduDataOfString()[0]);
		// 5307 holds a count, 2 here, then nine fields per member; the seventh is the quantity, 2
		// for Ann and 1 for Bob, so the first row shows 2.
		s2c(5307, "2", "100003", "a3", "Ann", "", "0", "0", "2", "0", "0", "100004", "a4", "Bob", "", "0", "0", "1", "0", "0");
		android.widget.ListView lv = (android.widget.ListView) joined.findViewById(R.id.lv_participated);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2", text(lv.getAdapter().getView(0, null, lv), R.id.tv_quantity));
	}

	/** 5305里一位成员：11块 */
	static String[] pmember(long _accountId, String _name) {
		// 11 fields, starting with the account id and the name twice, with the join time NOW among
		// them.
		return new String[] { Long.toString(_accountId), _name, _name, "", "0", "0", Long.toString(NOW), "0", "0", "1", "0" };
	}

	@Test
	public void referralsMembersAndSearch() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, CAPTAIN, 20, 1, productMember(9001, ME, 0), "", 0);
		ProductMyReferralsActivity refs = fromMenu(view, R.id.ll_recommend_ranking, ProductMyReferralsActivity.class);
		assertEquals("9001", out.last(1184).getPduDataOfString()[0]);
		// 5354 carries ME's own referral line, with 8 views, before the ranking rows; tv_num_views
		// shows that 8.
		s2c(5354, "9001", Long.toString(ME), "0", "Me", "1", "8", "2", Long.toString(CAPTAIN), "0", "Cap", "0", "0",
				"100003", "0", "Ann", "0", "0", "1", "3", "1");
		assertEquals("8", text(refs, R.id.tv_num_views));

		ProductMembersActivity members = fromMenu(view, R.id.ll_product_member, ProductMembersActivity.class);
		// 1157 starts with 1 for the member list; the member search below sends 2, and both
		// replies use the 5305 layout of mode, product id, count and then members.
		assertEquals("1", out.last(1157).getPduDataOfString()[0]);
		s2c(5305, cat(new String[] { "1", "9001", "2" }, pmember(CAPTAIN, "Cap"), pmember(100003, "Ann")));
		assertEquals(2, list(members, R.id.psv_members).getCount());

		members.findViewById(R.id.rl_search).performClick();
		ProductMemberSearchActivity search = start(ProductMemberSearchActivity.class, next(members, ProductMemberSearchActivity.class));
		EditText word = (EditText) search.findViewById(R.id.tv_search);
		word.setText("Ann");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("2", out.last(1157).getPduDataOfString()[0]);
		s2c(5305, cat(new String[] { "2", "9001", "1" }, pmember(100003, "Ann")));
		android.widget.ListView found = (android.widget.ListView) search.findViewById(R.id.lv_members);
		assertEquals(1, found.getAdapter().getCount());
	}

	/** 5100里一个收货地址：10块 */
	static String[] address(int _default, long _addressId, String _name, String _street) {
		// A first field of 1 marks the default address, which the order screen fills in first.
		return new String[] { Integer.toString(_default), Long.toString(_addressId), Long.toString(ME), _name, "13800000000",
				"Beijing", "Beijing", "Haidian", _street, "100000" };
	}

	static ProductActionActivity openOrder(String _dealMember) {
		// Opens the order screen for product 9001 with ME as a level-1 member.
		return openOrder(productMember(9001, ME, 0), _dealMember);
	}

	static ProductActionActivity openOrder(String _productMember, String _dealMember) {
		ProductViewActivity view = openProduct(9001);
		// With no order, or with one at ship status 0, buy opens ProductActionActivity; an order
		// at ship status 2 leads to ProductOrderDetailActivity instead.
		productDetail(9001, CAPTAIN, 20, 1, _productMember, _dealMember, 0);
		view.findViewById(R.id.ll_buy).performClick();
		return start(ProductActionActivity.class, next(view, ProductActionActivity.class));
	}

	@Test
	public void orderQuantityAndAddress() {
		ProductActionActivity order = openOrder("");
		out.last(1102);
		// Answers the 1102 request with two addresses; 501 is the default, so its name Me shows
		// first.
		s2c(5100, cat(new String[] { "1" }, address(1, 501, "Me", "1 Main Street"), address(0, 502, "Office", "9 Work Road")));
		assertEquals("Me", text(order, R.id.tv_name));
		// Quantity starts at 1 and one tap up makes it 2.
		order.findViewById(R.id.iv_quantity_up).performClick();
		assertEquals("2", text(order, R.id.et_quantity));

		// 换一个收货地址
		order.findViewById(R.id.ll_address).performClick();
		Intent toSelect = shadowOf(order).getNextStartedActivityForResult().intent;
		ProductAddressSelectActivity select = start(ProductAddressSelectActivity.class, toSelect);
		android.widget.ListView addresses = (android.widget.ListView) select.findViewById(R.id.lv_address);
		assertEquals(2, addresses.getAdapter().getCount());
		// Row 1 returns address 502 under "address_id"; the result is then handed back to the
		// order screen by hand.
		shadowOf(addresses).performItemClick(1);
		assertEquals(502, shadowOf(select).getResultIntent().getLongExtra("address_id", 0));
		shadowOf(order).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle();
		assertEquals("Office", text(order, R.id.tv_name));

		order.findViewById(R.id.ll_approve_policy).performClick();
		// The terms box is ticked before confirm, which then opens the payment screen with the
		// chosen quantity 2 and address 502.
		order.findViewById(R.id.bt_confirm).performClick();
		idle();
		Intent pay = next(order, ProductPurchaseActivity.class);
		assertEquals(2, pay.getIntExtra("deal_need_paid_quantity", 0));
		assertEquals(502, pay.getLongExtra("address_id", 0));
	}

	/** 5315：下单成功 */
	static void purchased(int _quantity) {
		// Confirms an order of _quantity pieces in deal 90010 by ME at address 501. The field that
		// the detail sends as 4 comes back as 4 plus the quantity, so buying 3 gives 7.
		s2c(5315, "1", "90001", "90010", Long.toString(ME), "501", Integer.toString(_quantity), "", "1", "", "", "0", "", "0",
				Long.toString(NOW), "r1", "0", "9001", "1", "20.0", "50", Long.toString(NOW - 3600000),
				Long.toString(NOW + 86400000), Long.toString(NOW + 86400000), "20", Integer.toString(4 + _quantity), "China",
				"Beijing", "Beijing", "Haidian", "1 Main Street", "100000", "Me", "13800000000");
	}

	/** 下单(默认地址，同意条款)到付款页 */
	static ProductPurchaseActivity openProductPurchase() {
		// Uses the default address 501 and quantity 1.
		ProductActionActivity order = openOrder("");
		s2c(5100, cat(new String[] { "1" }, address(1, 501, "Me", "1 Main Street")));
		order.findViewById(R.id.ll_approve_policy).performClick();
		order.findViewById(R.id.bt_confirm).performClick();
		idle();
		return start(ProductPurchaseActivity.class, next(order, ProductPurchaseActivity.class));
	}

	@Test
	public void payWithBalance() {
		wallet(10000);
		ProductPurchaseActivity buy = openProductPurchase();
		// One piece at 20.0 gives a total of 20.00.
		assertTrue(text(buy, R.id.tv_total_price).contains("20.00"));
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("654321");
		tapDialog(str(R.string.confirm));
		// 5105 with result 0 rejects the pay password; the pay button must stay enabled so the
		// buyer can retry.
		s2c(5105, "4", "0");
		// after a wrong pay password Pay can be tapped again
		assertTrue(buy.findViewById(R.id.bt_pay).isEnabled());
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("123456");
		tapDialog(str(R.string.confirm));
		// 1108 carries the typed pay password at index 1.
		assertEquals("123456", out.last(1108).getPduDataOfString()[1]);
		// Result 1 accepts the password, and the 1165 purchase request must then have gone out
		// before the 5315 reply is fed.
		s2c(5105, "4", "1");
		out.last(1165);
		purchased(1);
		// The order row for deal 90010 and ME now holds quantity 1.
		assertEquals(1, DealMemberDao.queryDealMemberByDealIdAndAccountId(90010, ME).getQuantity());
	}

	@Test
	public void cancelMyOrder() {
		// a buyer who came through a referral (level 2) paid 20.0 - 2.0 / 4 a piece
		ProductActionActivity order = openOrder(productMember(9001, ME, 0).replace("\"level\":1", "\"level\":2"), dealMember(90010, ME, 2, 0));
		// An order at ship status 0 shows the cancel button.
		assertEquals(View.VISIBLE, order.findViewById(R.id.bt_cancel_order).getVisibility());
		order.findViewById(R.id.bt_cancel_order).performClick();
		tapDialog(str(R.string.confirm));
		assertEquals("9001", out.last(1176).getPduDataOfString()[0]);
		// The reply with code 17 names order 900101 in deal 90010 with quantity 2; the row is
		// removed, and the refund shown is 2 x 19.50 = 39.00.
		s2c(5304, "17", "1", "0", "0", "9001", "900101", "0", "90010", "2");
		assertNull(DealMemberDao.queryDealMemberByDealIdAndAccountId(90010, ME));
		assertNotNull(PostJobsTest.App.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				String.format(str(R.string.deal_refund_msg), "39.00")));
	}

	@Test
	public void aReferredBuyerKeepsTheReferredPriceAfterPaying() {
		openOrder(productMember(9001, ME, 0).replace("\"level\":1", "\"level\":2"), "");
		purchased(3);
		ProductMemberModel member = ProductMemberDao.queryProductMemberByProductIdAndAccountId(9001, ME);
		assertEquals(2, member.getLevel());
		// The level check above proves the 5315 reply left the level at 2; getPriceNew, given that
		// member, must return 19.5, which is 20.0 - 2.0 / 4.
		assertEquals(19.5, DealDao.queryDealByDealId(90010).getPriceNew(member), 0.001);
	}

	@Test
	public void orderDetailReceiptTrackingRatingRefund() {
		wallet(10000);
		// Points start at 10 so the reward for rating shows as the change to 12.
		SettingsDao.updateValue("points", "10");
		ProductViewActivity view = openProduct(9001);
		// Status 42 with an order at ship status 2 opens the order detail, where received is
		// offered and comment is not yet.
		productDetail(9001, CAPTAIN, 42, 1, productMember(9001, ME, 0), dealMember(90010, ME, 2, 2), 0);
		view.findViewById(R.id.ll_buy).performClick();
		ProductOrderDetailActivity detail = start(ProductOrderDetailActivity.class, next(view, ProductOrderDetailActivity.class));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_received).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bt_comment).getVisibility());

		// 物流
		detail.findViewById(R.id.ll_tracking_num).performClick();
		ProductOrderTrackingActivity tracking = start(ProductOrderTrackingActivity.class,
				next(detail, ProductOrderTrackingActivity.class));
		// The tracking screen must list more than one entry with no reply fed to it.
		assertTrue(((android.widget.ListView) tracking.findViewById(R.id.lv_order_tracking)).getAdapter().getCount() > 1);

		// 申请退款
		detail.findViewById(R.id.bt_refund).performClick();
		ProductRefundActivity refund = start(ProductRefundActivity.class, next(detail, ProductRefundActivity.class));
		((EditText) refund.findViewById(R.id.et_reason)).setText("Box arrived broken");
		refund.findViewById(R.id.bt_submit).performClick();
		idle();
		// 1177 carries the refund reason at index 2.
		assertEquals("Box arrived broken", out.last(1177).getPduDataOfString()[2]);

		// 确认收货：先核对支付密码
		detail.findViewById(R.id.bt_received).performClick();
		typeInDialog("123456");
		tapDialog(str(R.string.confirm));
		s2c(5105, "4", "1");
		// The receipt goes out as 1159 with code 2 only after 5105 has accepted the pay password.
		assertEquals("2", out.last(1159).getPduDataOfString()[0]);
		s2c(5304, "15", "1", "2", "9001", "900101");
		// The reply with code 15, kind 2 and order 900101 moves the ship status to 3, which brings
		// up the comment button.
		assertEquals(3, DealMemberDao.queryDealMemberByDealIdAndAccountId(90010, ME).getShipStatus());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_comment).getVisibility());

		// 评价
		detail.findViewById(R.id.bt_comment).performClick();
		ProductGradeActivity grade = start(ProductGradeActivity.class, next(detail, ProductGradeActivity.class));
		((android.widget.RatingBar) grade.findViewById(R.id.rb_product)).setRating(5);
		((android.widget.RatingBar) grade.findViewById(R.id.rb_shipping)).setRating(4);
		((android.widget.RatingBar) grade.findViewById(R.id.rb_manager)).setRating(5);
		((EditText) grade.findViewById(R.id.et_comments)).setText("Tasty");
		grade.findViewById(R.id.bt_submit).performClick();
		idle();
		String[] rating = out.last(1159).getPduDataOfString();
		assertEquals("1", rating[0]);
		// The rating reply echoes order 900101 with grade 545 and the text; the stored grade
		// becomes 545 and points go from 10 to 12.
		s2c(5304, "15", "1", "1", "9001", "900101", "545", "Tasty");
		assertTrue(grade.isFinishing());
		assertEquals("12", SettingsDao.getValueByName("points"));
		assertEquals(545, DealMemberDao.queryDealMemberByDealIdAndAccountId(90010, ME).getGrade());
	}

	// An order detail left open under the purchase of another deal confirms no receipt when
	// that purchase's pay password checks out.
	@Test
	public void orderDetailConfirmsReceiptOnlyOnItsOwnPayPassword() {
		wallet(10000);
		ProductViewActivity view = openProduct(9002);
		// Product 9002 gives deal 90020 and order 900201, apart from deal 90010 that the purchase
		// below uses.
		productDetail(9002, CAPTAIN, 42, 1, productMember(9002, ME, 0), dealMember(90020, ME, 2, 2), 0);
		view.findViewById(R.id.ll_buy).performClick();
		start(ProductOrderDetailActivity.class, next(view, ProductOrderDetailActivity.class));
		// The order detail stays started while the purchase flow for 9001 runs on other screens.
		ProductPurchaseActivity buy = openProductPurchase();
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("123456");
		tapDialog(str(R.string.confirm));
		s2c(5105, "4", "1");
		out.last(1165);
		// After the accepted password only the purchase may go out: no 1159 receipt may come from
		// the other deal's order detail.
		assertTrue(out.sent.stream().noneMatch(p -> p.getPduType() == 1159));
	}

	/** 5300里一条话题：19块 */
	static String[] topic(long _commentId, long _accountId, String _name, String _text) {
		// 19 fields: the comment id sits at index 8, the author id at 10 and the text at 13,
		// posted a minute before NOW.
		return new String[] { _name, "0", Long.toString(_accountId * 10), "0", "0", "90010", "0", "0", Long.toString(_commentId),
				"9001", Long.toString(_accountId), Long.toString(NOW - 60000), "1", _text, "0", "", "Apple box", "0", "0" };
	}

	ProductCommentActivity openBoard(long _captainId) {
		ProductViewActivity view = openProduct(9001);
		// Lets a test open the board as a buyer with CAPTAIN as owner, or as the owner by passing
		// ME.
		productDetail(9001, _captainId, 20, 1, productMember(9001, ME, 0), "", 0);
		view.findViewById(R.id.ll_comment).performClick();
		return start(ProductCommentActivity.class, next(view, ProductCommentActivity.class));
	}

	@Test
	public void discussionBoard() {
		ProductCommentActivity board = openBoard(CAPTAIN);
		// 1173 carries the product id at index 1.
		assertEquals("9001", out.last(1173).getPduDataOfString()[1]);
		// The header has eight fields, with the topic count 2 third, followed by 19 fields per
		// topic.
		s2c(5300, cat(new String[] { "1", "0", "2", "9001", Long.toString(CAPTAIN), "Apple box", "90010", "20" },
				topic(1, CAPTAIN, "Cap", "Ships on Monday"), topic(2, 100003, "Ann", "Sweet?")));
		android.widget.ListView msgs = list(board, R.id.psv_content);
		assertEquals(2, msgs.getAdapter().getCount());

		// 发一个话题
		board.findViewById(R.id.ll_speak).performClick();
		ProductCommentAddActivity add = start(ProductCommentAddActivity.class, next(board, ProductCommentAddActivity.class));
		((EditText) add.findViewById(R.id.eet_topic)).setText("How big are they?");
		add.findViewById(R.id.bt_send).performClick();
		idle();
		assertTrue(java.util.Arrays.asList(out.last(1171).getPduDataOfString()).contains("How big are they?"));
		// Code 21 with result 1 accepts the new topic, and the OK dialog then finishes the add
		// screen.
		s2c(5304, "21", "1", "1", "3");
		tapDialog(str(R.string.ok));
		assertTrue(add.isFinishing());
	}

	@Test
	public void moderateAndAnswer() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0);
		// 服务器推来待审核的数目
		s2c(5311, "9001", Long.toString(ME), "Apple box", "90010", "20", "1", Long.toString(NOW));
		view.findViewById(R.id.ll_comment).performClick();
		ProductCommentActivity board = start(ProductCommentActivity.class, next(view, ProductCommentActivity.class));
		assertEquals(View.VISIBLE, board.findViewById(R.id.fl_waiting2check).getVisibility());
		board.findViewById(R.id.fl_waiting2check).performClick();
		ProductCommentCheckActivity check = start(ProductCommentCheckActivity.class, next(board, ProductCommentCheckActivity.class));
		shadowOf(check).setCurrentFocus(check.getWindow().getDecorView());
		// 5309 holds a count of 2 and nine fields per waiting topic, the topics having ids 5 and
		// 6.
		s2c(5309, "2", "Ann", "0", "5", "9001", "100003", Long.toString(NOW), "1", "Sweet?", "0", "Bob", "0", "6", "9001",
				"100004", Long.toString(NOW), "1", "Spam", "0");
		android.widget.ListView waiting = (android.widget.ListView) check.findViewById(R.id.lv_comment);
		assertEquals(2, waiting.getAdapter().getCount());

		// 通过
		waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.bt_approve).performClick();
		// 1172 begins with the action: 1 approves, 2 rejects with the chosen reason as the last
		// field, 3 replies with the text as the last field.
		assertEquals("1", out.last(1172).getPduDataOfString()[0]);
		// 拒绝：选一个理由
		waiting.getAdapter().getView(1, null, waiting).findViewById(R.id.bt_reject).performClick();
		idle();
		// Reject opens a popup of reasons; the irrelevant one sends its string,
		// product_comment_irrelevant, as the last field.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_irrelevant).performClick();
		idle();
		String[] reject = out.last(1172).getPduDataOfString();
		assertEquals("2", reject[0]);
		assertEquals(str(R.string.product_comment_irrelevant), reject[reject.length - 1]);
		// 回复
		waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.bt_reply).performClick();
		ProductCommentAnswerActivity answer = start(ProductCommentAnswerActivity.class, next(check, ProductCommentAnswerActivity.class));
		((EditText) answer.findViewById(R.id.et_reply)).setText("Very sweet");
		answer.findViewById(R.id.bt_send).performClick();
		idle();
		String[] reply = out.last(1172).getPduDataOfString();
		assertEquals("3", reply[0]);
		assertEquals("Very sweet", reply[reply.length - 1]);
	}

	@Test
	public void muteAndLinkedGroups() {
		ProductViewActivity view = openProduct(9001);
		productDetail(9001, ME, 20, 1, productMember(9001, ME, 0), "", 0);
		ProductSettingsActivity settings = fromMenu(view, R.id.ll_settings, ProductSettingsActivity.class);
		settings.findViewById(R.id.ctb_silent).performClick();
		idle();
		// Toggling silent sends 1156 with code 2, the product id and 1.
		assertArrayEquals(new String[] { "2", "9001", "1" }, out.last(1156).getPduDataOfString());

		settings.findViewById(R.id.ll_related_chat_groups).performClick();
		ProductRelatedChatGroupsActivity groups = start(ProductRelatedChatGroupsActivity.class,
				next(settings, ProductRelatedChatGroupsActivity.class));
		// 1180 with 1 and the product id lists the linked groups; disconnecting later sends 4 and
		// the link id 41, taken from the third field of the 5321 row.
		assertArrayEquals(new String[] { "1", "9001" }, out.last(1180).getPduDataOfString());
		s2c(5321, "1", "1", "41", "9001", "8001", "1", "Apple box", "Fruit fans", "0", "0", "1", "0", Long.toString(ME));
		android.widget.ListView list = (android.widget.ListView) groups.findViewById(R.id.lv_related_chat_groups);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_disconnected).performClick();
		tapDialog(str(R.string.confirm));
		assertArrayEquals(new String[] { "4", "41" }, out.last(1180).getPduDataOfString());
		groups.findViewById(R.id.tv_add).performClick();
		// Only checks that adding a group leads to ProductRelatedGroupSelectActivity.
		next(groups, ProductRelatedGroupSelectActivity.class);
	}
}
