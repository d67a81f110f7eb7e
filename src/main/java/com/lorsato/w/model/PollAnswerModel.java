/*
 * Holds one answer of a poll: its text, how many took part, whether the current user chose it, and
 * the PollAccountInfo entries for that answer. The participant count is stored apart from the
 * list, and nothing here keeps answerParticipantNumbers equal to the list size. The list starts
 * empty rather than null. toString prints the nested list through each PollAccountInfo's own
 * toString.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PollAnswerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    /** 答案 */
    private String answer;

    /** 答案共有多少人参与 */
    private int answerParticipantNumbers;

    /** 自身用户是否已经选择了这个答案 */
    private boolean selfSelected;

    /** PollAccountInfo */
    private ArrayList<PollAccountInfo> pollAccountInfos = new ArrayList<PollAccountInfo>(0) ;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerParticipantNumbers() {
        return answerParticipantNumbers;
    }

    public void setAnswerParticipantNumbers(int answerParticipantNumbers) {
        this.answerParticipantNumbers = answerParticipantNumbers;
    }

    public boolean getSelfSelected() {
        return selfSelected;
    }

    public void setSelfSelected(boolean selfSelected) {
        this.selfSelected = selfSelected;
    }

    /**
     * Returns the live list, so a caller adding to it changes this answer.
     */
    public ArrayList<PollAccountInfo> getPollAccountInfos() {
        return pollAccountInfos;
    }

    /**
     * Stores the reference as given, so a null here replaces the empty starting list.
     */
    public void setPollAccountInfos(ArrayList<PollAccountInfo> pollAccountInfos) {
        this.pollAccountInfos = pollAccountInfos;
    }

    @Override
    public String toString() {
        return "PollAnswerModel{" +
                "id=" + id +
                ", answer='" + answer + '\'' +
                ", answerParticipantNumbers=" + answerParticipantNumbers +
                ", selfSelected=" + selfSelected +
                ", pollAccountInfos=" + pollAccountInfos +
                '}';
    }
}
