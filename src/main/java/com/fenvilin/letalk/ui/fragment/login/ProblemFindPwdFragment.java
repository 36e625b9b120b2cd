/*
 * Runs the password-recovery step that uses security questions. The user types an account id, taps
 * the code text to fetch that account's questions, answers the one shown and submits. A verified
 * answer hands its values to the host activity and opens ResetPwdFragment. The click handlers and
 * the network callback share the questions, currentQuestion, hasQuestions and requestedLeKeId
 * fields. Questions must arrive before the answer field is enabled, and any edit of the id throws
 * them away.
 */
package com.fenvilin.letalk.ui.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.Question;
import com.fenvilin.letalk.ui.activity.login.FindPasswordActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.fragment.setting.ResetPwdFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener and HTTP callback. Both requests pass this fragment as the
 * ResultCallback, and onResult tells their replies apart by the KeyedItem key.
 */
public class ProblemFindPwdFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {


    /**
     * Set only when the host context is a FindPasswordActivity, otherwise it stays null. The
     * verify reply writes its values into this activity.
     */
    private FindPasswordActivity activity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FindPasswordActivity) {
            activity = (FindPasswordActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.problem_find_pwd, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initViews(view);
    }

    private void initTitle() {
        setTitle("密保问题找回");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private ClearEditText leKeIdEditText;
    private TextView questionText;
    private TextView codeNumText;
    private ClearEditText answerEditText;
    private Button nextButton;

    private void initViews(View view) {
        leKeIdEditText = (ClearEditText) view.findViewById(R.id.Cet_leID);
        codeNumText = (TextView) view.findViewById(R.id.Tv_code_nub);
        questionText = (TextView) view.findViewById(R.id.tv_question_detail);
        answerEditText = (ClearEditText) view.findViewById(R.id.tv_answer_detail);
        nextButton = (Button) view.findViewById(R.id.btn_next);

        // setInputType replaces the whole input type, so the text class is given along with the
        // no-suggestions flag.
        answerEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Both controls start disabled. The code text is enabled only by resetQuestionState once
        // the id has a valid length, and the answer field only once questions are parsed.
        codeNumText.setEnabled(false);
        answerEditText.setEnabled(false);

        // Every edit of the id drops the fetched questions. The isAdded check is there because
        // resetQuestionState reads strings and resources, which need an attached fragment.
        leKeIdEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                if (isAdded()){
                    resetQuestionState();
                }

            }
        });
        codeNumText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Next tracks the answer length on each edit: 1 to 10 characters enables it, and an empty
        // or 11-character answer disables it.
        answerEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                if (isAnswerValid()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Clearing hasQuestions makes the next tap on the code text fetch again instead of rotating
     * questions. For example, id "123456" (6 characters) enables the code text and "12345"
     * disables it.
     */
    private void resetQuestionState() {
        hasQuestions = false;
        answerEditText.setEnabled(false);
        answerEditText.setText("");
        questionText.setText(getString(R.string.password_input_letalk_code_and_click_text));
        questionText.setTextColor(getResources().getColor(R.color.color_cccccc));
        if (isLeKeIdValid()){
            codeNumText.setEnabled(true);
        }else {
            codeNumText.setEnabled(false);
        }
    }

    /**
     * Counts raw untrimmed length, so "  " passes here, but submitAnswer trims it to empty and
     * shows a toast instead of sending it.
     */
    private Boolean isAnswerValid() {
        if (answerEditText == null) return false;
        if (answerEditText.getText().toString().length() > 0 && answerEditText.getText().toString().length() <= 10) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Filled by parseQuestions and cleared in onClick before each new fetch, so the list only
     * holds the latest reply.
     */
    public ArrayList<Question> questions = new ArrayList<>();

    /**
     * Request tags that route each reply to the questions branch or the verify branch in onResult.
     */
    private static final long GET_QUESTIONS_KEY = 4105L;
    private static final long VERIFY_QUESTIONS_KEY = 4112L;

    private void requestQuestions() {
        Map params = new HashMap<>();
        // Stores the trimmed id that was sent, so a reply can be matched against the field's
        // current content.
        requestedLeKeId = leKeIdEditText.getText().toString().trim();
        params.put("lekeId", requestedLeKeId);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(GET_QUESTIONS_KEY, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "user_security_verify_sendUserPassQuestion", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 账号长度需为6到8位
     */
    private boolean isLeKeIdValid() {
        // Untrimmed length must be 6 to 8: "1234567" is accepted and "123456789" is not.
        if (leKeIdEditText == null) return false;
        return (leKeIdEditText.getText().toString().length() >= 6 && leKeIdEditText.getText().toString().length() <= 8);
    }


    private Question currentQuestion;
    private boolean hasQuestions = false;
    private String requestedLeKeId;

    @Override
    public void onResult(HttpManager2.KeyedItem requestItem, ApiResponse response) {
        // Drops replies that arrive after detach, since both branches touch views, resources or
        // the activity.
        if (!isAdded()) {
            return;
        }
        if (requestItem == null) {
            return;
        }
        if (GET_QUESTIONS_KEY == requestItem.key) {
            // Replies for an id no longer in the field, or after questions already arrived, are dropped.
            if (!hasQuestions && leKeIdEditText.getText().toString().trim().equals(requestedLeKeId)) {
                parseQuestions(response.datas);
            }
        } else if (VERIFY_QUESTIONS_KEY == requestItem.key) {
            // The reply's "key" and "lekeId" strings go into the activity's pendingAccount and
            // pendingToken fields, in that order, before navigating.
            JsonObject verifyJson = response.datas;
            String key = verifyJson.get("key").getAsString();
            String task = verifyJson.get("lekeId").getAsString();
            activity.pendingAccount = key;
            activity.pendingToken = task;
            goToResetPwd();
        }
    }

    private void goToResetPwd() {
        // Hides the keyboard before the replace, while this fragment's window is still showing.
        hideKeyboard(getActivity().getWindow().getDecorView());
        ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, resetPwdFragment);
        // Adding to the back stack lets Back return to this question screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns silently, with no toast, when the body or its questionList array is missing. Entries
     * with an empty question are skipped. A JSON null question makes getAsString throw
     * UnsupportedOperationException, which skips only that entry.
     */
    private void parseQuestions(JsonObject root) {
        if (root == null) return;
        if (!root.has("questionList") || !root.get("questionList").isJsonArray())
            return;
        JsonArray questionList = root.getAsJsonArray("questionList");
        for (int i = 0; i < questionList.size(); i++) {
            JsonObject questionJson = questionList.get(i).getAsJsonObject();
            try {
                String questionStr = questionJson.get("question").getAsString();
                if (!TextUtils.isEmpty(questionStr)) {
                    Question question = new Question();
                    question.setQuestion(questionStr);
                    question.setQuestionId(questionJson.get("questionId").getAsLong());
                    questions.add(question);
                }
            } catch (UnsupportedOperationException e) {
            }
        }

        // With no usable question, hasQuestions stays false, so tapping the code text again starts
        // a new fetch.
        if (questions.size() == 0) {
            ToastUtils.makeText(getActivity(), getString(R.string.unbind_security_problem), Toast.LENGTH_SHORT).show();
        } else {
            hasQuestions = true;
            // The first parsed question is shown. For example, a reply holding questions with ids
            // 3 and 7 shows id 3 and enables the answer field.
            currentQuestion = questions.get(0);
            questionText.setText(currentQuestion.question);
            questionText.setTextColor(getResources().getColor(R.color.color_000000));
            answerEditText.setEnabled(true);
        }
    }


    @Override
    public void onResultError(HttpManager2.KeyedItem requestItem, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        if (requestItem == null) {
            return;
        }
        // A null message means no server text was given, so the generic network-check string is
        // shown.
        if (errorMsg == null) {
            ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    /**
     * Math.random() is in [0,1), so the index runs from 0 to size-1: with size 3 and 0.7,
     * 0.7*3=2.1 becomes index 2. A pick with the current question's id recurses until a different
     * id comes up. onClick calls this only when the list holds more than one question.
     */
    public Question pickRandomQuestion() {
        int randomPos = (int) (Math.random() * questions.size());
        Question question = questions.get(randomPos);
        if (currentQuestion != null && currentQuestion.questionId == question.questionId) {
            return pickRandomQuestion();
        }
        return question;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Tv_code_nub:
                if (isAdded()) {
                    // The first tap fetches questions. Later taps with questions present rotate to
                    // another one, or warn when only one exists.
                    if (!hasQuestions) {
                        questions.clear();
                        requestQuestions();
                    } else {
                        if (questions.size() == 1) {
                            ToastUtils.makeText(getActivity(), getString(R.string.bind_only_one_question_of_your), Toast.LENGTH_LONG).show();
                        } else {
                            currentQuestion = pickRandomQuestion();
                            questionText.setText(currentQuestion.question);
                            questionText.setTextColor(getResources().getColor(R.color.color_000000));
                        }
                    }
                }
                break;
            case R.id.btn_next:
                submitAnswer();
                break;
        }
    }

    /**
     * Both values are trimmed before the empty checks, and the id is checked first, so an empty id
     * is reported even when the answer is empty too.
     */
    private void submitAnswer() {
        String leKeId = leKeIdEditText.getText().toString().trim();
        if ("".equals(leKeId)) {
            ToastUtils.makeText(getActivity(), getString(R.string.please_input_letalk_code_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        String answer = answerEditText.getText().toString().trim();
        if ("".equals(answer)) {
            ToastUtils.makeText(getActivity(), getString(R.string.please_input_answer), Toast.LENGTH_SHORT).show();
            return;
        }
        requestVerifyAnswer(leKeId, answer);
    }

    private void requestVerifyAnswer(String leKeId, String answer) {
        Map params = new HashMap<>();
        // Sends the id of the question currently on screen, which is set by parseQuestions or by a
        // rotation in onClick.
        params.put("question", currentQuestion.questionId);
        params.put("lekeId", leKeId);
        params.put("answer", answer);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(VERIFY_QUESTIONS_KEY, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "user_security_verify_checkQuestion", JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
        }
    }
}
