/*
 * Runs a short quiz of up to five questions, one at a time, and scores it. initData fetches the
 * questions and shuffles a list of role pictures; loadQuestion then shows the question at index
 * current, resetting the choice state first. Choice taps toggle the selected state of the option
 * layouts, and that state is the only record of the pending answer. Confirm copies it into the
 * question's user_answer and advances. Once the index passes the list, or the user confirms
 * leaving, a score is reported, an "after_answer_question" local broadcast is sent and the screen
 * finishes.
 */
package qsbk.app.werewolf.ui.question;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.SimpleDialog;
import qsbk.app.werewolf.model.Question;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ToastQueue;

/**
 * The four choice rows share one pattern: a clickable layout whose selected flag is the source of
 * truth, plus a check image mirroring it.
 */
public class QuestionAnswerActivity extends QuestionBaseActivity implements View.OnClickListener
{
    private List<Question> mQuestions;
    private QuestionProgressView mProgressView;

    private ImageButton mClose;
    private TextView mTitle;
    private ImageView mRoleImage;
    private TextView mRoleDesc;
    private TextView mQuestion;
    private LinearLayout mChoiceALayout;
    private ImageView mChoiceACheck;
    private TextView mChoiceA;

    private LinearLayout mChoiceBLayout;
    private ImageView mChoiceBCheck;
    private TextView mChoiceB;

    private LinearLayout mChoiceCLayout;
    private ImageView mChoiceCCheck;
    private TextView mChoiceC;

    private LinearLayout mChoiceDLayout;
    private ImageView mChoiceDCheck;
    private TextView mChoiceD;

    private Button mConfirm;

