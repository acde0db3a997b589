/*
 * Base class for Robolectric tests that drive ActivityInputParams through its menu, form, dialogs
 * and drawer. Loaders finish on background threads while the main looper stays paused, so every
 * wait alternates idling the looper, which delivers results, with short real sleeps. Helpers build
 * on each other: start waits for the first drawer, calculateLoan fills the form and calls
 * calculate, save answers the name dialog, and drawerMenu opens the long-press menu. page finds
 * the shown fragment of a given type inside PageFragment.
 */
package com.pritelor.creditcalc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives ActivityInputParams as a user would: the main looper is run while the loaders work on
 * their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<ActivityInputParams> controller;
    ActivityInputParams activity;

    static void idle() {
        // Runs every main-looper task due within the next 20 ms, including the loader deliveries
        // posted by background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds of idle plus a 10 ms sleep, so a condition gets roughly ten seconds or
        // more before the timeout.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    ActivityInputParams start() {
        controller = Robolectric.buildActivity(ActivityInputParams.class).setup();
        activity = controller.get();
        // The drawer adapter appears only after both list loaders deliver, which marks the
        // activity as ready.
        waitUntil(() -> activity.drawerList.getAdapter() != null);
        return activity;
    }

    /** Midnight of today moved by the given number of months. */
    static long monthsFromToday(int months) {
        Calendar c = NullCalendar.getInstance();
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    void fillForm(String sum, String term, String percent, int typePosition) {
        Params params = activity.params;
        params.edSumm.setText(sum);
        params.edTerm.setText(term);
        params.edPercent.setText(percent);
        params.spTypeOfPayment.setSelection(typePosition);
    }

    /** Presses Calculate and waits for the schedule of the new calculation. */
    Calc calculate() {
        return recalculated(() -> shadowOf(activity).clickMenuItem(R.id.action_calculate));
    }

    /** Runs the action and waits until page 1 shows a new calculation. */
    Calc recalculated(Runnable action) {
        // Each delivery yields a new Calc object, so the check compares identity with the one held
        // before the action.
        final Calc old = activity.calc;
        action.run();
        // Waits for page 1 to be bound to this calculation with its adapter set, not just for the
        // field, since setAdapter runs after the field is set.
        waitUntil(() -> activity.calc != old && activity.calc != null && page(FragmentView1.class) != null
                && page(FragmentView1.class).calc == activity.calc && page(FragmentView1.class).getListView().getAdapter() != null);
        return activity.calc;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T page(Class<T> type) {
        // Returns null while the form is shown, before the first calculation or after the pages
        // are popped.
        if (activity.pageFragment == null || !activity.pageFragment.isAdded()) return null;
        for (Fragment f : activity.pageFragment.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return (T) f;
        return null;
    }

    ListAdapter schedule() {
        return page(FragmentView1.class).getListView().getAdapter();
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the name dialog that is showing. */
    static void answerName(String name) {
        AlertDialog d = latest();
        ((EditText) shadowOf(d).getView()).setText(name);
        ok(d);
    }

    void save(String name) {
        drawerAfter(() -> {
            shadowOf(activity).clickMenuItem(R.id.action_save);
            idle();
            answerName(name);
        });
    }

    /** Runs the action and waits until the drawer is filled anew. */
    ListAdapter drawerAfter(Runnable action) {
        // Each complete delivery installs a new adapter object, so a change of identity signals
        // the reload.
        ListAdapter old = activity.drawerList.getAdapter();
        action.run();
        waitUntil(() -> activity.drawerList.getAdapter() != old);
        return activity.drawerList.getAdapter();
    }

    Calc calculateLoan(String sum, String term) {
        fillForm(sum, term, "12", 0);
        // Issued four months ago with the first payment three months ago, so part of the schedule
        // lies in the past.
        activity.params.calendarDateOfIssue.setTimeInMillis(monthsFromToday(-4));
        activity.params.calendarDateOfTheFirstPayment.setTimeInMillis(monthsFromToday(-3));
        return calculate();
    }

    View drawerRow(int position) {
        ListView list = activity.drawerList;
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses a drawer row and chooses change, rename or delete. */
    AlertDialog drawerMenu(int position, int item) {
        ListView list = activity.drawerList;
        // The position also serves as the row id passed to the listener.
        list.getOnItemLongClickListener().onItemLongClick(list, drawerRow(position), position, position);
        idle();
        // Item 0 changes the parameters, 1 renames and 2 deletes, in the order built in
        // ActivityInputParams.
        shadowOf(latest()).clickOnItem(item);
        idle();
        return latest();
    }
}
