/*
 * Stores one evaluation per homework and question in a local SQLite table, through a single helper
 * bound to the application context. Rows are read back into Evaluation objects. They are written
 * by insert-or-replace, so a repeat save overwrites the earlier row. They are removed for a whole
 * homework at once.
 */
package com.zalbevia.student.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbevia.student.db.Evaluation;

/**
 * Evaluations in SQLite, one row per homework id and question id.
 */
public class EvaluationDao extends SQLiteOpenHelper {
    private static EvaluationDao instance;

    private EvaluationDao(Context context) {
        super(context, "evaluation.db", null, 1);
    }

    public static synchronized EvaluationDao getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the shared helper does not keep hold of whichever
            // activity first asked for it.
            instance = new EvaluationDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE evaluation (homework_id INTEGER, question_id INTEGER, machine_score REAL,"
                + " word_scores TEXT, PRIMARY KEY (homework_id, question_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Evaluation findEvaluation(int homeworkId, int questionId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT machine_score, word_scores FROM evaluation WHERE homework_id = ? AND question_id = ?",
                new String[]{String.valueOf(homeworkId), String.valueOf(questionId)})) {
            // When no row exists for the pair, the result is null rather than an empty Evaluation.
            if (!c.moveToFirst()) {
                return null;
            }
            Evaluation evaluation = new Evaluation();
            evaluation.setHomeworkId(homeworkId);
            evaluation.setQuestionId(questionId);
            // A NULL machine_score stays null instead of becoming 0.0, so callers can tell an
            // unscored question from a score of zero.
            evaluation.setMachineScore(c.isNull(0) ? null : c.getDouble(0));
            evaluation.setWordScoreList(c.getString(1));
            return evaluation;
        }
    }

    public void saveEvaluation(Evaluation evaluation) {
        ContentValues values = new ContentValues();
        values.put("homework_id", evaluation.getHomeworkId());
        values.put("question_id", evaluation.getQuestionId());
        values.put("machine_score", evaluation.getMachineScore());
        values.put("word_scores", evaluation.getWordScoreList());
        // CONFLICT_REPLACE on the (homework_id, question_id) primary key turns a second save for
        // the same pair into an overwrite rather than a failed insert.
        getWritableDatabase().insertWithOnConflict("evaluation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByHomeworkId(int homeworkId) {
        getWritableDatabase().delete("evaluation", "homework_id = ?", new String[]{String.valueOf(homeworkId)});
    }
}
