/*
 * Shows one array of emoji as a seven-column grid and reports a tapped emoji to a listener.
 * newInstance stores the array in the fragment arguments. onCreateView reads the array back and
 * feeds it to both the adapter and the click handler. onAttach sets the listener and onDetach
 * clears it, so taps while no listener is set are dropped.
 */
package com.lorsato.w.emotion;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 一组表情的网格，点击表情交给实现了 OnEmojiconClickedListener 的界面。
 */
public class EmojiconGridFragment extends Fragment {

    private static final String ARG_EMOJICONS = "emojicons";

    /** 选中表情的回调（由所在界面实现） */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener mListener;

    /**
     * The array travels in the arguments bundle rather than in a field, so the framework can
     * recreate the fragment with the same group after a configuration change or a state restore.
     */
    static EmojiconGridFragment newInstance(Emojicon[] _emojicons) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EMOJICONS, _emojicons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity wins. The parent fragment is only checked when the activity does not
        // implement the interface, and if neither does, mListener stays null and taps do nothing.
        if (context instanceof OnEmojiconClickedListener) {
            mListener = (OnEmojiconClickedListener) context;
        } else if (getParentFragment() instanceof OnEmojiconClickedListener) {
            mListener = (OnEmojiconClickedListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to its host after detach.
        mListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Emojicon[] emojicons = (Emojicon[]) getArguments().getSerializable(ARG_EMOJICONS);
        final Context context = inflater.getContext();
        // 40 dp converted to pixels, e.g. density 2.0 gives 80 px per row. The cell width comes
        // from the seven stretched columns instead.
        final int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(7);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Resource id 0 is never used, because getView builds its own TextView instead of
        // inflating a layout.
        gridView.setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                // Only new cells get gravity, text size and layout params. Recycled cells keep
                // those settings and just receive new text.
                if (cell == null) {
                    cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(24);
                    cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                }
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Indexes the same array the adapter shows, so the clicked position maps
                    // directly to the tapped emoji.
                    mListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        return gridView;
    }
}
