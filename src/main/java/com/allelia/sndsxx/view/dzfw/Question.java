/*
 * Mutable holder of one survey question: its id, the survey it belongs to, its title, its type and
 * its option text.
 */
package com.allelia.sndsxx.view.dzfw;

/**
 * One survey question; a single-selection question holds its options as "a#b#c".
 */
public class Question {
	/**
	 * The two values qstType takes: a choice among options, or a written answer. Nothing in this
	 * class checks that qstType holds one of them.
	 */
	public static final int QUESTION_TYPE_SINGLESELECTION = 1;
	public static final int QUESTION_TYPE_ANSWER = 2;

	private int qstId;
	/**
	 * Links the question to the Paper with the same paperId.
	 */
	private int paperId;
	private String qstTitle;
	private int qstType;
	private String qstOption;

	public int getQstId() {
		return qstId;
	}

	public void setQstId(int qstId) {
		this.qstId = qstId;
	}

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public String getQstTitle() {
		return qstTitle;
	}

	public void setQstTitle(String qstTitle) {
		this.qstTitle = qstTitle;
	}

	public int getQstType() {
		return qstType;
	}

	public void setQstType(int qstType) {
		this.qstType = qstType;
	}

	public String getQstOption() {
		return qstOption;
	}

	public void setQstOption(String qstOption) {
		this.qstOption = qstOption;
	}
}
