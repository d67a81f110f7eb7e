/*
 * Converts poll questions between JSON strings and PollQuestionModel objects, including each
 * question's answers and the accounts attached to those answers. The unwrap methods read a field
 * only when its key is present and not JSON null, so fields that are missing keep the model's
 * default value. A JSON error is caught where it happens and logged instead of thrown: in the
 * question it ends parsing at that field, and in an array it drops only that element. The wrap
 * methods build JSONObjects from the models and return them as a string or as arrays, ready to be
 * read back by the unwrap methods.
 */
package com.lorsato.w.services.post;

import com.lorsato.w.model.PollAccountInfo;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ParsePollQuestionHandle {
	/**
	 * "id" and "patcipantNums" are reused at the question level and the answer level, which is
	 * possible because they live in different JSON objects.
	 */
	public static final String QUESTION_ID = "id";
	public static final String QUESTION = "question";
	public static final String QUESTION_TYPE = "type";
	public static final String ALL_ANSWERS = "pollAnswers";
	public static final String PARTICIPANT_NUMBERS = "patcipantNums";

	public static final String ANSWER_ID = "id";
	public static final String ANSWER = "answer";
	public static final String ANSWER_PARTICIPANT_NUMBERS = "patcipantNums";
	public static final String ANSWER_ACCOUNT_INFOS = "asrAcuntInfos";
	public static final String ANSWER_ACCOUNT_ID = "acuntId";
	public static final String ANSWER_ACCOUNT_AVATAR_VERSION = "avtarVersion";
	public static final String ANSWER_ACCOUNT_OPPOSITE_RELATION_TYPE = "oppoRelation";
	public static final String ANSWER_SELF_SELECTED = "selfSelected";
	
	
	
	public static final String QUESTION_VALID_DAYS = "validDays";
	public static final String QUESTION_TIME_CLOSE_MILLS = "timeClose";
	public static final String QUESTION_BANONYMOUS = "bAnonymous";

	public static PollQuestionModel unwrapJson2PollQuestion(String json) {
		PollQuestionModel model;
		// An input that Validator.isEmpty rejects yields null, not an empty model, so callers must
		// handle null.
		if (Validator.isEmpty(json)) {
			return null;
		}
		model = new PollQuestionModel();
		// One try covers every field, so a type mismatch stops parsing there; for example, if
		// "type" holds "abc", the id and question are set but no later field is.
		try {
			JSONObject jsonObject = new JSONObject(json);
			// isNull is true both for an absent key and for an explicit JSON null, and in either
			// case the setter is skipped.
			if(!jsonObject.isNull(QUESTION_ID)){
				long questionId = jsonObject.getLong(QUESTION_ID);
				model.setId(questionId);
			}
			if(!jsonObject.isNull(QUESTION)){
				String question = jsonObject.getString(QUESTION);
				model.setQuestion(question);
			}
			if(!jsonObject.isNull(QUESTION_TYPE)){
				int questionType = jsonObject.getInt(QUESTION_TYPE);
				model.setType(questionType);
			}
			if(!jsonObject.isNull(ALL_ANSWERS)){
				JSONArray allAnswers = jsonObject
						.getJSONArray(ALL_ANSWERS);
				ArrayList<PollAnswerModel> answerModelList = unwrapJson2PollAnswers(allAnswers);
				// An answers array that parses to nothing is not stored, so the model keeps its
				// default list.
				if(!Validator.isEmpty(answerModelList)){
					model.setAllAnswers(answerModelList);
				}
					
			}
			if(!jsonObject.isNull(PARTICIPANT_NUMBERS)){
				int participantNumbers = jsonObject
						.getInt(PARTICIPANT_NUMBERS);
				model.setParticipantNumbers(participantNumbers);
			}
			if(!jsonObject.isNull(QUESTION_VALID_DAYS)){
				int validDays = jsonObject
						.getInt(QUESTION_VALID_DAYS);
				model.setValidDays(validDays);
			}
			if(!jsonObject.isNull(QUESTION_TIME_CLOSE_MILLS)){
				long timeCloseMillis = jsonObject
						.getLong(QUESTION_TIME_CLOSE_MILLS);
				model.setTimeCloseMillis(timeCloseMillis);
			}
			if(!jsonObject.isNull(QUESTION_BANONYMOUS)){
				boolean anonymous = jsonObject
						.getBoolean(QUESTION_BANONYMOUS);
				model.setbAnonymous(anonymous);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}

	private static ArrayList<PollAnswerModel> unwrapJson2PollAnswers(JSONArray allAnswers) {
		ArrayList<PollAnswerModel> allAnswerModels = new ArrayList<PollAnswerModel>(0);
		for (int i = 0; i < allAnswers.length(); i++) {
			// The try sits inside the loop, so an element that isn't an object or has a bad field
			// is dropped and the remaining elements are still parsed.
			try {
				PollAnswerModel answerModel = new PollAnswerModel();
				JSONObject answerJsonObject = allAnswers
						.getJSONObject(i);
				if (null != answerJsonObject) {
					if(!answerJsonObject.isNull(ANSWER_ID)){
						long answerId = answerJsonObject
								.getLong(ANSWER_ID);
						answerModel.setId(answerId);
					}
					if(!answerJsonObject.isNull(ANSWER)){
						String answer = answerJsonObject
								.getString(ANSWER);
						answerModel.setAnswer(answer);
					}
					if(!answerJsonObject.isNull(ANSWER_PARTICIPANT_NUMBERS)){
						int answerParticipantNumbers = answerJsonObject
								.getInt(ANSWER_PARTICIPANT_NUMBERS);
						answerModel.setAnswerParticipantNumbers(answerParticipantNumbers);
					}
					if(!answerJsonObject.isNull(ANSWER_SELF_SELECTED)){
						boolean isSelfSelected = answerJsonObject.getBoolean(ANSWER_SELF_SELECTED);
						answerModel.setSelfSelected(isSelfSelected);
					}
					
					
					if(!answerJsonObject.isNull(ANSWER_ACCOUNT_INFOS)){
						JSONArray accountInfoJsonArray = answerJsonObject
								.getJSONArray(ANSWER_ACCOUNT_INFOS);
						ArrayList<PollAccountInfo> accountInfoModelList = unwrapJson2PollAnswerAccountInfos(accountInfoJsonArray);
						if(!Validator.isEmpty(accountInfoModelList)){
							answerModel.setPollAccountInfos(accountInfoModelList);
						}
					}
					
					// An answer is added only after all its fields have been read, so a dropped
					// element shifts later answers down; three elements whose second is a string
					// give a list of two.
					allAnswerModels.add(answerModel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return allAnswerModels;
	}

	/**
	 * Public, and it follows the same rules as the answer parser: each account entry is parsed in
	 * its own try, and unparseable entries are left out.
	 */
	public static ArrayList<PollAccountInfo> unwrapJson2PollAnswerAccountInfos(
			JSONArray accountInfoJsonArray) {
		ArrayList<PollAccountInfo> answerAccountInfos = new ArrayList<PollAccountInfo>(
				0);
		for (int i = 0; i < accountInfoJsonArray.length(); i++) {
			try {
				JSONObject accountInfoObject = accountInfoJsonArray
						.getJSONObject(i);
				if (null != accountInfoObject) {
					PollAccountInfo accountInfo = new PollAccountInfo();
					if(!accountInfoObject.isNull(ANSWER_ACCOUNT_ID)){
						long accountId = accountInfoObject
								.getLong(ANSWER_ACCOUNT_ID);
						accountInfo.setAccountId(accountId);
					}
					if(!accountInfoObject.isNull(ANSWER_ACCOUNT_AVATAR_VERSION)){
						int avatarVersion = accountInfoObject
								.getInt(ANSWER_ACCOUNT_AVATAR_VERSION);
						accountInfo.setAvatarVersion(avatarVersion);
					}
					if(!accountInfoObject.isNull(ANSWER_ACCOUNT_OPPOSITE_RELATION_TYPE)){
						int oppositeRelationType = accountInfoObject
								.getInt(ANSWER_ACCOUNT_OPPOSITE_RELATION_TYPE);
						accountInfo
								.setOppositeRelationType(oppositeRelationType);
					}
					answerAccountInfos.add(accountInfo);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return answerAccountInfos;
	}

	/**
	 * Catching Exception also covers a null model, whose getId call throws; the result is then
	 * "{}". Android's JSONObject.put removes the key when given a null value, so a null question
	 * leaves "question" out.
	 */
	public static String wrapPollQuestion2Json(PollQuestionModel model) {
		JSONObject postJsonObject = new JSONObject();
		try {
			postJsonObject.put(QUESTION_ID, model.getId());
			postJsonObject.put(QUESTION, model.getQuestion());
			postJsonObject.put(QUESTION_TYPE, model.getType());
			// A null or empty answer list is written as an empty array, not omitted.
			postJsonObject.put(ALL_ANSWERS,
					wrapPollAnswers2JsonArray(model.getAllAnswers()));
			postJsonObject.put(PARTICIPANT_NUMBERS,
					model.getParticipantNumbers());
			postJsonObject.put(QUESTION_VALID_DAYS, model.getValidDays());
			postJsonObject.put(QUESTION_BANONYMOUS, model.getbAnonymous());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return postJsonObject.toString();
	}

	private static JSONArray wrapPollAnswers2JsonArray(
			ArrayList<PollAnswerModel> answerModelList) {
		JSONArray answerJsonArray = new JSONArray();

		if (!Validator.isEmpty(answerModelList)) {
			for (int i = 0; i < answerModelList.size(); i++) {
				PollAnswerModel answerModel = answerModelList.get(i);
				if (null != answerModel) {
					JSONObject answerJsonObject = new JSONObject();
					try {
						answerJsonObject.put(ANSWER_ID, answerModel.getId());
						answerJsonObject.put(ANSWER, answerModel.getAnswer());
						answerJsonObject.put(ANSWER_ACCOUNT_INFOS,
								wrapPollAnswerAccountInfo2JsonArray(answerModel
										.getPollAccountInfos()));
						// put(i, ...) pads with nulls up to index i, so a null model in the middle
						// stays as a JSON null, while a trailing null adds nothing; [a, null, b]
						// becomes [a, null, b] and [a, null] becomes [a].
						answerJsonArray.put(i, answerJsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return answerJsonArray;
	}

	public static JSONArray wrapPollAnswerAccountInfo2JsonArray(
			ArrayList<PollAccountInfo> accountInfoList) {
		JSONArray accountInfoJsonArray = new JSONArray();
		if (!Validator.isEmpty(accountInfoList)) {
			for (int i = 0; i < accountInfoList.size(); i++) {
				PollAccountInfo accountInfo = accountInfoList.get(i);
				if (null != accountInfo) {
					JSONObject accountInfoJsonObject = new JSONObject();
					try {
						accountInfoJsonObject.put(ANSWER_ACCOUNT_ID,
								accountInfo.getAccountId());
						accountInfoJsonObject.put(
								ANSWER_ACCOUNT_AVATAR_VERSION,
								accountInfo.getAvatarVersion());
						accountInfoJsonObject.put(
								ANSWER_ACCOUNT_OPPOSITE_RELATION_TYPE,
								accountInfo.getOppositeRelationType());
						// Same padding as the answer array: entries keep the list's indices, and a
						// null entry becomes JSON null only when a later entry follows it.
						accountInfoJsonArray.put(i, accountInfoJsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return accountInfoJsonArray;
	}
}
