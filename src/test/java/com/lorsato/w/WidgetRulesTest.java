package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.contacts.PinyinComparator;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rules of the shared widgets that decide what a screen shows: the pinyin sort keys and section
 * initials of contact lists, the clear button of the search boxes, and lengths in dp and pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

    /** The names of accounts so named, in the order PinyinComparator sorts them. */
    private static List<String> sortedByPinyin(String... _names) {
        List<AccountModel> accounts = new ArrayList<AccountModel>();
        for (String name : _names) {
            AccountModel model = new AccountModel();
            model.setName(name);
            accounts.add(model);
        }
        Collections.sort(accounts, new PinyinComparator());
        List<String> names = new ArrayList<String>();
        for (AccountModel model : accounts) {
            names.add(model.getName());
        }
        return names;
    }

    @Test
    public void contactsSortByPinyinWithHashKeysLast() {
        // Chinese names get upper-case pinyin keys (LI SI, LV BU, ZHANG SAN) among the letter
        // keys, and the lower-case "abc" gets "ABC"; "123" gets a "#" key, which comes last.
        assertEquals("[abc, Bob, 李四, 吕布, 张三, 123]", sortedByPinyin("张三", "abc", "Bob", "李四", "123", "吕布").toString());
        // lettered and Chinese names first, by pinyin, whatever the case; digits and symbols go under #, last
        assertEquals(Arrays.asList("Alice", "bob", "李雷", "张伟", "123", "#tag"),
                sortedByPinyin("#tag", "张伟", "bob", "Alice", "李雷", "123"));
        assertEquals("ZHANGSAN", new PinyinComparator().getSortLetters("张三"));
        assertEquals("ABC", new PinyinComparator().getSortLetters("abc"));
    }

    @Test
    public void sectionInitialsAndSearchInitials() {
        assertEquals("Z", HanziToPinyin.getFirstSpell("张三"));
        assertEquals("#", HanziToPinyin.getFirstSpell("!?"));
        assertEquals("zsBob", HanziToPinyin.getAllFirstSpell("张三Bob"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelLengthsConvertBackToTheDpTheyCameFrom() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals(150, Common.px2dip(context, 300));
        assertEquals(3, Common.px2dip(context, Common.dip2px(context, 3)));
    }

    private static void touchUp(View _view, float _x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, _x, 20, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, _x, 20, 0);
        _view.dispatchTouchEvent(down);
        _view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void clearButtonShowsWithTextAndClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextWithDel editText = new EditTextWithDel(activity);
        assertNull(editText.getCompoundDrawables()[2]);

        FrameLayout root = new FrameLayout(activity);
        root.addView(editText, new FrameLayout.LayoutParams(600, 80));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        editText.setText("lorsato");
        assertNotNull(editText.getCompoundDrawables()[2]);

        // A touch on the text keeps it; a touch on the button at the right end clears it.
        touchUp(editText, 50);
        assertEquals("lorsato", editText.getText().toString());
        touchUp(editText, 590);
        assertEquals("", editText.getText().toString());
        assertNull(editText.getCompoundDrawables()[2]);
    }
}
