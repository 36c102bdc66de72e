package qsbk.app.werewolf.ui.question;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.FileUtils;
import qsbk.app.werewolf.model.Question;

/**
 * Holds the newbie quiz questions bundled in the asset questions.json and deals a random set.
 */
public class QuestionManager {
    private static QuestionManager sInstance;
    private List<Question> mQuestions;

    public static synchronized QuestionManager getInstance() {
        if (sInstance == null) {
            sInstance = new QuestionManager();
        }
        return sInstance;
    }

    /**
     * Returns up to count questions in random order, or null when none could be loaded.
     */
    public List<Question> getNeedQuestions(int count) {
        if (mQuestions == null) {
            mQuestions = qsbk.app.core.utils.AppUtils.fromJson(FileUtils.getStringFromAssetsFile("questions.json"), new TypeToken<List<Question>>() {
            });
        }
        if (mQuestions == null) {
            return null;
        }
        List<Question> questions = new ArrayList<>(mQuestions);
        Collections.shuffle(questions);
        return questions.subList(0, Math.min(count, questions.size()));
    }
}
