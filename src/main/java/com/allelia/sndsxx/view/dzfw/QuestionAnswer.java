/*
 * Holds one user's answer to one question of one paper, with getters, setters and three text
 * forms: a readable sentence from toString, a hand-built JSON-like string from toJsonString, and
 * an org.json JSONObject from toJsonObject.
 */
package com.allelia.sndsxx.view.dzfw;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswer {

    private int qstId;
    private int paperId;
    private String username;
    private String qstAnswer;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQstAnswer() {
        return qstAnswer;
    }

    public void setQstAnswer(String qstAnswer) {
        this.qstAnswer = qstAnswer;
    }

    public QuestionAnswer(int qstId, int paperId, String username, String qstAnswer) {
        this.qstId = qstId;
        this.paperId = paperId;
        setUsername(username);
        this.qstAnswer = qstAnswer;
    }

    public QuestionAnswer() {
    }

    @Override
    public String toString() {
        return username + "'s answer of question[" + qstId
                + "] in paper{" + paperId
                + "} is: " + qstAnswer;
    }

    /**
     * Builds the text by concatenation, with unquoted keys, bare numbers and single-quoted
     * strings: qstId 3, paperId 7, username u and answer A give
     * {qstId:3,paperId:7,username:'u',qstAnswer:'A'}.
     */
    public String toJsonString() {
        return new StringBuilder("{qstId:").append(qstId)
                .append(",paperId:").append(paperId)
                .append(",username:'").append(username)
                .append("',qstAnswer:'").append(qstAnswer)
                .append("'}")
                .toString();
    }

    /**
     * Values go through JSONObject.put, which quotes keys and escapes strings, and a null value
     * removes its key. A JSONException is printed, and the partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("qstId", qstId);
            obj.put("paperId", paperId);
            obj.put("username", username);
            obj.put("qstAnswer", qstAnswer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