    /**
     * Index of the question on screen; it only grows, via loadNext, and starts at 0.
     */
    private int current;
    /**
     * Null until a question is loaded, so click handling must check it before touching choices.
     */
    private Question currentQuestion;
    private List<RoleImage> mRoleImages;
    /**
     * Value received in the "score" extra, relayed unchanged in every broadcast this screen sends.
     */
    private int mScore;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, QuestionAnswerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_question_answer;
    }

    @Override
    protected void initView()
    {
        mClose = (ImageButton) findViewById(R.id.close);
        mTitle = (TextView) findViewById(R.id.title);
        mRoleImage = (ImageView) findViewById(R.id.role_image);
        mRoleDesc = (TextView) findViewById(R.id.role_desc);
        mProgressView = (QuestionProgressView) findViewById(R.id.question_progress);

        mQuestion = (TextView) findViewById(R.id.question);


        mChoiceALayout = (LinearLayout) findViewById(R.id.choice_a_layout);
        mChoiceACheck = (ImageView) findViewById(R.id.choice_a_check);
        mChoiceA = (TextView) findViewById(R.id.choice_a);

        mChoiceBLayout = (LinearLayout) findViewById(R.id.choice_b_layout);
        mChoiceBCheck = (ImageView) findViewById(R.id.choice_b_check);
        mChoiceB = (TextView) findViewById(R.id.choice_b);

        mChoiceCLayout = (LinearLayout) findViewById(R.id.choice_c_layout);
        mChoiceCCheck = (ImageView) findViewById(R.id.choice_c_check);
        mChoiceC = (TextView) findViewById(R.id.choice_c);

        mChoiceDLayout = (LinearLayout) findViewById(R.id.choice_d_layout);
        mChoiceDCheck = (ImageView) findViewById(R.id.choice_d_check);
        mChoiceD = (TextView) findViewById(R.id.choice_d);

        mConfirm = (Button) findViewById(R.id.confirm);

        mTitle.setTypeface(FontUtils.getMFTongXinFont());
        mConfirm.setTypeface(FontUtils.getMFTongXinFont());
        mChoiceALayout.setOnClickListener(this);
        mChoiceBLayout.setOnClickListener(this);
        mChoiceCLayout.setOnClickListener(this);
        mChoiceDLayout.setOnClickListener(this);

        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        // Title is the first two characters of the app name plus a fixed suffix; a name of two or
        // fewer characters falls back to a fixed title.
        String name = WerewolfUtils.getString(R.string.app_name);
        if(name.isEmpty() || name.length() <= 2)
            name = "天天小课堂";
        else
            name = name.substring(0, 2) + "小课堂";

        mTitle.setText(name);
        // Defaults to 60 when the launching intent carries no "score" extra, as with
        // launch(Context).
        mScore = getIntent().getIntExtra("score", 60);
        mQuestions = new ArrayList<>();
        List<Question> questions = QuestionManager.getInstance().getNeedQuestions(NEED_QUESTION);
        initRoleImage();

        // The progress total is the requested count, not the number of questions returned, so a
        // short list still shows five steps.
        mProgressView.setTotal(NEED_QUESTION);
        // With no questions nothing is loaded and currentQuestion stays null.
        if(questions == null || questions.isEmpty())
            return;

        mQuestions.addAll(questions);
        loadQuestion(current);
    }

    /**
     * Builds ten role entries and shuffles them, so each run pairs questions with a random role
     * picture and label.
     */
    private void initRoleImage()
    {
        mRoleImages = new ArrayList<>();
        RoleImage roleImage = new RoleImage();
        roleImage.desc = "村民";
        roleImage.image_res_id = R.drawable.ic_role_viliager;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "黑商";
        roleImage.image_res_id = R.drawable.ic_role_black_markteer;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "狼人";
        roleImage.image_res_id = R.drawable.ic_role_wolf;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "两姐妹";
        roleImage.image_res_id = R.drawable.ic_role_two_sister;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "猎人";
        roleImage.image_res_id = R.drawable.ic_role_hunter;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "女巫";
        roleImage.image_res_id = R.drawable.ic_role_doctor;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "胖子";
        roleImage.image_res_id = R.drawable.ic_role_fat;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "丘比特";
        roleImage.image_res_id = R.drawable.ic_role_cupid;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "守卫";
        roleImage.image_res_id = R.drawable.ic_role_guard;
        mRoleImages.add(roleImage);

        roleImage = new RoleImage();
        roleImage.desc = "预言家";
        roleImage.image_res_id = R.drawable.ic_rool_seer;
        mRoleImages.add(roleImage);

        Collections.shuffle(mRoleImages);
    }

    private void loadNext()
    {
        loadQuestion(++current);
    }

    /**
     * Shows question index or, when index is past the end of the list, finishes the quiz.
     */
    private void loadQuestion(int index)
    {
        // Progress is set before the bounds check, so on completion it briefly reads one past the
        // last question.
        mProgressView.setProgress(index + 1);
        // Reaching here with index == size means every question has a user_answer, which
        // calculateScore relies on.
        if(mQuestions == null || mQuestions.size() <= index)
        {
            int score = calculateScore();
            reportScoreToServer(score);
            Intent intent = new Intent("after_answer_question");
            intent.putExtra("score", mScore);
            intent.putExtra("my_score", score);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            finish();
            return;
        }

        // Cleared before showing the next question so selections from the previous one do not
        // carry over.
        clearChoiceState();
        currentQuestion = mQuestions.get(index);

        // Guarded because the role list and question list are sized independently; with ten roles
        // and five questions every question gets one.
        if(index < mRoleImages.size())
        {
            RoleImage roleImage = mRoleImages.get(index);
            mRoleDesc.setText(roleImage.desc);
            mRoleImage.setImageResource(roleImage.image_res_id);
        }

        setQuestion(currentQuestion.question, currentQuestion.single);

        mChoiceA.setText(currentQuestion.selections.get("A"));
        mChoiceB.setText(currentQuestion.selections.get("B"));
        mChoiceC.setText(currentQuestion.selections.get("C"));
        mChoiceD.setText(currentQuestion.selections.get("D"));

        // The last question's button reads as finish instead of next; both paths go through
        // loadNext.
        mConfirm.setText(index == (mQuestions.size() - 1) ? "完成" : "下一题");
    }

    private void setQuestion(String text, boolean isSingle)
    {
        // The suffix marks single or multiple choice; each suffix is four characters, full-width
        // brackets included.
        String spanText = text + (isSingle ? "（单选）" : "（多选）");
        SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
        ForegroundColorSpan orange = new ForegroundColorSpan(0xFFF8902F);
        // Colors only the trailing four characters, exactly the suffix, so changing the suffix
        // text requires changing this offset.
        builder.setSpan(orange, spanText.length() - 4, spanText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mQuestion.setText(builder);
    }

    private void clearChoiceState()
    {
        mChoiceALayout.setSelected(false);
        mChoiceACheck.setSelected(false);
        mChoiceBLayout.setSelected(false);
        mChoiceBCheck.setSelected(false);
        mChoiceCLayout.setSelected(false);
        mChoiceCCheck.setSelected(false);
        mChoiceDLayout.setSelected(false);
        mChoiceDCheck.setSelected(false);
    }

    @Override
    public void onClick(View v)
    {
        // With no question loaded, only closing the screen does anything.
        if(currentQuestion == null && v.getId() != R.id.close)
            return;
        switch (v.getId())
        {
            case R.id.choice_a_layout:
                doChoiceA();
                break;
            case R.id.choice_b_layout:
                doChoiceB();
                break;
            case R.id.choice_c_layout:
                doChoiceC();
                break;
            case R.id.choice_d_layout:
                doChoiceD();
                break;

            case R.id.confirm:
                // An empty selection is rejected with a toast and the question stays on screen.
                if(getAnswer().isEmpty())
                {
                    ToastQueue.show("请答题");
                    break;
                }
                currentQuestion.user_answer = getAnswer();
                loadNext();
                break;

            case R.id.close:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Leaving early counts as a zero score: the confirm action reports 0, broadcasts my_score 0
     * and finishes, matching the completion broadcast's shape.
     */
    private void showExitDialog()
    {
        new SimpleDialog(this)
        {
            @Override
            public void onPositiveActionClicked(SimpleDialog dialog)
            {
                super.onPositiveActionClicked(dialog);
                QuestionAnswerActivity.this.reportScoreToServer(0);
                Intent intent = new Intent("after_answer_question");
                intent.putExtra("score", QuestionAnswerActivity.this.mScore);
                intent.putExtra("my_score", 0);
                LocalBroadcastManager.getInstance(QuestionAnswerActivity.this.getApplicationContext()).sendBroadcast(intent);
                QuestionAnswerActivity.this.finish();
            }

            @Override
            public void onNegativeActionClicked(SimpleDialog dialog)
            {
                super.onNegativeActionClicked(dialog);
            }

        }.message("每个账号只有一次答题机会，是否放弃答题？")
                .positiveAction("是")
                .negativeAction("否")
                .show();
    }

    /**
     * Letters are collected in fixed A to D order, whatever order they were tapped in.
     */
    private List<String> getAnswer()
    {
        List<String> answers = new ArrayList<>();
        if(mChoiceALayout.isSelected())
            answers.add("A");
        if(mChoiceBLayout.isSelected())
            answers.add("B");
        if(mChoiceCLayout.isSelected())
            answers.add("C");
        if(mChoiceDLayout.isSelected())
            answers.add("D");
        return answers;
    }

    /**
     * For single-choice questions every option is cleared first, then A is toggled; so tapping an
     * already selected A leaves it selected, while on a multi-choice question the same tap
     * deselects it.
     */
    private void doChoiceA()
    {
        if(currentQuestion.single)
            clearChoiceState();
        mChoiceALayout.setSelected(!mChoiceALayout.isSelected());
        mChoiceACheck.setSelected(mChoiceALayout.isSelected());
    }

    private void doChoiceB()
    {
        if(currentQuestion.single)
            clearChoiceState();
        mChoiceBLayout.setSelected(!mChoiceBLayout.isSelected());
        mChoiceBCheck.setSelected(mChoiceBLayout.isSelected());
    }

    private void doChoiceC()
    {
        if(currentQuestion.single)
            clearChoiceState();
        mChoiceCLayout.setSelected(!mChoiceCLayout.isSelected());
        mChoiceCCheck.setSelected(mChoiceCLayout.isSelected());
    }

    private void doChoiceD()
    {
        if(currentQuestion.single)
            clearChoiceState();
        mChoiceDLayout.setSelected(!mChoiceDLayout.isSelected());
        mChoiceDCheck.setSelected(mChoiceDLayout.isSelected());
    }

    /**
     * Per-question grading outcomes used only inside calculateScore.
     */
    private static final int ALL_RIGHT = 0;
    private static final int PART_RIGHT = 1;
    private static final int WRONG = 2;
    /**
     * Number of questions requested; at 20 points each, five fully right answers total 100.
     */
    private static final int NEED_QUESTION = 5;

    /**
     * A question scores 20 if every chosen letter is correct and none is missing, 10 if all chosen
     * letters are correct but some are missing, and 0 if any chosen letter is not in the answer.
     * Example: answer [A, C]; choosing [A] gives 10, [A, C] gives 20, [A, B] gives 0.
     */
    private int calculateScore()
    {
        int score = 0;
        for(Question question : mQuestions)
        {
            int result = ALL_RIGHT;
            for(String selection : question.user_answer)
            {
                if(!question.answer.contains(selection))
                {
                    result = WRONG;
                    break;
                }
            }

            // Only reached without a wrong pick, so a smaller selection means a correct but
            // partial answer.
            if(result == ALL_RIGHT && question.user_answer.size() < question.answer.size())
            {
                result = PART_RIGHT;
            }

            switch (result)
            {
                case ALL_RIGHT:
                    score += 20;
                    break;
                case PART_RIGHT:
                    score += 10;
                    break;
                case WRONG:
                    score += 0;
                    break;
            }
        }

        return score;
    }

    @Override
    public void onBackPressed()
    {
        // Back is routed to the same exit confirmation as the close button.
        showExitDialog();
    }

    @Override
    protected boolean isNeedHideNavigationBar()
    {
        return true;
    }

    @Override
    protected boolean isNeedHideStatusBar()
    {
        return true;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Disables the transition animation when this screen closes.
        overridePendingTransition(0,0);
    }

}
