/*
 * Builds each question row of the selection screen from the hosting HwSelectActivity's readOnly
 * flag and the question's selections. Option views are rebuilt on every getView, so recycled rows
 * never keep old options or listeners. A tap goes through pick, which edits the question's answer
 * list in place, posts a RefreshEvent carrying the question and redraws the list.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.HwSelectActivity;
import com.zalbevia.student.bus.event.RefreshEvent;
import com.zalbevia.student.manager.EventBus;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;

import java.util.List;

/**
 * A row per question of the selection screen, with its options. Picking fills
 * answer.selectionIdList; read-only rows mark the right and wrong options and offer the analysis.
 */
public class QuestionAdapter extends ArrayAdapter<Question> {
    public static final int COLOR_PICKED = 0xff2d8cf0;
    public static final int COLOR_RIGHT = 0xff70deb2;
    public static final int COLOR_WRONG = 0xffff6b6b;
    private static final int COLOR_OPTION = 0xffffffff;

    private final HwSelectActivity activity;
    private final int resource;

    public QuestionAdapter(Context context, int resource, List<Question> questions) {
        super(context, resource, questions);
        // The context must be an HwSelectActivity; any other context fails this cast.
        this.activity = (HwSelectActivity) context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when there is none.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Question q = getItem(position);
        ((TextView) view.findViewById(R.id.selectquestion_text)).setText(q.text);
        LinearLayout options = (LinearLayout) view.findViewById(R.id.selectquestion_options);
        options.removeAllViews();
        if (q.questionSelections != null && q.questionSelections.selections != null) {
            int answerCount = 0;
            for (QuestionSelection s : q.questionSelections.selections) {
                answerCount += s.isAnswer ? 1 : 0;
            }
            // Two or more right options make the question multiple choice, e.g. right answers B
            // and D let both be picked; one right option, or none, means single choice.
            final boolean multiple = answerCount > 1;
            for (final QuestionSelection s : q.questionSelections.selections) {
                TextView option = new TextView(getContext());
                option.setText(s.sequence + ". " + s.text);
                option.setPadding(24, 16, 24, 16);
                // A null selectionIdList counts as nothing picked here.
                boolean picked = q.answer.selectionIdList != null && q.answer.selectionIdList.contains(s.id);
                option.setSelected(picked);
                if (activity.readOnly) {
                    // In read-only rows a right option always gets the right colour, a picked
                    // wrong option the wrong colour, and the rest stay plain; e.g. with B right
                    // and C picked, B shows as right and C as wrong.
                    option.setBackgroundColor(s.isAnswer ? COLOR_RIGHT : picked ? COLOR_WRONG : COLOR_OPTION);
                } else {
                    // Editable rows only show what is picked, and they take clicks; read-only rows
                    // get no listener.
                    option.setBackgroundColor(picked ? COLOR_PICKED : COLOR_OPTION);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pick(q, s, multiple);
                        }
                    });
                }
                options.addView(option);
            }
        }
        View analysis = view.findViewById(R.id.selectquestion_analysis);
        analysis.setVisibility(activity.readOnly ? View.VISIBLE : View.GONE);
        // The listener is set on every row, but the analysis view is shown only in read-only mode.
        analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAnswer(q);
            }
        });
        return view;
    }

    /**
     * One option, or several where the question has several right ones.
     */
    private void pick(Question q, QuestionSelection s, boolean multiple) {
        List<String> ids = q.answer.selectionIdList;
        // Single choice replaces the list with the tapped id; multiple choice toggles the id,
        // adding it only when remove returns false because it was absent.
        if (!multiple) {
            ids.clear();
            ids.add(s.id);
        } else if (!ids.remove(s.id)) {
            ids.add(s.id);
        }
        // The event carries the question; notifyDataSetChanged then redraws the colours.
        EventBus.getInstance().post(new RefreshEvent(q));
        notifyDataSetChanged();
    }
}
