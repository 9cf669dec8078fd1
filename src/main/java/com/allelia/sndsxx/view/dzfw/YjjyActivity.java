/*
 * Shows the latest published survey for the configured user and sends the user's answers back.
 * getData invokes a remote procedure with this activity as listener. onSuccess fills paper,
 * questions and answers from the reply, then posts message 0 or 1 so handleMessage builds the list
 * or shows an error. questions and answers are parallel lists indexed by question position, and
 * answers holds null for each unanswered question. The adapter's radio listeners and text watchers
 * write into those slots, and the submit button checks that no slot is null before submitAnswers
 * sends them.
 */
package com.allelia.sndsxx.view.dzfw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查问卷界面
 */
public class YjjyActivity extends DzfwBaseActivity implements Handler.Callback,	WFResponseListener {

	private static final String LOG_TAG = YjjyActivity.class.getName();

	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context.
	 */
	private YjjyActivity activity;

	// handler
	private Handler handler = null;
	private TextView paperTitle;
	private TextView paperSummary;
	private ListView listSurveyQuestions;
	private Button buttonSubmit;

	private Paper paper = new Paper();
	/**
	 * After a load, questions and answers have the same length, and answers.get(i) is the reply to
	 * questions.get(i).
	 */
	private List<Question> questions = new ArrayList<Question>();
	private List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_dzfw_yjjy);
		
		// init actionbar
		initActionBar(getIntent().getExtras().getString("item_name"));

		// 绑定控件
		handler = new Handler(this);
		paperTitle = (TextView) findViewById(R.id.survey_title);
		paperSummary = (TextView) findViewById(R.id.survey_summary);
		listSurveyQuestions = (ListView) findViewById(R.id.list_survey_questions);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stops at the first null slot: with questions 1 and 3 unanswered, only question 1
				// is reported, and submission runs only when no slot is null.
				for (int i = 0; i < answers.size(); i++) {
					if (null == answers.get(i)) {
						String alert = "题目" + (i + 1) + "、"
								+ questions.get(i).getQstTitle() + "\n没有回答。";
						SndsApplication.displayMsgWithoutLooper(activity, alert);
						return;
					}
				}
				submitAnswers();
			}			
		});
		
		// Started after the widgets are bound, because the reply's handler message writes to them.
		getData();
	}

	/**
	 * 从服务端获取数据-invoke procedure
	 */
	private void getData() {
		// The dialog stays up until handleMessage or onFailure dismisses it.
		showProDialog();

		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"snds_breeze", "getLatestPublishedSurvey");
		String userName = SndsApplication.getConfig(activity).userName;
		// The user name is the procedure's only parameter.
		String[] params = { userName };
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData, YjjyActivity.this);

	}

	/**
	 * Each slot's toJsonObject goes into an "answers" array, which is wrapped in one object and
	 * sent as a single string parameter. The reply only shows a message and leaves the lists
	 * unchanged.
	 */
	private void submitAnswers() {
		try {
			WFClient wfClient = WFApplication.wfClient;
			WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds_breeze", "submitSurveyAnswers");
			
			JSONArray arr = new JSONArray();
			for (int i = 0; i < answers.size(); i++) {
				arr.put(answers.get(i).toJsonObject());
			}
			
			JSONObject obj = new JSONObject();
			obj.put("answers", arr);
			String[] params = { obj.toString() };

			invocationData.setParameters(params);
			wfClient.connectAndInvokeProcedure(invocationData, new WFResponseListener() {

				@Override
				public void onSuccess(WFResponse response) {
					SndsApplication.displayMsg(activity, "提交成功...");
				}

				@Override
				public void onFailure(WFFailResponse response) {
					SndsApplication.displayMsg(activity, "提交失败...");
				}
			});

		} catch (JSONException e) {
			// On a JSON error nothing is sent and only a log entry is made.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * 从服务端获取数据-连接远端成功 解析数据
	 */
	@Override
	public void onSuccess(WFResponse response) {

		// A null response or an empty response text counts as a load error.
		if (null != response && response.getResponseText().length() > 0) {
			try {
				// The cast assumes a successful invocation reply carries a procedure result
				// object.
				JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();

				JSONObject paperJson = resObject.getJSONObject("paper");
				paper.setPaperId(paperJson.getInt("paperId"));
				paper.setPaperTitle(paperJson.getString("paperTitle"));
				paper.setPaperSummary(paperJson.getString("paperSummary"));

				// Both lists are cleared before parsing so they stay the same length on a reload.
				questions.clear();
				answers.clear();

				JSONArray jArray = resObject.getJSONArray("questions");
				// Questions must be parsed first, because parseJsonData adds the null slots that
				// parseAnswerJsonData then overwrites by index.
				parseJsonData(jArray);

				JSONArray aArray = resObject.getJSONArray("answers");
				parseAnswerJsonData(aArray);

				// Widget work is handed to handleMessage on the handler's thread: what 0 means
				// loaded, and 1 means error.
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "意见建议数据错误。", e);
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 从服务端获取数据-连接远端失败
	 */
	@Override
	public void onFailure(WFFailResponse response) {
		// Only the dialog is closed, so no message is shown and the list is not filled.
		dismissProDialog();
	}

	/**
	 * Appends one question and one null answer slot per array element, keeping both lists aligned
	 * by position.
	 */
	private void parseJsonData(JSONArray jArray) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = jArray.getJSONObject(i);
			Question question = new Question();
			question.setQstId(jObj.getInt("qstId"));
			question.setPaperId(jObj.getInt("paperId"));
			question.setQstTitle(jObj.getString("qstTitle"));
			question.setQstType(jObj.getInt("qstType"));
			question.setQstOption(jObj.getString("qstOption"));

			questions.add(i, question);
			answers.add(i, null);
		}
	}
	
	/**
	 * Saved answers are matched to questions by their position in the array, not by qstId, so the
	 * i-th saved answer fills the i-th question's slot.
	 */
	private void parseAnswerJsonData(JSONArray jArray) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = jArray.getJSONObject(i);
			QuestionAnswer answer = new QuestionAnswer();
			answer.setQstId(jObj.getInt("qstId"));
			answer.setPaperId(jObj.getInt("paperId"));
			answer.setUsername(jObj.getString("username"));
			answer.setQstAnswer(jObj.getString("qstAnswer"));
			// Removing and then adding at i replaces the slot in place and keeps the list length.
			answers.remove(i);
			answers.add(i, answer);
		}
	}

	/**
	 * 处理UI事件
	 */
	@Override
	public boolean handleMessage(Message msg) {
		dismissProDialog();
		if (0 == msg.what) {
			// A new adapter is built over the shared questions list on each successful load.
			listSurveyQuestions.setAdapter(new QuestionAdapter(this));
			paperTitle.setText(paper.getPaperTitle());
			paperSummary.setText(paper.getPaperSummary());
		} else {
			displayMsg("获取数据失败");
		}

		return false;
	}

	private class QuestionAdapter extends ArrayAdapter<Question> {

		private LayoutInflater layoutIn;

		public QuestionAdapter(Context context) {
			// The adapter is backed directly by the questions list, so its positions are the same
			// indices used in answers.
			super(context, R.layout.item_dzfw_yjjy, questions);
			layoutIn = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Question question = getItem(position);
			ViewHolder vh;

			if (convertView == null) {
				convertView = layoutIn.inflate(R.layout.item_dzfw_yjjy, null);
				vh = new ViewHolder();

				vh.questionTitle = (TextView) convertView.findViewById(R.id.question_title);
				// Tags are set only when a row is first inflated, so a recycled row keeps the
				// qstId of the question it was first built for.
				vh.questionTitle.setTag(question.getQstId());
				vh.radioGroup = (RadioGroup) convertView.findViewById(R.id.question_options);
				vh.radioGroup.setTag(question.getQstId());
				vh.questionAnswer = (EditText) convertView.findViewById(R.id.question_answer);
				vh.questionAnswer.setTag(question.getQstId());

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Numbering starts at one: position 0 shows "1、" before the title.
			vh.questionTitle.setText((position + 1) + "、" + question.getQstTitle());

			// 单选题
			String sOptions = question.getQstOption();
			// A single-choice row needs a non-null option string. Otherwise only an answer-type
			// question is laid out, and any other row keeps the visibility it had.
			if (null != sOptions && question.getQstType() == Question.QUESTION_TYPE_SINGLESELECTION) {
				QuestionAnswer qa = answers.get(position);
				// A stored answer is a "#"-separated list of flags, one per option. For example,
				// "0#0#1#0" checks the third button.
				boolean[] selIndicator = new boolean[4];

				if (null != qa) {
					String[] ans = qa.getQstAnswer().split("#");
					for (int i = 0; i < ans.length; i++) {
						selIndicator[i] = "1".equals(ans[i]);
					}
				}
				
				// Each option text goes to the RadioButton child at the same index, and that index
				// is stored as the button's tag for the listener.
				String[] options = sOptions.split("#");
				// A recycled row still carries the listener and the choice of its earlier
				// position; the listener would be fired by the calls below.
				vh.radioGroup.setOnCheckedChangeListener(null);
				vh.radioGroup.clearCheck();
				for (int i = 0; i < options.length; i++) {
					RadioButton rb = (RadioButton) vh.radioGroup.getChildAt(i);
					rb.setText(options[i]);
					rb.setTag(i);
					rb.setChecked(selIndicator[i]);
				}

				vh.radioGroup.setVisibility(View.VISIBLE);
				// Set after the buttons, so a recycled row only writes to the slot of its current
				// position.
				vh.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked button's tag is its option index. Index 2 builds the array
						// {0,0,1,0}, which gives the answer string "0#0#1#0".
						int indexSelected = (Integer) group.findViewById(checkedId).getTag();

						int[] zeroArray = new int[4];
						zeroArray[indexSelected] = 1;
						String answerString = zeroArray[0] + "";
						for (int i = 1; i < zeroArray.length; i++) {
							answerString += "#" + zeroArray[i];
						}

						QuestionAnswer answer;
						// The existing answer object is reused if the slot already holds one.
						if (null == answers.get(position)) {
							answer = new QuestionAnswer();
						} else {
							answer = answers.get(position);
						}

						answer.setQstId(question.getQstId());
						answer.setPaperId(question.getPaperId());
						answer.setUsername(SndsApplication.getConfig(activity).userName);
						answer.setQstAnswer(answerString);
						answers.remove(position);
						answers.add(position, answer);
					}
				});

				// Only the radio group shows for a single-choice question.
				vh.questionAnswer.setVisibility(View.GONE);

			} else if (question.getQstType() == Question.QUESTION_TYPE_ANSWER) {
				vh.radioGroup.setVisibility(View.GONE);
				vh.questionAnswer.setVisibility(View.VISIBLE);
				QuestionAnswer qa = answers.get(position);
				// The watcher of a recycled row's earlier position goes first, so neither the text
				// set here nor typing writes to that position's slot.
				if (null != vh.answerWatcher) {
					vh.questionAnswer.removeTextChangedListener(vh.answerWatcher);
				}
				// The text is set after the old watcher is removed, so this setText does not write
				// to any slot.
				vh.questionAnswer.setText(null != qa ? qa.getQstAnswer() : "");
				vh.answerWatcher = new TextWatcher() {

					@Override
					public void afterTextChanged(Editable editor) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void onTextChanged(CharSequence sequence, int start, int before, int count) {
						QuestionAnswer answer;
						// Blank or whitespace-only text such as "  " resets the slot to null, so
						// the submit check reports the question as unanswered.
						if ((sequence == null) || (sequence.length() == 0) || (sequence.toString().trim().isEmpty())) {
							answers.remove(position);
							answers.add(position, null);
						} else {
							if (null == answers.get(position)) {
								answer = new QuestionAnswer();
							} else {
								answer = answers.get(position);
							}

							answer.setQstId(question.getQstId());
							answer.setPaperId(question.getPaperId());
							answer.setUsername(SndsApplication.getConfig(activity).userName);
							// The untrimmed text is stored as typed.
							answer.setQstAnswer(sequence.toString());
							answers.remove(position);
							answers.add(position, answer);
						}
					}
				};
				vh.questionAnswer.addTextChangedListener(vh.answerWatcher);
			}

			return convertView;
		}

		/**
		 * Caches one row's views and its current text watcher, so a recycled row can detach the
		 * watcher of its earlier position.
		 */
		private class ViewHolder {
			TextView questionTitle;
			RadioGroup radioGroup;
			EditText questionAnswer;
			TextWatcher answerWatcher;
		}
	}
}
