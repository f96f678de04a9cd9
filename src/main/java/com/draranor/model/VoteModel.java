package com.draranor.model;

/**
 * One vote question of the votes list. The dates the server sends are taken but not kept: no
 * screen shows them.
 */
public class VoteModel {

    /** Public because the list adapter reads it directly. */
    public String questionText;
    private int questionVoteId;
    private String optionList;
    private String questionVoteImage;
    private int hasVoted;

    /**
     * @param optionList the options as the text of a JSON array
     * @param hasVoted   1 when the user has voted on this question
     */
    public VoteModel(int questionVoteId, String questionText, String expiryDate, String createdDate, String modifiedDate,
                     String optionList, String questionVoteImage, int hasVoted) {
        this.questionVoteId = questionVoteId;
        this.questionText = questionText;
        this.optionList = optionList;
        this.questionVoteImage = questionVoteImage;
        this.hasVoted = hasVoted;
    }

    public int getQuestionVoteId() {
        return questionVoteId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getOptionList() {
        return optionList;
    }

    public String getQuestionVoteImage() {
        return questionVoteImage;
    }

    public int getHasVoted() {
        return hasVoted;
    }
}
