/*
 * Builds the emoji panel in code: a 200 dp container holding one EmojiconGridFragment as a child
 * fragment, above a 44 dp row of two group tabs and a backspace tab. Group tabs swap the child
 * grid through showGroup. The backspace tab forwards to the host activity's listener, which is set
 * in onAttach and cleared in onDetach. The static input and backspace helpers edit any EditText,
 * so a host receiving the grid and backspace callbacks can apply them to its input field.
 */
package com.lorsato.w.emotion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.emotion.type.Nature;
import com.lorsato.w.emotion.type.Objects;

/**
 * 表情面板：上方是当前分组的表情网格（EmojiconGridFragment），下方是分组标签和退格键。
 * 退格交给实现了 OnEmojiconBackspaceClickedListener 的界面；input/backspace 供界面改输入框。
 */
public class EmojiconsFragment extends Fragment {

    /** 面板中放表情网格的容器 id（在本面板内查找） */
    private static final int GRID_CONTAINER_ID = android.R.id.tabcontent;

    /** 退格键的回调（由所在界面实现） */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Null when the activity does not implement the interface; the backspace tab then does
     * nothing.
     */
    private OnEmojiconBackspaceClickedListener mBackspaceListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEmojiconBackspaceClickedListener) {
            mBackspaceListener = (OnEmojiconBackspaceClickedListener) context;
        }
    }

    @Override
    public void onDetach() {
        mBackspaceListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F5F5F5"));

        FrameLayout gridContainer = new FrameLayout(context);
        // The id lets the child FragmentManager place the grid and later find it. Both the first
        // add and showGroup's replace target this container.
        gridContainer.setId(GRID_CONTAINER_ID);
        root.addView(gridContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * density)));

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // Each group tab is labelled with the first emoji of its array, so that array must not be
        // empty.
        tabs.addView(newTab(context, Nature.DATA[0].getEmoji(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(Nature.DATA);
            }
        }));
        tabs.addView(newTab(context, Objects.DATA[0].getEmoji(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(Objects.DATA);
            }
        }));
        tabs.addView(newTab(context, "\u232B", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackspaceListener != null) {
                    mBackspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        }));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * density)));

        // 重建视图或恢复状态时网格已在子 FragmentManager 中
        if (getChildFragmentManager().findFragmentById(GRID_CONTAINER_ID) == null) {
            // The commit is asynchronous, so the first grid appears after this view has been
            // returned and attached.
            getChildFragmentManager().beginTransaction()
                    .add(GRID_CONTAINER_ID, EmojiconGridFragment.newInstance(Nature.DATA)).commit();
        }
        return root;
    }

    private TextView newTab(Context _context, String _text, View.OnClickListener _listener) {
        TextView tab = new TextView(_context);
        tab.setText(_text);
        tab.setTextSize(20);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(_listener);
        // Width 0 with weight 1 splits the row equally among the three tabs.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    private void showGroup(Emojicon[] _emojicons) {
        // replace removes the current grid before adding the new one, so the container never holds
        // two grids. Every tab press builds a fresh fragment, even for the group already shown.
        getChildFragmentManager().beginTransaction()
                .replace(GRID_CONTAINER_ID, EmojiconGridFragment.newInstance(_emojicons)).commit();
    }

    /** 整个表情面板，界面用它显示/隐藏表情 */
    public View getEmojisView() {
        // Returns null before onCreateView has run or after the view is destroyed, as
        // Fragment.getView does.
        return getView();
    }

    /** 在输入框的光标处插入表情（有选中文字时替换） */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        // A negative start means the field has no cursor or selection, so the emoji goes at the
        // end of the text.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // Min and max order the bounds because a selection dragged backwards has start greater
            // than end. For example, start 5 and end 2 replace characters 2 to 5 with the whole
            // emoji string.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /** 删除选中的文字，或光标前的一个字符（两个 char 的表情整个删除） */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no cursor, act as if the cursor sits at the end of the text.
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            // A selection, in either direction, is deleted whole and nothing before it is touched.
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Removes exactly one code point. For "a" followed by a surrogate-pair emoji, the
            // length is 3; with the cursor at 3, charCount is 2 and the range 1 to 3 is deleted.
            // At position 0 nothing happens.
            text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
        }
    }
}
