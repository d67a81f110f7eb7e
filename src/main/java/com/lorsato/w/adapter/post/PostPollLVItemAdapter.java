/*
 * Shows one list row per poll answer, with a single- or multiple-choice checkbox, a result bar
 * with an integer percentage, the vote count and, for non-anonymous polls, voter avatars. Checkbox
 * taps update the answer model and go to onSavePollState, which writes the choice into the JSON
 * content of the post content whose id matches postContentId, then passes the whole list to
 * PostContentAdapter.savePollData. onPollPost flattens a question's choices into id/state string
 * pairs and sends them through the app's C2S controller. Tapping the avatar strip opens
 * PollAnswerDetailActivity for that answer. The rows share pollAnswerData, selectedIndex and
 * singleChoiceTapped, so a tap on one row changes how the other rows are drawn on the next
 * refresh.
 */
package com.lorsato.w.adapter.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IPollPost;
import com.lorsato.w.activity.post.PollAnswerDetailActivity;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PollAccountInfo;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPollLVItemAdapter extends BaseAdapter implements IPollPost {
	private Context context;
	private PollQuestionModel pollQuestionModel;
	private ArrayList<PollAnswerModel> pollAnswerData;
	private long postId;
	private long postContentId;
	private boolean isPreview = false;
	private ArrayList<PostContentModel> postContentData;
	private PostContentAdapter postContentAdapter;

	/**
	 * Position of the last tapped single-choice row, or -1 if no row has been tapped in this
	 * adapter.
	 */
	private int selectedIndex = -1;
	/**
	 * Stays false until the first single-choice tap, so first rendering does not overwrite saved
	 * selections with false.
	 */
	private boolean singleChoiceTapped = false;

	public PostPollLVItemAdapter(Context _context,
			PollQuestionModel _pollQuestionModel,
			ArrayList<PollAnswerModel> postAnswerData, long _postId,
			long _contentId, boolean _isPreview,
			ArrayList<PostContentModel> postContentData,
			PostContentAdapter postContentAdapter) {
		this.context = _context;
		this.pollQuestionModel = _pollQuestionModel;
		this.pollAnswerData = postAnswerData;
		this.isPreview = _isPreview;
		this.postId = _postId;
		this.postContentId = _contentId;
		this.postContentData = postContentData;
		this.postContentAdapter = postContentAdapter;
	}

	@Override
	public int getCount() {
		return pollAnswerData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled convertView skips the findViewById
	 * lookups.
	 */
	class ViewHold {
		public TextView pollAnswerOrder;
		public TextView pollAnswerTitle;
		public CheckBox cbAnswerSingleChoice;
		public CheckBox cbAnswerMultipleChoice;
		public ProgressBar pbParticipantPoll;
		public TextView pollParticipantNum;
		public TextView pollParticipantPercent;
		public LinearLayout pollParticipantAvatarLayout;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		final PollAnswerModel pollAnswerModel = pollAnswerData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.post_detail_poll_item, null);
			hold = new ViewHold();
			hold.pollAnswerOrder = (TextView) convertView
					.findViewById(R.id.poll_answer_order);
			hold.pollAnswerTitle = (TextView) convertView
					.findViewById(R.id.poll_answer_title);
			hold.cbAnswerSingleChoice = (CheckBox) convertView
					.findViewById(R.id.cb_single_select);
			hold.cbAnswerMultipleChoice = (CheckBox) convertView
					.findViewById(R.id.cb_multiple_select);
			hold.pbParticipantPoll = (ProgressBar) convertView
					.findViewById(R.id.pb_participant_poll);
			hold.pollParticipantNum = (TextView) convertView
					.findViewById(R.id.tv_poll_participant_num);
			hold.pollParticipantPercent = (TextView) convertView
					.findViewById(R.id.tv_poll_participant_percent);
			hold.pollParticipantAvatarLayout = (LinearLayout) convertView
					.findViewById(R.id.pollParticipantAvatarLayout);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		final ViewHold finalHold = hold;
		if (pollQuestionModel.getType() == PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE) {// 多选
			hold.cbAnswerMultipleChoice.setVisibility(View.VISIBLE);
			hold.cbAnswerSingleChoice.setVisibility(View.GONE);
			if (isPreview) {// 预览状态时禁用
				hold.cbAnswerMultipleChoice.setEnabled(false);
			} else {
				// The poll stays open while the current time, shifted by the app's time
				// difference, is at or before the close time. Once it is past, the checkbox is
				// disabled and no listener is attached.
				if (!isPreview
						&& (System.currentTimeMillis() + LorsatoApp
								.getInstance().getTimeDiff()) <= pollQuestionModel
								.getTimeCloseMillis()) {
					hold.cbAnswerMultipleChoice
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Copies the checkbox's new checked state into the model and
									// saves it. A multiple-choice tap affects only this answer.
									pollAnswerModel
											.setSelfSelected(finalHold.cbAnswerMultipleChoice
													.isChecked());
									onSavePollState(pollAnswerModel);
								}
							});
				} else {
					hold.cbAnswerMultipleChoice.setEnabled(false);
				}
			}

			if (pollAnswerModel.getSelfSelected()) {
				hold.cbAnswerMultipleChoice.setChecked(true);
			} else {
				hold.cbAnswerMultipleChoice.setChecked(false);
			}
		} else {// 单选
			hold.cbAnswerMultipleChoice.setVisibility(View.GONE);
			hold.cbAnswerSingleChoice.setVisibility(View.VISIBLE);

			if (isPreview) {// 预览状态时禁用
				hold.cbAnswerSingleChoice.setEnabled(false);
			} else {
				if (!isPreview
						&& (System.currentTimeMillis() + LorsatoApp
								.getInstance().getTimeDiff()) <= pollQuestionModel
								.getTimeCloseMillis()) {
					// This reflects the last tap, but the selfSelected check further down sets the
					// final checked state.
					hold.cbAnswerSingleChoice.setChecked((position == selectedIndex));
					hold.cbAnswerSingleChoice
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									singleChoiceTapped = true;
									pollAnswerModel
											.setSelfSelected(finalHold.cbAnswerSingleChoice
													.isChecked());
									// The tag is the row position set at the end of getView, so
									// every row's listener reads its own index.
									selectedIndex = Integer.parseInt(v.getTag()
											.toString());
									if (((CheckBox) v).isChecked()) {
										for (int i = 0; i < pollAnswerData
												.size(); i++) {
											if (i != selectedIndex) {
												finalHold.cbAnswerSingleChoice
														.setChecked(false);
											}
										}
									}
									// Redraws the visible rows. During that pass, the block below
									// clears and saves the rows that were not tapped and saves the
									// tapped row.
									notifyDataSetChanged();
								}
							});
					// Runs only after a tap, so single choice keeps at most one selected answer
					// among the rows that get drawn. For example, after tapping row 2 of 4, rows
					// 0, 1 and 3 are saved as unselected.
					if (position != selectedIndex && singleChoiceTapped) {
						pollAnswerModel.setSelfSelected(false);
						onSavePollState(pollAnswerModel);
					} else if(position == selectedIndex && singleChoiceTapped) {
						onSavePollState(pollAnswerModel);
					}
				} else {
					hold.cbAnswerSingleChoice.setEnabled(false);
				}
			}

			// selfSelected decides the final checked state. This also resets a recycled checkbox
			// that kept the state of another row.
			if (pollAnswerModel.getSelfSelected()) {
				hold.cbAnswerSingleChoice.setChecked(true);
			} else {
				hold.cbAnswerSingleChoice.setChecked(false);
			}
		}
		// Guards the division below when nobody has voted yet.
		if (pollQuestionModel.getParticipantNumbers() == 0) {
			hold.pbParticipantPoll.setProgress(0);
			hold.pollParticipantPercent.setText("(0%)");
		} else {
			// Integer division rounds down. For example, 3 votes out of 7 participants gives 300 /
			// 7 = 42, shown as "(42%)".
			hold.pbParticipantPoll
					.setProgress(pollAnswerModel.getAnswerParticipantNumbers()
							* 100 / pollQuestionModel.getParticipantNumbers());
			hold.pollParticipantPercent
					.setText("("
							+ pollAnswerModel.getAnswerParticipantNumbers()
							* 100 / pollQuestionModel.getParticipantNumbers()
							+ "%)");
		}
		// Numbers the answers from 1 using the list position.
		hold.pollAnswerOrder.setText((position + 1) + "");
		hold.pollAnswerTitle.setText(pollAnswerModel.getAnswer());

		ArrayList<PollAccountInfo> pollAccountInfos = pollAnswerModel
				.getPollAccountInfos();
		hold.pollParticipantNum.setText("" + pollAnswerModel.getAnswerParticipantNumbers());

		// Avatars are rebuilt from scratch on each bind. They are skipped entirely for anonymous
		// polls.
		if (!pollQuestionModel.getbAnonymous()) {
			hold.pollParticipantAvatarLayout.removeAllViews();
			for (int i = 0; i < pollAccountInfos.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.post_poll_detail_polled_avatar, null);
				ImageView mPolledAvatarView = (ImageView) view
						.findViewById(R.id.post_polled_avatar);
				long pollAccountId = pollAccountInfos.get(i).getAccountId();
				int avatarVersion = pollAccountInfos.get(i).getAvatarVersion();
				// A voter with the block relation type gets a fixed blocked avatar instead of
				// their loaded image.
				if(pollAccountInfos.get(i).getOppositeRelationType() == ContactsGlobal.CONTACT_TYPE_BLOCK){
					mPolledAvatarView.setImageResource(R.drawable.default_blocked_avatar);
				} else {
					String url = AvatarUtil.getSmallSizeAccountAvatarUrl(pollAccountId, avatarVersion); 
					ImageLoaderUtil.getForeverSaveInstance().displayImage(url,
							mPolledAvatarView, ImageLoaderUtil.getAvatarDisplayImageOptions());
				}
				// Adds a view while the count is 0 to 6, so the strip holds at most 7 avatars and
				// the rest are dropped.
				if (hold.pollParticipantAvatarLayout.getChildCount() <= 6) {
					hold.pollParticipantAvatarLayout.addView(view);
				}
			}
		}

		// Only a strip that has avatars becomes clickable. The intent carries both models, the
		// 1-based answer order and the post and content ids.
		if (hold.pollParticipantAvatarLayout.getChildCount() > 0) {
			hold.pollParticipantAvatarLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PollAnswerDetailActivity.class);
							intent.putExtra("post_poll_question_content",
									pollQuestionModel);
							intent.putExtra("post_poll_answer_content",
									pollAnswerModel);
							intent.putExtra("post_poll_answer_order",
									position + 1);
							intent.putExtra("postId", postId);
							intent.putExtra("contentId", postContentId);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
		}

		// When the strip is full at 7, the last avatar's image is replaced with the "more"
		// drawable, so 6 real avatars are shown.
		if (hold.pollParticipantAvatarLayout.getChildCount() == 7) {
			View view = hold.pollParticipantAvatarLayout.getChildAt(6);
			ImageView img = (ImageView) view.findViewById(R.id.post_polled_avatar);
			img.setImageResource(R.drawable.post_poll_more);
		}
		
		// Set on every bind, including recycled rows, because the single-choice click handler
		// parses this tag into selectedIndex.
		hold.cbAnswerSingleChoice.setTag(position);
		
		return convertView;
	}

	@Override
	public void onPollPost(PollQuestionModel _pollQuestionModel) {
		ArrayList<String> answerAndStatus = new ArrayList<String>(0);
		int totalAnswerSize = 0;
		for (PollAnswerModel pollAnswerModel : _pollQuestionModel
				.getAllAnswers()) {
			if (_pollQuestionModel.getType() == PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE) {// 多选
				answerAndStatus.add(Long.toString(pollAnswerModel.getId()));
				answerAndStatus.add(Boolean.toString(pollAnswerModel
						.getSelfSelected()));
				totalAnswerSize++;
			} else {// 单选
				if (pollAnswerModel.getSelfSelected()) {
					answerAndStatus.add(Long
							.toString(pollAnswerModel.getId()));
					answerAndStatus.add(Boolean.toString(pollAnswerModel
							.getSelfSelected()));
					totalAnswerSize++;
				}
			}
		}
		// If single choice has no selection, or there are no pairs at all, only the first answer's
		// pair is sent. Its state is "false" in the single-choice case. The loop breaks after one
		// item.
		if (answerAndStatus.size() == 0) {
			for (PollAnswerModel pollAnswerModel : _pollQuestionModel
					.getAllAnswers()) {
				answerAndStatus.add(Long.toString(pollAnswerModel.getId()));
				answerAndStatus.add(Boolean.toString(pollAnswerModel
						.getSelfSelected()));
				totalAnswerSize++;
				break;
			}
		}
		// Uses the adapter's own question id and the stored post and content ids, not values from
		// the passed question. context must be an Activity for this cast.
		LorsatoApp.getInstance((Activity) context).getRoot().getC2SCtrl()
				.doPostActionPollChoice(postId, postContentId,
						pollQuestionModel.getId(), totalAnswerSize,
						answerAndStatus);
	}

	/**
	 * Replaces the answer list without resetting selectedIndex or singleChoiceTapped.
	 */
	public void setData(ArrayList<PollAnswerModel> postAnswerData) {
		this.pollAnswerData = postAnswerData;
		notifyDataSetChanged();
	}

	/**
	 * Only the first content whose id equals postContentId is updated, and the method returns
	 * after it.
	 */
	private void onSavePollState(PollAnswerModel _pollAnswerModel) {
		for (PostContentModel postContentModel : postContentData) {
			if (postContentModel.getContentId() == postContentId) {
				String pollContent = postContentModel.getContent();
				// Empty content skips the JSON update, but the list is still handed to
				// savePollData.
				if (!Validator.isEmpty(pollContent)) {
					try {
						JSONObject jsonObject = new JSONObject(pollContent);
						JSONArray allAnswerJsonArray = jsonObject
								.getJSONArray("pollAnswers");
						for (int i = 0; i < allAnswerJsonArray.length(); i++) {
							JSONObject answerJsonObj = allAnswerJsonArray
									.getJSONObject(i);
							long id = answerJsonObj.getLong("id");
							// Matches by answer id, so if several JSON entries share that id, they
							// all get the new selfSelected value.
							if (id == _pollAnswerModel.getId()) {
								answerJsonObj.put("selfSelected",
										_pollAnswerModel.getSelfSelected());
							}
						}
						// The whole content string is re-serialized from the parsed object. If
						// parsing fails, the content is left unchanged and the list is still
						// saved.
						postContentModel.setContent(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				postContentAdapter.savePollData(postContentData);
				return;
			}
		}
	}
}
