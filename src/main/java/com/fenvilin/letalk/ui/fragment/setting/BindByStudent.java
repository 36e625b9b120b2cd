/*
 * Lets a student pick a security question from a server-supplied list, type an answer and save it,
 * then hands login details back to the hosting password-reset activity. requestQuestions runs once
 * the views are bound and sends getAllPassQuestion under key 4114; onResult fills the questions
 * list from that reply and rebinds the spinner. The complete button is enabled only while the
 * trimmed answer has 1 to 10 characters. Pressing it sends modUserPassQuestion, and onResult
 * treats any reply keyed other than 4114 as a successful save, finishing the activity with
 * RESULT_OK. Errors from either request appear as toasts.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生设置密保
 */
public class BindByStudent extends BaseFragment implements HttpManager2.ResultCallback {

    /**
     * Host activity, set only when attached to a PswResetActivity; it supplies userId for both
     * requests and user and password for the result intent.
     */
    private PswResetActivity activity;

    private Spinner questionSpinner;
    private Button completeButton;
    private ClearEditText answerInput;
    /**
     * Text of the spinner's current choice, written by the item-selected listener set in onResult
     * and sent by submitQuestion; it stays null until that listener fires.
     */
    public String selectedQuestion;
    private ArrayAdapter<String> questionAdapter;

    /**
     * Question texts from the last 4114 reply; the spinner adapter is built on this same list, so
     * it is cleared and refilled in place.
     */
    public ArrayList<String> questions = new ArrayList<String>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PswResetActivity) {
            activity = (PswResetActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_by_student, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle();
        bindViews(view);
        // Runs after bindViews because it uses answerInput and completeButton; it also starts the
        // question request.
        watchAnswerInput();
    }

    private void bindViews(View view) {
        questionSpinner = (Spinner) view.findViewById(R.id.sp_question);
        answerInput = (ClearEditText) view.findViewById(R.id.tv_answer_detail);
        completeButton = (Button) view.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity().getWindow().getDecorView());
                submitQuestion();
            }
        });
    }

    private void watchAnswerInput() {
        requestQuestions();
        answerInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                // The callback can fire while the activity is going away; isDestroyed is only
                // checked on API 17 and later, where that method exists.
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                // Ties the button to isAnswerValid, so an empty or over-long answer cannot be
                // submitted through it.
                if (isAnswerValid()) {
                    completeButton.setEnabled(true);
                } else {
                    completeButton.setEnabled(false);
                }
            }
        });
    }

    private void requestQuestions() {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", activity.userId);
        // Key 4114 lets onResult tell this reply apart from the save reply.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(4114L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.school-app.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "getAllPassQuestion", JsonParser.toJson(args), keyedItem, BindByStudent.this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    private void showTitle() {
        if (!isAdded()) return;
        setTitle("绑定");
    }

    public void submitQuestion() {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", activity.userId);
        // Sends one question entry with id 1, the spinner text and the trimmed answer; Gson names
        // its fields by their SerializedName values.
        QuestionItem questionItem = new QuestionItem(1L, selectedQuestion, answerInput.getText().toString().trim());
        List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
        questionItems.add(questionItem);
        args.put("questionList", questionItems);
        String param = JsonParser.toJson(args);
        // Any key other than 4114 takes the success branch in onResult.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(4115L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.school-app.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "modUserPassQuestion", param, keyedItem, BindByStudent.this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Entry in the questionList of the save request; the annotations fix the JSON keys questionId,
     * question and answer.
     */
    public class QuestionItem implements Serializable {
        @SerializedName("questionId")
        public Long questionId;
        @SerializedName("question")
        public String question;
        @SerializedName("answer")
        public String answer;

        public QuestionItem(long questionId, String question, String answer) {
            this.questionId = questionId;
            this.question = question;
            this.answer = answer;
        }
    }

    /**
     * Valid means the trimmed answer has 1 to 10 characters: "  abc " trims to length 3 and
     * passes, an all-space entry trims to 0 and fails, and an 11-character answer fails.
     */
    private Boolean isAnswerValid() {
        if (answerInput.getText().toString().trim().length() > 10 || answerInput.getText().toString().trim().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse result) {
        // Replies can arrive after the user has left; touching views or getActivity then would
        // fail, so those cases return early.
        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
            return;
        }
        if (keyedItem != null) {
            if (4114L == keyedItem.key) {
                JsonObject datas = result.datas;
                questions.clear();
                // A null datas or a missing questionList leaves the list empty; entries without a
                // question field are skipped.
                if (datas != null && datas.has("questionList")) {
                    JsonArray questionArray = datas.getAsJsonArray("questionList");
                    for (int i = 0; i < questionArray.size(); i++) {
                        JsonObject item = questionArray.get(i).getAsJsonObject();
                        if (item != null && item.has("question")) {
                            String question = item.get("question").getAsString();
                            questions.add(question);
                        }
                    }
                }
            } else {
                // Save reply: shows success, puts the student's LeId (or an empty string when it
                // is null) and the activity's password into the intent, and marks it NoBack.
                com.fenvilin.libs.view.ToastUtil.makeText(getActivity(), getString(R.string.bind_password_protect_success), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                if (activity.user != null) {
                    if (activity.user.getLeId() != null) {
                        intent.putExtra("KEY_REGISTER_NAME", activity.user.getLeId());
                    } else {
                        intent.putExtra("KEY_REGISTER_NAME", "");
                    }
                }
                intent.putExtra("KEY_REGISTER_PSD", activity.password);
                intent.putExtra("BACK_TYPE", "NoBack");

                // The intent is handed back as result data rather than started; finish closes the
                // host activity along with this fragment.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        // The adapter and selection listener are rebuilt after every reply, the save reply
        // included, and the adapter is backed directly by questions.
        if (questions == null) {
            questionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        } else {
            questionAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, questions);
        }
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.setVisibility(View.VISIBLE);
                // Reads the text from the spinner itself; the position argument is not used.
                selectedQuestion = questionSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem key, String error) {
        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
            return;
        }
        // A null key means the reply cannot be matched to a request, so nothing is shown; a null
        // error message falls back to the generic network-check text.
        if (key == null) {
            return;
        }
        if (error == null) {
            com.fenvilin.libs.view.ToastUtil.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            com.fenvilin.libs.view.ToastUtil.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
