/*
 * Holds one poll question: the anonymity flag, the question text, type, valid days, participant
 * count, close time, and its PollAnswerModel answers. Through the no-argument constructor it
 * starts with type 2, validDays 1 and an empty answer list; the full constructor overwrites all of
 * these. participantNumbers is stored on its own and is not summed from the answers here. toString
 * nests every answer and its accounts.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PollQuestionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    /** 是否是匿名投票 */
    private boolean bAnonymous;
    /** 投票主题 */
    private String question;

    /** 类型 */
    private int type = 2;

    /** 有效天数 默认1天 */
    private int validDays = 1;

    /** 共有多少个人参与 */
    private int participantNumbers;

    /** 投票关闭时间 */
    private long timeCloseMillis;

    /** PollAnswerModel */
    private ArrayList<PollAnswerModel> allAnswers = new ArrayList<PollAnswerModel>(0);

    /**
     * Keeps the defaults of type 2, validDays 1 and an empty answer list.
     */
    public PollQuestionModel() {
    }

    /**
     * Note that type comes before bAnonymous in the argument order. The answer list is stored by
     * reference, so a null argument leaves allAnswers null.
     */
    public PollQuestionModel(long id, int type, boolean bAnonymous, String question, int validDays, long timeCloseMillis, int participantNumbers, ArrayList<PollAnswerModel> allAnswers) {
        this.id = id;
        this.type = type;
        this.bAnonymous = bAnonymous;
        this.question = question;
        this.validDays = validDays;
        this.timeCloseMillis = timeCloseMillis;
        this.participantNumbers = participantNumbers;
        this.allAnswers = allAnswers;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getbAnonymous() {
        return bAnonymous;
    }

    public void setbAnonymous(boolean bAnonymous) {
        this.bAnonymous = bAnonymous;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns the live list; changes made through it show up in this question.
     */
    public ArrayList<PollAnswerModel> getAllAnswers() {
        return allAnswers;
    }

    public void setAllAnswers(ArrayList<PollAnswerModel> allAnswers) {
        this.allAnswers = allAnswers;
    }

    public int getParticipantNumbers() {
        return participantNumbers;
    }

    public void setParticipantNumbers(int participantNumbers) {
        this.participantNumbers = participantNumbers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    /**
     * Stored as given; this class does not derive it from validDays.
     */
    public long getTimeCloseMillis() {
        return timeCloseMillis;
    }

    public void setTimeCloseMillis(long timeCloseMillis) {
        this.timeCloseMillis = timeCloseMillis;
    }

    @Override
    public String toString() {
        return "PollQuestionModel{" +
                "id=" + id +
                ", type=" + type +
                ", bAnonymous=" + bAnonymous +
                ", question='" + question + '\'' +
                ", validDays=" + validDays +
                ", participantNumbers=" + participantNumbers +
                ", timeCloseMillis=" + timeCloseMillis +
                ", allAnswers=" + allAnswers +
                '}';
    }
}
