/*
 * Introduces the quiz before it starts, forwarding the "score" value it was launched with. Start
 * opens the answer screen with that value and closes this one. Skip reports a zero score, then
 * goes through onBackPressed, which sends the "after_answer_question" broadcast with my_score 0
 * before closing, so skipping and pressing back both notify listeners the same way.
 */
package qsbk.app.werewolf.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.FontUtils;

public class QuestionGuideActivity extends QuestionBaseActivity
{
    private int mScore;

    private Button mSkipButton;
    private Button mStartButton;
    private TextView mQuestionTip;

    /**
     * The transition animation is disabled only when the caller is an Activity, since other
     * contexts cannot override it.
     */
    public static void launch(Context context, int score)
    {
        Intent intent = new Intent(context, QuestionGuideActivity.class);
        intent.putExtra("score", score);
        context.startActivity(intent);

        if(context instanceof Activity)
            ((Activity)context).overridePendingTransition(0,0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_question_guide;
    }

    @Override
    protected void initView()
    {
        mSkipButton = (Button) findViewById(R.id.question_selection_1);
        mStartButton = (Button) findViewById(R.id.question_selection_2);
        mQuestionTip = (TextView) findViewById(R.id.question_tip);

        mSkipButton.setTypeface(FontUtils.getMFTongXinFont());
        mStartButton.setTypeface(FontUtils.getMFTongXinFont());

        mSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skip reports 0 here; the broadcast comes from onBackPressed.
                reportScoreToServer(0);
                onBackPressed();
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toAnswerQuestion();
            }
        });
    }

    private void toAnswerQuestion()
    {
        Intent intent = new Intent(this, QuestionAnswerActivity.class);
        intent.putExtra("score", mScore);
        startActivity(intent);
        // Finishing here means back on the answer screen does not return to this guide.
        finish();
    }

    @Override
    protected void initData()
    {
        // Defaults to 60 when no "score" extra was passed.
        mScore = getIntent().getIntExtra("score", 60);
        mQuestionTip.setText(WerewolfUtils.formatAppName(R.string.question_tip));
    }

    @Override
    public void onBackPressed()
    {
        // Sent before super.onBackPressed so listeners learn of the zero result as this screen
        // closes.
        Intent intent = new Intent("after_answer_question");
        intent.putExtra("score", mScore);
        intent.putExtra("my_score", 0);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected boolean isNeedHideStatusBar()
    {
        return true;
    }
}
