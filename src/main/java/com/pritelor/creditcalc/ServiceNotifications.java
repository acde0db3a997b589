/*
 * Schedules payment-reminder alarms for every saved loan. Each start command cancels the alarms of
 * the previous start, then runs Mytask. Mytask computes each loan's payment schedule in the
 * background and, back on the main thread, sets RTC_WAKEUP alarms for upcoming payments and the
 * days before them. The PendingIntents are kept so that clearTask can cancel them on the next
 * start or when the service is destroyed. The time of day and the number of lead days come from
 * SharPref.
 */
package com.pritelor.creditcalc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class ServiceNotifications extends Service {
    /**
     * Extra keys placed on every reminder Intent: payment date, amount, loan name and a running
     * alarm number.
     */
    public static final String INTENT_DATE = "date";
    public static final String INTENT_SUMM = "sum";
    public static final String INTENT_NAME_CREDIT = "name_credit";
    public static final String INTENT_ID = "id";
    /**
     * Preference keys read when scheduling: the number of extra lead days, and a stored timestamp
     * whose hour and minute set the alarm time.
     */
    public static final String DAY_NOTIFICATION = "day_notification";
    public static final String TIME_NOTIFICATION = "time_notification";
    AlarmManager manager;
    /**
     * Every alarm set since the last clearTask; clearTask cancels and empties it.
     */
    ArrayList<PendingIntent> pendingIntents;
    Mytask mytask;
    SharPref sharPref;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("notification", "Stop Service");
        clearTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("notification", "Start Service");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built before Mytask runs, because onPostExecute reads the reminder settings through it.
        sharPref = new SharPref(this);
        // A later start first cancels the alarms of the one before, so the size check below always
        // passes and a new Mytask runs every time.
        if (pendingIntents == null)
            pendingIntents = new ArrayList<>();
        else clearTask();
        if (pendingIntents.size() == 0) {
            // The manager is set before the task starts because onPostExecute and clearTask both
            // use it.
            manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            mytask = new Mytask(getApplicationContext());
            mytask.execute();
            Log.e("notification", "Start StartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The DB is opened when the task is built. Schedules are computed in doInBackground, off the
     * main thread, which then closes the DB, and alarms are set in onPostExecute.
     */
    class Mytask extends AsyncTask<Void, Void, ArrayList<Calc>> {

        /**
         * Opened in the constructor on the calling thread and closed at the end of doInBackground.
         */
        private DB db;

        private Context context;


        public Mytask(Context context) {
            this.context = context;
            db = new DB(this.context);
            db.open();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Calc> doInBackground(Void... args) {
            ArrayList<Calc> arrayList = new ArrayList<>();

            Cursor c = db.getAllData("prefdata");
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The cursor position doubles as the row index for getLpFromDB, and every Calc
                // shares the same open db.
                Calc calc = new Calc(db, db.getLpFromDB(c.getPosition()), context);
                calc.start();
                arrayList.add(calc);
                c.moveToNext();
            }
            c.close();
            db.close();
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Calc> result) {
            super.onPostExecute(result);
            // Cleared again right before scheduling, so only alarms from this result remain.
            clearTask();
            // n counts alarms across all loans and serves as both the id extra and the request
            // code, giving 1, 2, 3 and so on.
            int n = 0;
            for (int i = 0; i < result.size(); i++) {
                // Payments before getPosCurDate's index are not scheduled.
                int pos = result.get(i).getPosCurDate();
                for (int j = pos; j < result.get(i).getPayment_list().size(); j++) {
                    long nextdate = result.get(i).getPaymentListIndex(j).getDate_payment();
                    double platej = result.get(i).getPayment_list().get(j).getPlatej();
                    String nameCredit = result.get(i).getLp().getNameCredit();
                    Calendar sharcal = Calendar.getInstance();
                    Calendar time_calendar = Calendar.getInstance();
                    // Only the hour and minute are used. With nothing stored, the value falls back
                    // to 0, the epoch, whose hour and minute depend on the device time zone.
                    time_calendar.setTimeInMillis(sharPref.getSharedPreferences().getLong(TIME_NOTIFICATION, 0));
                    sharcal.setTimeInMillis(nextdate);
                    sharcal.set(Calendar.HOUR_OF_DAY, time_calendar.get(Calendar.HOUR_OF_DAY));
                    sharcal.set(Calendar.MINUTE, time_calendar.get(Calendar.MINUTE));
                    sharcal.set(Calendar.SECOND, 0);
                    // For example, with day_pos 2 the loop below runs u from 0 to 3: four alarms
                    // at the same clock time, on the payment day and the three days before it.
                    int day_pos = sharPref.getSharedPreferences().getInt(DAY_NOTIFICATION, 0);
                    // Schedule a reminder for the payment day and each of the preceding days
                    for (int u = 0; u <= day_pos + 1; u++) {
                        // Times already past are skipped without taking a number, but the date
                        // still steps back a day.
                        if (sharcal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                            n++;
                            Intent intent = new Intent(ServiceNotifications.this, NotificationsReceiver.class);
                            intent.setAction("com.pritelor.creditcalc.SHOW_NOTIFICATION");
                            intent.putExtra(INTENT_ID, n);
                            intent.putExtra(INTENT_DATE, nextdate);
                            intent.putExtra(INTENT_SUMM, platej);
                            intent.putExtra(INTENT_NAME_CREDIT, nameCredit);
                            // Intent.filterEquals ignores extras, so a data URI built from the
                            // whole intent makes each reminder intent distinct.
                            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(ServiceNotifications.this, n, intent, 0);
                            pendingIntents.add(pendingIntent);
                            manager.set(AlarmManager.RTC_WAKEUP, sharcal.getTimeInMillis(), pendingIntent);
                            Log.e("notification", "Send Intent" + n + " " + NullCalendar.dateFormatWithTime(sharcal.getTimeInMillis()) + " " + pos + " " + NullCalendar.dateFormat(nextdate) + " " + Globals.format(platej));
                        }
                        sharcal.add(Calendar.DAY_OF_MONTH, -1);
                    }
                }

            }

        }
    }

    /**
     * Cancels every stored alarm through AlarmManager, then empties the list. cancel(false) lets a
     * running doInBackground finish, but AsyncTask then calls onCancelled instead of
     * onPostExecute, so an earlier task cannot set alarms after a newer start.
     */
    public void clearTask() {
        Log.e("notification", "pendingIntents.size() " + String.valueOf(pendingIntents.size()));
        for (int i = 0; i < pendingIntents.size(); i++) {
            manager.cancel(pendingIntents.get(i));
            Log.e("notification", "Cancel " + pendingIntents.get(i).toString());
        }
        pendingIntents.clear();
        mytask.cancel(false);
        if (mytask.isCancelled()) {
            Log.e("notification", "mytask.cancel ");
        }
        Log.e("notification", "pendingIntents.clear() " + String.valueOf(pendingIntents.size()));
    }

}
