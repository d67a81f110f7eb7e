/*
 * Drives the home tab after App.login and checks how it requests and fills its sections. The main
 * test advances the main looper clock so the delayed first sync runs, then scans every recorded
 * client PDU for a 1600 request for each section code. It then feeds 9501 and 9505 replies and
 * counts rows through the rows helper, which reaches the inner list of a HomeItemView. A second
 * test checks that a section's header link starts the post screen.
 */
package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.post.PostHomeViewActivity;
import com.lorsato.w.components.view.HomeItemView;
import com.lorsato.w.pdu.PDUUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	private static int rows(MainActivity _main, int _sectionId) {
		// Each section is a HomeItemView, and its rows live in the nested lv_section_content list,
		// so the count is read from that list's adapter.
		HomeItemView section = (HomeItemView) _main.findViewById(_sectionId);
		return ((ListView) section.findViewById(R.id.lv_section_content)).getAdapter().getCount();
	}

	@Test
	public void homeAsksForEverySectionAndShowsWhatTheServerSends() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_home);
		// 首次同步在启动1秒后发出
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (String section : new String[]{"2", "3", "4", "5", "6"}) {
			boolean asked = false;
			for (com.lorsato.w.pdu.PDU pdu : PostJobsTest.App.sent) {
				// The flag is OR-ed over every sent PDU, so a section counts as asked if any 1600
				// request has its code as data field 0. Order and duplicates do not matter.
				asked |= pdu.getPduType() == 1600 && section.equals(PDUUtil.convert2Strings(pdu.getPduData())[0]);
			}
			assertEquals("home section " + section + " requested", true, asked);
		}

		// The reply carries two posts, 501 and 502, so the post section must show exactly two
		// rows.
		PostJobsTest.App.s2c(9501, "12", "2", "501", "First post", "", "1700000000000", "3", "0",
				"502", "Second post", "88_1", "1700000001000", "0", "1");
		assertEquals(2, rows(main, R.id.hiv_post));

		// One group, 4001, is sent, so the public college group section must show one row under
		// its own section title.
		PostJobsTest.App.s2c(9505, "7", "1", "4001", "Campus group", "1", "50", "desc", "0", "[]", "0", "30", "20002");
		assertEquals(1, rows(main, R.id.hiv_public_college_group));
		HomeItemView college = (HomeItemView) main.findViewById(R.id.hiv_public_college_group);
		assertEquals(main.getString(R.string.home_college_public_group),
				((TextView) college.findViewById(R.id.tv_section_name)).getText().toString());
		// 没有头像的发布者和群用的默认图（MainTabFmHome、群的首页和选群列表按编号取它们）
		android.content.res.Resources res = main.getResources();
		assertEquals("avatar_publisher", res.getResourceEntryName(2130837595));
		assertEquals("avatar_group", res.getResourceEntryName(2130837589));
		assertEquals("avatar_collegegroup", res.getResourceEntryName(2130837588));
		assertEquals("groupphotopet", res.getResourceEntryName(2130838603));
	}

	@Test
	public void theMoreLinkOfASectionOpensItsScreen() {
		PostJobsTest.App.login();
		MainActivity main = PostJobsTest.App.main(R.id.rl_tab_home);
		((HomeItemView) main.findViewById(R.id.hiv_post)).findViewById(R.id.ll_section).performClick();
		assertEquals(PostHomeViewActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
