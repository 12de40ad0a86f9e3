package com.welbebex.android.qbook;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.welbebex.android.qbook.HKY0003.R;
import com.welbebex.android.qbook.activities.QBookActivity;
import com.welbebex.android.qbook.level.LevelProgress;
import com.welbebex.android.qbook.quiz.QuizContent;
import com.welbebex.android.qbook.quiz.QuizItem;
import com.welbebex.android.qbook.quiz.QuizLayout;
import com.welbebex.android.qbook.quiz.QuestionCountScorer;
import com.welbebex.android.qbook.quiz.QuizScorer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The application class of a quiz application
 * 
 * It holds shared state and loads the question bank and categories from JSON assets.
 */
public class QBookApplication extends Application {

	private static AppSettings settings;

	public static AppSettings getSettings() {
		return settings;
	}

	private static Activity foregroundActivity = null;

	public static Activity getForegroundActivity() {
		return foregroundActivity;
	}

  private static Bus tracker;

  public static Bus getTracker() {
    return tracker;
  }

	private static QBookActivity currentActivity = null;

	public static QBookActivity getCurrentActivity() {
		return currentActivity;
	}

	public static void setForegroundActivity(Activity activity) {
		foregroundActivity = activity;
	}

	public static void setCurrentActivity(QBookActivity activity) {
		currentActivity = activity;
	}

	// Cache objects here
	private static final Hashtable<String, Object> cache = new Hashtable<String, Object>();

	/**
	 * Hashtable throws NullPointerException on a null key or value.
	 */
	public void putCache(String key, Object object) {
		cache.put(key, object);
	}

	// Resources' objects go below here
	
	// A global preference object
	public SharedPreferences preferences;
		
	// Storage manager
	public StorageManager storageManager;

	// An inventory of categories; loaded from JSON document 
	public List<String> categories;
	
	// The question bank -- loaded from JSON document
	public QuizContent questionBank;
	
	// This quiz session; "Question output"
	public QuizLayout quizSession;

  public SimpleExoPlayer player;
  public PlayerView playerView;
	
	public LevelProgress levelProgress;

	public static QBookApplication instance;

	private static final String CURRENT_LEVEL_PREFERENCE = "currentLevel-";

	public String getPackageSuffix() {
		// e.g. com.example.qbook.basic -> basic
		String name = getPackageName();
		// A name with no dot, or only a leading dot, gives an empty string.
		int dot = name.lastIndexOf('.');
		return (dot > 0 ? name.substring(dot + 1) : "");
	}
	
	public int getMaxLevel(int currentQuizType) {
		// The highest (duration) value among the items of this quiz type in the question bank
		int max_level = 0;
		// Returns 0 when no item matches the quiz type.
		for (QuizItem item : this.questionBank.getItems()) {
			if (item.getLevel() == currentQuizType) {
				if (item.getDuration() > max_level) {
					max_level = item.getDuration();
				}
			}
		}
		return max_level;
	}

	public int getCurrentLevel(int quizType) {
		// The last saved level, 1 if none was saved yet
		return preferences.getInt(CURRENT_LEVEL_PREFERENCE + quizType, 1);
	}
	
	/**
	 * Get questions of the given quiz type at the given level
	 * @param quizType
	 * @param level
	 * @return the matching questions
	 */
	public List<QuizItem> getQuestionsForLevel(int quizType, int level) {
		final List<QuizItem> list = new ArrayList<QuizItem>();
		for (QuizItem item : this.questionBank.getItems()) {
			if (item.getLevel() == quizType && item.getDuration() == level) {
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Pick {@code count} questions out of the quiz bank in quiz type {@code quizType} at level {@code level}
	 * @param quizType
	 * @param level
	 * @param count
	 * @return the picked questions
	 */
	public List<QuizItem> pickRandomQuestions(int quizType, int level, int count) {
		final List<QuizItem> available = getQuestionsForLevel(quizType, level);
		final Set<QuizItem> selection = new HashSet<QuizItem>();
		
		Random randomizer = new Random();
		// Draws with replacement; the set drops repeats, so the loop runs until count distinct
		// items are held, or all of them when the level has fewer. The returned order follows the
		// set, not the draws.
		while (selection.size() < Math.min(count, available.size())) {
			final int index = randomizer.nextInt(available.size());
			selection.add(available.get(index));
		}
		return new ArrayList<QuizItem>(selection);
	}

	// From the current quiz type, picks a set of random questions of a specified level, and build a quiz session
	public void startQuiz(int quizType){
		final QuizScorer scorer = questionBank != null ? questionBank.getScorer() : null;
		if (questionBank != null && scorer != null) {
			final int currentLevel = getCurrentLevel(quizType);
			// The score is used as the number of questions; a level with fewer holds them all, so
			// the question count is the number picked.
			final List<QuizItem> list = pickRandomQuestions(quizType, currentLevel, scorer.computeScore());
			final QuizLayout session = new QuizLayout();
			session.setItems(list);
			session.setLevel(currentLevel);
			session.setCorrectCount(0);			
			session.setQuizType(quizType);			
			session.setWrongCount(0);
			session.setMaxLevel(getMaxLevel(quizType));
			session.setQuestionCount(list.size());
			quizSession = session;
		} else {
			// Needs a foreground activity to have been set before a quiz starts.
			Toast.makeText(getForegroundActivity(), "The quiz was not load properly", Toast.LENGTH_LONG).show();
		}
	}
	
	// Set the current level to a fixed value
	public void setCurrentLevel(int quizType, final int currentLevel) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(CURRENT_LEVEL_PREFERENCE + quizType, currentLevel);
		// commit writes synchronously, so the level is stored before this returns.
		editor.commit();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Set before settings and content load, so other code can reach the instance while this
		// method is still running.
		instance = this;
    tracker = new Bus(ThreadEnforcer.ANY);

		settings = AppSettings.getInstance(getApplicationContext());

		String key = getString(R.string.FlurryKey);

		// Setup below only runs when the key resource is not empty.
		if (key != null && !key.isEmpty()) {

			FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder();
			flurryBuilder.withLogEnabled(true);
			flurryBuilder.withCaptureUncaughtExceptions(true);
			flurryBuilder.withContinueSessionMillis(10L);
			flurryBuilder.withLogLevel(2);

			flurryBuilder.build(this, key);
		}

		// First, we'll initialize the questionBank
		try {
			// Load the question bank and the categories from their JSON assets
			// The bank's scorer is read as a QuestionCountScorer.
			Gson gson = new GsonBuilder().registerTypeAdapter(QuizScorer.class, (JsonDeserializer<QuizScorer>)
					(json, type, context) -> context.deserialize(json, QuestionCountScorer.class)).create();

			String s = AssetReader.readAsset(getApplicationContext(), "questionsbank.json");

			Log.i("Application", s);

			Type collectionType = new TypeToken<QuizContent>() {
			}.getType();
			// If parsing fails, questionBank stays null and startQuiz shows its error toast.
			questionBank = gson.fromJson(s, collectionType);

			s = AssetReader.readAsset(getApplicationContext(), "categories.json");
			Type listType = new TypeToken<List<String>>(){}.getType();
			// A failure here leaves categories null while the question bank is already loaded.
			categories = gson.fromJson(s, listType);
		} catch (Exception e) {
			// Apps without a question bank end up here
			Log.d("ContentValues", "Error loading questions. Not a quiz app?");
		}
	}
}
