/*
 * Posts a quiz score to USER_ANSWER_QUESTION as the single field "score". The callback overrides
 * only getParams, so success and failure get WerewolfHttpCallback's default handling.
 */
package qsbk.app.werewolf.ui.question;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * Base of the quiz screens: reports the quiz score (0 = skipped or given up).
 */
public abstract class QuestionBaseActivity extends BaseActivity {

    protected void reportScoreToServer(final int score) {
        HttpClient.getInstance().post(UrlConfig.USER_ANSWER_QUESTION, new WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as decimal text, e.g. a score of 0 is sent as "0".
                params.put("score", String.valueOf(score));
                return params;
            }
        }, "answer_question");
    }
}
