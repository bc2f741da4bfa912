/*
 * Runs a three-question quiz with integer answers inside a dialog. The static questions and
 * answered lists hold the one shared quiz state: resetQuiz fills them, checkAnswer advances or
 * restarts them, and showQuestion renders the current prompt. showQuizDialog builds the card and
 * wires both the keyboard Done action and the Check button to submitAnswer. finishOnce reports the
 * outcome to onDone at most once per BooleanRef. resetQuiz must run before showQuestion so the
 * current index points at a real question.
 */
package app.tortatec.focus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import app.focus.Challenge;
import app.focus.Challenges;
import runtime.Checks;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.text.StringsKt;

public abstract class SolveQuiz {
    /**
     * Holds the accepted answers in order; its size is the index of the current question in
     * questions.
     */
    public static final ArrayList<Integer> answered;
    /**
     * Starts as the shared empty list, which checkAnswer and currentPrompt treat as "no quiz in
     * progress".
     */
    public static List<Challenge> questions;

    static {
        List<Challenge> empty = CollectionsKt.emptyList();
        questions = empty;
        answered = new ArrayList<>();
    }

    // Picks a fresh set of three questions and returns their prompts.
    public static ArrayList resetQuiz() {
        // The first question is always Challenges.SAMPLE and the other two come from the shared
        // random source; replacing the list discards any earlier progress.
        questions = CollectionsKt.listOf(new Challenge[]{
                Challenges.SAMPLE, Challenges.makeChallenge(Random.Default), Challenges.makeChallenge(Random.Default)});
        answered.clear();
        Iterable list = questions;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((Challenge) iterator.next()).text);
        }
        // showQuizDialog calls this only for its side effect and ignores the returned list.
        return arrayList;
    }

    public static final void submitAnswer(EditText editText, Activity activity, TextView textView, Dialog dialog, TextView textView2, TextView textView3, Ref.BooleanRef dialogState, Function1 valueFunction) {
        // Empty or non-numeric input returns without touching quiz state, so the user can edit and
        // try again.
        Integer num = StringsKt.toIntOrNull(StringsKt.trim(editText.getText().toString()).toString());
        if (num == null) {
            return;
        }
        // checkAnswer has already changed the shared state, so showQuestion below shows question 1
        // of a fresh set after "wrong", or the next question after "right".
        String checkAnswer = checkAnswer(activity, num);
        switch (checkAnswer) {
            case "wrong":
                textView.setText("Not quite. New questions, from the start.");
                showQuestion(textView2, textView3, editText);
                return;
            case "right":
                textView.setText("Right. Next one.");
                showQuestion(textView2, textView3, editText);
                return;
            case "solved":
                // finishOnce runs before dismiss, so st.element is already true when the dialog
                // closes.
                finishOnce(dialogState, valueFunction, true);
                dialog.dismiss();
                return;
            default:
                // "nothing" means all three answers were right but the store step returned false,
                // so the outcome is reported as not solved.
                finishOnce(dialogState, valueFunction, false);
                dialog.dismiss();
                return;
        }
    }

    public static final void addButton(LinearLayout linearLayout, Activity activity, SpanConfig spanConfig, float density, String label, boolean primary, Function0 action) {
        TextView textView = new TextView(activity);
        textView.setText(label);
        textView.setTextSize(14.0f);
        textView.setTextColor(primary ? spanConfig.accentColor : spanConfig.textColor);
        textView.getPaint().setFakeBoldText(primary);
        // 17 is Gravity.CENTER.
        textView.setGravity(Gravity.CENTER);
        // Sizes are dp times density; at density 2.0 this gives 28 px side padding, a 128 px
        // minimum width and a 96 px height.
        int iDp = (int) (14.0f * density);
        textView.setPadding(iDp, 0, iDp, 0);
        textView.setMinWidth((int) (64.0f * density));
        textView.setOnClickListener(new ClickAction(action, 2));
        // -2 is WRAP_CONTENT for the width; the height is fixed at 48 dp.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-2, (int) (48.0f * density)));
    }

    // Returns "wrong", "right", "solved" or "nothing".
    public static String checkAnswer(Context c, int answer) {
        Checks.requireArg(c, "c");
        // Without an active set, such as after a finished quiz, a new set is made and the answer
        // is checked against its first question.
        if (questions.isEmpty()) {
            resetQuiz();
        }
        // The index stays below questions.size(), because the lists are emptied as soon as the
        // last answer is accepted.
        Challenge challenge = questions.get(answered.size());
        Integer boxed = answer;
        // Any value outside the question's accepted answers restarts the whole quiz with new
        // questions, so progress is never kept after a miss.
        if (!challenge.answers.contains(boxed)) {
            resetQuiz();
            return "wrong";
        }
        // Example: after two correct answers the size is 2; a third correct answer makes it 3,
        // which equals questions.size() and falls through to the store step.
        answered.add(Integer.valueOf(answer));
        if (answered.size() < questions.size()) {
            return "right";
        }
        // The store step decides the final result; both lists are reset either way, so the next
        // call starts a new set.
        boolean solved = (Boolean) CrashLogger.instance.runSynced(c, new app.tortatec.focus.KeyNormalizer(16));
        questions = CollectionsKt.emptyList();
        answered.clear();
        return solved ? "solved" : "nothing";
    }

    // Reports the result only once per dialog.
    public static final void finishOnce(Ref.BooleanRef st, Function1 cb, boolean solved) {
        // A second call with the same BooleanRef does nothing, so whichever path reports first
        // decides the outcome.
        if (st.element) {
            return;
        }
        st.element = true;
        // On failure the shared state is cleared here; on success checkAnswer has already cleared
        // it.
        if (!solved) {
            questions = CollectionsKt.emptyList();
            answered.clear();
        }
        cb.invoke(solved);
    }

    public static final void showQuestion(TextView eyebrow, TextView status, EditText input) {
        // The count is one-based and the total is fixed at 3, matching the three questions
        // resetQuiz creates.
        eyebrow.setText("Question " + (answered.size() + 1) + " of 3");
        status.setText(currentPrompt());
        input.setText("");
        // Screen-reader users hear the question number and prompt after every change.
        status.announceForAccessibility("question " + (answered.size() + 1) + ": " + ((Object) status.getText()));
    }

    public static String currentPrompt() {
        Challenge challenge;
        Challenge challenge2 = null;
        int size = answered.size();
        // Returns null instead of throwing when no quiz is active or every question has been
        // answered.
        if (size >= 0 && size < questions.size()) {
            challenge2 = questions.get(size);
        }
        challenge = challenge2;
        if (challenge != null) {
            return challenge.text;
        }
        return null;
    }

    public static void showQuizDialog(Activity activity, SpanConfig spanLabel, Function1 onDone) {
        Checks.requireArg(activity, "a");
        // density converts the dp values below into pixels.
        float f = activity.getResources().getDisplayMetrics().density;
        // Reset happens before any view reads the state, so showQuestion at the end renders
        // question 1.
        resetQuiz();
        final Dialog dialog = new Dialog(activity);
        // One BooleanRef is shared by the editor, the Check button and the dismiss listener.
        Ref.BooleanRef st = new Ref.BooleanRef();
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);

        card.setPadding((int) (24.0f * f), (int) (22.0f * f), (int) (24.0f * f), (int) (f * 10.0f));

        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(spanLabel.surfaceColor);
        cardBg.setCornerRadius((int) (12.0f * f));
        card.setBackground(cardBg);

        boolean centered = spanLabel.centered;
        int gravity = (centered ? Gravity.START : Gravity.CENTER_HORIZONTAL);

        TextView headline = new TextView(activity);
        headline.setText("Solve it now");
        headline.setTextSize(18.0f);
        headline.setTextColor(spanLabel.textColor);
        headline.getPaint().setFakeBoldText(true);
        headline.setGravity(gravity);
        card.addView(headline);

        TextView eyebrow = new TextView(activity);
        eyebrow.setTextSize(13.0f);
        eyebrow.setTextColor(spanLabel.mutedColor);
        eyebrow.setGravity(gravity);

        eyebrow.setPadding(0, (int) (f * 4.0f), 0, (int) (f * 14.0f));

        card.addView(eyebrow);

        TextView status = new TextView(activity);
        status.setTextSize(30.0f);
        status.setTextColor(spanLabel.textColor);
        status.getPaint().setFakeBoldText(true);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, 0, 0, (int) (f * 10.0f));
        card.addView(status);

        EditText input = new EditText(activity);
        // 2 is the number input class; IME option 6 is IME_ACTION_DONE, whose action reaches
        // EditorSubmitListener.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setSingleLine(true);
        input.setTextSize(22.0f);
        input.setTextColor(spanLabel.textColor);
        input.setGravity(Gravity.CENTER);
        input.setHint("answer");
        input.setHintTextColor(spanLabel.mutedColor);
        input.setContentDescription("your answer");

        GradientDrawable inputBg = new GradientDrawable();
        // A transparent fill with a border, so only the outline shows.
        inputBg.setColor(0);
        inputBg.setStroke((int) (f * 1.0f), spanLabel.borderColor);
        inputBg.setCornerRadius((int) (8.0f * f));
        input.setBackground(inputBg);
        input.setPadding((int) (12.0f * f), (int) (f * 10.0f), (int) (12.0f * f), (int) (f * 10.0f));
        card.addView(input, new LinearLayout.LayoutParams(-1, -2));

        TextView fate = new TextView(activity);
        fate.setTextSize(13.0f);
        fate.setTextColor(spanLabel.mutedColor);
        fate.setGravity(gravity);

        fate.setPadding(0, (int) (10.0f * f), 0, 0);
        fate.setText("Three in a row, no hints. A wrong answer starts over.");
        card.addView(fate);
        input.setOnEditorActionListener(new EditorSubmitListener(input, activity, fate, dialog, eyebrow, status, st, onDone));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        buttons.setPadding(0, (int) (10.0f * f), 0, 0);

        // Cancel gets only a DialogAction on the dialog and never calls finishOnce itself.
        addButton(buttons, activity, spanLabel, f, "Cancel", false, new DialogAction(0, dialog));
        addButton(buttons, activity, spanLabel, f, "Check", true, new SubmitAction(input, activity, fate, dialog, eyebrow, status, st, onDone));
        card.addView(buttons);
        dialog.setContentView(card);
        dialog.setOnDismissListener(new DismissListener(st, onDone));
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            // Fixed 312 dp width with wrap-content height.
            window2.setLayout((int) (312.0f * f), -2);
        }
        Window window3 = dialog.getWindow();
        if (window3 != null) {
            // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens together with the
            // dialog.
            window3.setSoftInputMode(5);
        }
        showQuestion(eyebrow, status, input);
        dialog.show();
        // Focus is requested after show, so the keyboard types into the answer field.
        input.requestFocus();
        input.setImportantForAccessibility(1);
    }
}
