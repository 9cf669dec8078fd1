/*
 * Mutable holder of a survey's id, title and summary, filled through its setters.
 */
package com.allelia.sndsxx.view.dzfw;

/**
 * A published survey.
 */
public class Paper {
	private int paperId;
	private String paperTitle;
	private String paperSummary;

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public String getPaperSummary() {
		return paperSummary;
	}

	public void setPaperSummary(String paperSummary) {
		this.paperSummary = paperSummary;
	}
}
