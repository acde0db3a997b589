/*
 * Checks the settings dialog and the payment reminder service. Settings must apply to the schedule
 * and still hold after the activity restarts. ServiceNotifications must schedule AlarmManager
 * alarms for a saved loan's coming payments, post a notification when one fires, cancel the alarms
 * of a removed loan and stop when reminders are turned off. Reminder tests save a loan straight
 * into the DB and start the service through a Robolectric ServiceController, waiting until it has
 * scheduled an alarm.
 */
package com.pritelor.creditcalc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and payment reminders.
 */
public class RemindersTest extends AppTestBase {

    @Test
    public void settingsHideAColumnAndSizeTheTextAlsoAfterARestart() {
        start();
        fillForm("100000", "12", "12", 0);
        calculate();
        FragmentView1 before = page(FragmentView1.class);
        // Opens the settings dialog from the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        AlertDialog d = latest();
        ((CheckBox) d.findViewById(R.id.ch3)).setChecked(false);
        ((SeekBar) d.findViewById(R.id.SB)).setProgress(6);
        ok(d);
        // Confirming the settings rebuilds the schedule page, so the test waits for a new fragment
        // instance.
        waitUntil(() -> page(FragmentView1.class) != null && page(FragmentView1.class) != before);
        TextView header = (TextView) page(FragmentView1.class).getView().findViewById(R.id.tvc3);
        assertEquals(android.view.View.GONE, header.getVisibility());
        assertEquals(14f, ((TextView) page(FragmentView1.class).getView().findViewById(R.id.tvc1)).getTextSize(), 0.01);

        // Destroys the activity and starts a new one; the same column and text size must still
        // apply.
        controller.pause().stop().destroy();
        start();
        fillForm("100000", "12", "12", 0);
        calculate();
        assertEquals(android.view.View.GONE, page(FragmentView1.class).getView().findViewById(R.id.tvc3).getVisibility());
        assertEquals(14f, ((TextView) page(FragmentView1.class).getView().findViewById(R.id.tvc1)).getTextSize(), 0.01);
    }

    /** A saved loan with payments on day +10 from today; ten of its twelve lie ahead. */
    static LoanParametr saveLoanWithComingPayments(DB db) {
        Calendar issue = NullCalendar.getInstance();
        // Adding 10 days before going back three months puts the payment day 10 days after today's
        // date.
        issue.add(Calendar.DATE, 10);
        issue.add(Calendar.MONTH, -3);
        LoanParametr lp = CalcTest.loan(100000, 12, 12, 2, issue);
        lp.setNameCredit("Car");
        db.addRecPref(lp);
        return lp;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static ServiceController<ServiceNotifications> startService() {
        // Creates the service and sends start id 1, then waits until at least one alarm is
        // scheduled before the tests count them.
        ServiceController<ServiceNotifications> service = Robolectric.buildService(ServiceNotifications.class).create().startCommand(0, 1);
        waitUntil(() -> !alarms().getScheduledAlarms().isEmpty());
        return service;
    }

    @Test
    public void serviceSetsAlarmsForComingPaymentsAndAnAlarmPostsTheNotification() {
        Context context = RuntimeEnvironment.getApplication();
        DB db = new DB(context);
        db.open();
        saveLoanWithComingPayments(db);
        startService();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Ten coming payments give 20 alarms with the default settings, two per payment.
        assertEquals(20, scheduled.size());

        // Firing the first alarm posts one notification titled with the loan's name that opens
        // ActivityInputParams.
        alarms().fireAlarm(scheduled.get(0));
        idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Car", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityInputParams.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aNewStartCancelsTheAlarmsOfARemovedLoan() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        LoanParametr lp = saveLoanWithComingPayments(db);
        ServiceController<ServiceNotifications> service = startService();
        assertEquals(20, alarms().getScheduledAlarms().size());
        // Removes the loan's parameter row; the next start command, with start id 2, must then
        // cancel all of its alarms.
        db.delOneRec(DB.DB_TABLE_LOAN_PARAMETR, DB.COLUMN_TABLE_NAME, lp.getNameTable());
        service.startCommand(0, 2);
        waitUntil(() -> alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootCompletedAndTheAppsStartStartTheService() {
        start();
        assertEquals(ServiceNotifications.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Context context = RuntimeEnvironment.getApplication();
        // The boot broadcast is limited to the app's own package, and it must start the service
        // again.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceNotifications.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void alarmsOnlyAheadForTheChosenDaysAndTurnedOffWithTheReminders() {
        Context context = RuntimeEnvironment.getApplication();
        DB db = new DB(context);
        db.open();
        saveLoanWithComingPayments(db);
        Calendar time = NullCalendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 10);
        time.set(Calendar.MINUTE, 30);
        // DAY_NOTIFICATION 1 and a time of 10:30 raise the count to 30, three per payment, each in
        // the future at 10:30.
        new SharPref(context).getEditor().putInt(DialogSetting.DAY_NOTIFICATION, 1)
                .putLong(DialogSetting.TIME_NOTIFICATION, time.getTimeInMillis()).commit();
        ServiceController<ServiceNotifications> service = startService();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(30, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
        }

        start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        AlertDialog d = latest();
        ((CheckBox) d.findViewById(R.id.chTurnerNotification)).setChecked(false);
        ok(d);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ServiceNotifications.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
