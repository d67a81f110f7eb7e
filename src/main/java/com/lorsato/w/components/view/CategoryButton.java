/*
 * Compound view that pairs a label with an indicator to show a checked or unchecked state. It
 * inflates its own layout, looks up both children and starts unchecked.
 */
package com.lorsato.w.components.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;

public class CategoryButton extends LinearLayout {
	private TextView textView;
	private TextView indicatorView;
	
	public CategoryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as the root adds the layout's children directly to this
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.common_category_button, this);
		this.setBackgroundResource(R.drawable.layout_style_transparent_selector);
		
		// Must run before setChecked, which uses both fields.
		this.initView();
		
		this.setChecked(false);
	}
	
	private void initView() {
		this.textView = (TextView) this.findViewById(R.id.tv_text);
		this.indicatorView = (TextView) this.findViewById(R.id.tv_checked);
	}
	
	public void setText(String text) {
		this.textView.setText(text);
	}
	
	public void setChecked(boolean isChecked) {
		if(isChecked) {
			this.indicatorView.setVisibility(View.VISIBLE);
			this.textView.setTextColor(getResources().getColor(R.color.orange));
		}
		else {
			// INVISIBLE keeps the indicator's space in the layout, so the label does not shift
			// when the state changes.
			this.indicatorView.setVisibility(View.INVISIBLE);
			this.textView.setTextColor(getResources().getColor(R.color.black));
		}
	}

}
