/*
 * Hosts the loan form, swaps in a PageFragment with the calculated schedule, and keeps a drawer of
 * saved loans. The form and the dialogs call back into this activity. A callback that changes a
 * loan's payments, corrections or parameters writes to DB and then reruns LOADER_CALC, whose
 * result showCalc hands to the pages. Loader inputs (lp, dopPayLists and the delete range) travel
 * through fields rather than Bundle args, so they must be set before runLoader is called. The
 * drawer's adapter is built only once both list loaders have delivered. The chosen language and
 * the last opened loan's table name live in shared preferences and are read back at start.
 */
package com.pritelor.creditcalc;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Main screen: the loan form, the pages of the calculated loan and the drawer of saved loans. It
 * receives what the form and the dialogs hand back and runs the loaders that recalculate.
 */
public class ActivityInputParams extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Object>,
		Params.OnSelectParamsListener,
		DialogDopPay.DialogDopPayListener,
		DialogDopPayMulti.DialogDopPayMultiListener,
		DialogDeleteDopPayment.DialogDeleteDopPaymentListener,
		DialogCorrection.DialogCorrectionListener,
		DialogChangeLoanParametr.DialogChangeLoanListener,
		DialogContextMenuItem.DialogContextMenuItemListener,
		DialogSetting.TableParamsDialogListener,
		DialogChangeLanguage.DialogChangeLanguageListener {

	/**
	 * The calculation's loader; FragmentView4 restarts it too.
	 */
	static final int LOADER_CALC = 0;
	/**
	 * Each id picks its loader in onCreateLoader and its handling in onLoadFinished.
	 */
	static final int LOADER_DOP_PAY_MULTI = 1;
	static final int LOADER_DELETE_DOP_PAYMENT = 2;
	static final int LOADER_LP_LIST = 3;
	static final int LOADER_CALC_LIST = 4;
	/**
	 * Group of the schedule's context menu; FragmentView4 uses 3.
	 */
	static final int CONTEXT_ID_1 = 1;
	/**
	 * Preference key holding the table name of the loan to reopen at start.
	 */
	static final String LAST_LOAN = "last_loan";
	static final String LANGUAGE = "language";

	/**
	 * Opened in onCreate and shared with every loader and dialog built here.
	 */
	DB db;
	SharPref sharPref;
	/**
	 * Loan currently shown; null until one is calculated or opened, and again after it is deleted.
	 */
	LoanParametr lp;
	/**
	 * Result of the latest LOADER_CALC delivery; the context menu reads rows and dates from it.
	 */
	Calc calc;
	Params params;
	PageFragment pageFragment;
	DrawerLayout drawerLayout;
	ListView drawerList;
	/**
	 * Both lists are nulled by refreshDrawer and filled by their loaders; the drawer adapter needs
	 * both.
	 */
	ArrayList<LoanParametr> lpList;
	ArrayList<Calc> calcList;
	/**
	 * Set just before runLoader, because onCreateLoader reads these fields instead of a Bundle.
	 */
	ArrayList<DopPayList> dopPayLists;
	Long deleteStart, deleteEnd;
	ArrayList<String> deleteColumns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything shown is rebuilt from the database, so the fragments of an earlier instance
		// are not restored.
		super.onCreate(null);
		sharPref = new SharPref(this);
		applyLanguage(sharPref.getSharedPreferences().getString(LANGUAGE, null));
		setTitle(R.string.app_name);
		setContentView(R.layout.activity_input_params);
		db = new DB(this);
		db.open();
		// Runs before any loader is started, so loaders read the database after this call.
		db.deleteExtraPaymentWithoutSave();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer row's position is used as the loan's index for the database lookup,
				// and the loan is remembered for the next start.
				keepLastLoan(db.getLpFromDB(position));
				drawerLayout.closeDrawer(drawerList);
			}
		});
		drawerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item order matters: DialogContextMenuItemClick treats 0 as change, 1 as
				// rename and 2 as delete.
				CharSequence[] items = {getString(R.string.изменить_параметры),
						getString(R.string.переименовать), getString(R.string.удалить)};
				DialogContextMenuItem.newInstance(items, position).show(getFragmentManager(), "context");
				return true;
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);

		params = new Params();
		// The form always starts as the base content. PageFragment is later stacked above it so
		// that Back returns to the form.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, params).commit();
		// The preference defaults to true, so notifications run unless the setting turns them off.
		if (sharPref.getSharedPreferences().getBoolean(DialogSetting.TURN_NOTIFICATION, true))
			startService(new Intent(this, ServiceNotifications.class));
	}

	/**
	 * Loaders deliver only once the activity has started, so the first ones run here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		refreshDrawer();
		// The empty default together with the length check skips the lookup when no loan was
		// remembered.
		String last = sharPref.getSharedPreferences().getString(LAST_LOAN, "");
		if (sharPref.getSharedPreferences().getBoolean("chLoadLastLoan", true) && last.length() > 0) {
			LoanParametr saved = db.getLpFromDBForName(last);
			// The lookup's result is used only if it carries the remembered table name, so a name
			// with no stored loan opens nothing.
			if (last.equals(saved.getNameTable()))
				OnSelectParams(saved);
		}
	}

	void applyLanguage(String lang) {
		// With no language stored, the system locale stays in place.
		if (lang == null)
			return;
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		config.locale = locale;
		// Must run before setContentView so that the layout's strings come from the chosen locale.
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_input_params, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (drawerLayout.isDrawerOpen(drawerList))
				drawerLayout.closeDrawer(drawerList);
			else
				drawerLayout.openDrawer(drawerList);
			return true;
		case R.id.action_calculate:
			// Validation and the hand-off happen in Params; on success it calls OnSelectParams.
			params.setAccept();
			return true;
		case R.id.action_save:
			// Nothing is saved until a loan has been calculated.
			if (lp != null)
				askName(lp);
			return true;
		case R.id.action_settings:
			new DialogSetting().show(getFragmentManager(), "setting");
			return true;
		case R.id.action_language:
			new DialogChangeLanguage().show(getFragmentManager(), "language");
			return true;
		case R.id.action_export:
			// Writes to the root of external storage; import reads the file of the same name from
			// there.
			db.exportDB(Environment.getExternalStorageDirectory().getPath());
			return true;
		case R.id.action_import:
			db.importDB(new File(Environment.getExternalStorageDirectory(), DB.DB_NAME).getPath());
			// The imported data may replace any loan, so the drawer is reloaded and the current
			// loan is recalculated.
			refreshDrawer();
			if (lp != null)
				restartCalc();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for the loan's name and stores it: a loan already saved under its table name only
	 * takes the new name.
	 */
	void askName(final LoanParametr loan) {
		final EditText ed = new EditText(this);
		ed.setText(loan.getNameCredit());
		new AlertDialog.Builder(this)
				.setTitle(R.string.название_кредита)
				.setView(ed)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loan.setNameCredit(ed.getText().toString());
						// A stored record is found under the same table name: the loan is renamed
						// in place; otherwise it is added as a new saved loan.
						if (loan.getNameTable().equals(db.getLpFromDBForName(loan.getNameTable()).getNameTable()))
							db.updateNameCreditPref(loan);
						else
							db.addRecPref(loan);
						// Compares object identity, so only the loan held in lp updates the
						// remembered name.
						if (loan == lp)
							sharPref.getEditor().putString(LAST_LOAN, lp.getNameTable()).commit();
						refreshDrawer();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Stores the table name so that onPostCreate reopens this loan on the next start.
	 */
	void keepLastLoan(LoanParametr loan) {
		sharPref.getEditor().putString(LAST_LOAN, loan.getNameTable()).commit();
		OnSelectParams(loan);
	}

	boolean isCurrent(LoanParametr loan) {
		// Matches by table name, because loans from the drawer are fresh objects read from the
		// database.
		return lp != null && lp.getNameTable().equals(loan.getNameTable());
	}

	void refreshDrawer() {
		// Both lists are cleared so that onLoadFinished does not rebuild the drawer from one new
		// list and one stale list.
		lpList = null;
		calcList = null;
		runLoader(LOADER_LP_LIST);
		runLoader(LOADER_CALC_LIST);
	}

	void restartCalc() {
		runLoader(LOADER_CALC);
	}

	/**
	 * A loader still running is dropped, so that the new one is installed and delivers.
	 */
	void runLoader(int id) {
		// Once the old loader is gone, initLoader must call onCreateLoader, which reads the
		// current field values. forceLoad then starts the background work.
		getLoaderManager().destroyLoader(id);
		getLoaderManager().initLoader(id, null, this).forceLoad();
	}

	@Override
	public void OnSelectParams(LoanParametr lp) {
		// Every path that opens or changes the shown loan goes through here and ends in a
		// recalculation.
		this.lp = lp;
		restartCalc();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Raw casts let loaders with different result types share the Object callbacks.
		switch (id) {
		case LOADER_DOP_PAY_MULTI:
			return (Loader) new AsyncTaskLoaderDopPayMulti(this, db, lp, dopPayLists);
		case LOADER_DELETE_DOP_PAYMENT:
			return (Loader) new AsyncTaskLoaderDeleteDopPayment(this, deleteStart, deleteEnd, deleteColumns, lp, db);
		case LOADER_LP_LIST:
			return (Loader) new AsyncTaskLoaderGetLpList(this, db);
		case LOADER_CALC_LIST:
			return (Loader) new AnyncTaskLoaderGetCalcList(this, db);
		default:
			// LOADER_CALC (0) and any id not listed above build the calculation for lp.
			return (Loader) new AsyncTaskLoaderCalc(this, lp, db);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
		case LOADER_CALC:
			showCalc((Calc) data);
			break;
		case LOADER_DOP_PAY_MULTI:
		// These loaders only change stored payments, so their delivery is followed by a
		// recalculation.
		case LOADER_DELETE_DOP_PAYMENT:
			restartCalc();
			break;
		case LOADER_LP_LIST:
			lpList = (ArrayList<LoanParametr>) data;
			break;
		case LOADER_CALC_LIST:
			calcList = (ArrayList<Calc>) data;
			break;
		}
		// Runs after every delivery, so once both lists exist each later result, including a
		// calculation, installs a new adapter.
		if (lpList != null && calcList != null)
			drawerList.setAdapter(new AdapterImageCursor(this, lpList, calcList));
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	/**
	 * Shows the pages over the form, which Back brings again.
	 */
	void showCalc(Calc calc) {
		this.calc = calc;
		FragmentManager fm = getSupportFragmentManager();
		// A new fragment is needed on the first result and after Back or a delete has popped the
		// previous one.
		if (pageFragment == null || !pageFragment.isAdded()) {
			pageFragment = new PageFragment();
			fm.beginTransaction().replace(R.id.content_frame, pageFragment).addToBackStack(null).commit();
			// Commits now so that pageFragment is attached before setAdapter is called.
			fm.executePendingTransactions();
		}
		pageFragment.setAdapter(calc, db);
	}

	/**
	 * The schedule's rows, but the opening and the totals rows, get the menu of extra payments
	 * and corrections.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the schedule's list view gets this menu.
		if (v.getId() == android.R.id.list) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			// Row 0 is the opening row and the last row holds the totals. For a 12-month loan the
			// list has 14 rows, so positions 1 to 12 get the menu.
			if (position != 0 && position != calc.getPayment_list().size() - 1) {
				menu.add(CONTEXT_ID_1, 1, 0, R.string.дополнительный_платеж);
				menu.add(CONTEXT_ID_1, 2, 0, R.string.пакет_платежей);
				menu.add(CONTEXT_ID_1, 3, 0, R.string.удалить_внесенные_платежи);
				menu.add(CONTEXT_ID_1, 4, 0, R.string.перенести_дату);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Other groups, such as group 3 from FragmentView4, are left to their own handlers.
		if (item.getGroupId() != CONTEXT_ID_1)
			return super.onContextItemSelected(item);
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		Long date = calc.getPayment_list().get(position).getDate_payment();
		switch (item.getItemId()) {
		case 1:
			DialogDopPay.newInstance(position, calc, 0).show(getFragmentManager(), "dop_pay");
			break;
		case 2:
			DialogDopPayMulti.newInstance(position, calc, db).show(getFragmentManager(), "dop_pay_multi");
			break;
		case 3:
			// Size minus 2 is the last payment row, just above the totals, so the delete range
			// runs from the chosen row's date to the final payment date.
			Long last = calc.getPayment_list().get(calc.getPayment_list().size() - 2).getDate_payment();
			DialogDeleteDopPayment.newInstance(date, last).show(getFragmentManager(), "delete_dop_payment");
			break;
		case 4:
			DialogCorrection.newInstance(date).show(getFragmentManager(), "correction");
			break;
		}
		return true;
	}

	@Override
	public void DialogDopPayClick(DialogFragment dialog, Long date, Double DOP_UMSUM, Double DOP_UMTERM, Double DOP_IZMPERCENT, Double DOP_COM, Double DOP_STRAHOVKA, Integer DOP_BAKS, Integer DOP_TODEBT, Double DOP_IZM_PAYMENT) {
		// Extra payments are keyed by loan table and date: an existing row on that date is
		// updated, otherwise a new one is added.
		Cursor c = db.getAllDataForCulomn(DB.DB_TABLE_DOP_PAYMENT, DB.COLUMN_TABLE_NAME + "=? AND " + DB.COLUMN_DATE + "=?",
				new String[]{lp.getNameTable(), String.valueOf(date)}, DB.COLUMN_DATE);
		if (c.getCount() > 0)
			db.updateRecDop(date, lp.getNameTable(), DOP_UMSUM, DOP_UMTERM, DOP_IZMPERCENT, DOP_COM, DOP_STRAHOVKA, DOP_BAKS, DOP_TODEBT, DOP_IZM_PAYMENT);
		else
			db.addRecDop(date, lp.getNameTable(), DOP_UMSUM, DOP_UMTERM, DOP_IZMPERCENT, DOP_COM, DOP_STRAHOVKA, DOP_BAKS, DOP_TODEBT, DOP_IZM_PAYMENT);
		// The cursor is closed before the recalculation reads the same table.
		c.close();
		restartCalc();
	}

	@Override
	public void DialogDopPayMultiClick(DialogFragment dialog, ArrayList<DopPayList> dopPayList) {
		// Kept for LOADER_DOP_PAY_MULTI, which writes the batch and then triggers a recalculation.
		dopPayLists = dopPayList;
		runLoader(LOADER_DOP_PAY_MULTI);
	}

	@Override
	public void DialogDeleteDopPaymentClick(DialogFragment dialog, Long startDate, Long endDate, ArrayList<String> платежи_на_удаление) {
		deleteStart = startDate;
		deleteEnd = endDate;
		deleteColumns = платежи_на_удаление;
		runLoader(LOADER_DELETE_DOP_PAYMENT);
	}

	@Override
	public void DialogCorrectionClick(DialogFragment dialog, Long startDate, Long endDate) {
		// addRecCorrection returns false when the date is already taken; the user is told and the
		// schedule stays as it is.
		if (db.addRecCorrection(lp.getNameTable(), startDate, endDate))
			restartCalc();
		else
			Toast.makeText(this, R.string.дата_уже_занята, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void DialogChangeLoanClick(DialogFragment dialog, LoanParametr loan) {
		// An edit to another saved loan changes only the drawer, not the shown schedule.
		if (isCurrent(loan))
			OnSelectParams(loan);
		refreshDrawer();
	}

	@Override
	public void DialogContextMenuItemClick(DialogFragment dialog, Integer position, Integer contextID) {
		// contextID is the long-pressed drawer row and position is the chosen item.
		LoanParametr loan = db.getLpFromDB(contextID);
		switch (position) {
		case 0:
			DialogChangeLoanParametr.newInstance(contextID).show(getFragmentManager(), "change_loan");
			break;
		case 1:
			askName(loan);
			break;
		case 2:
			// The loan row, its extra payments and its corrections all share the table name, so
			// all three are removed.
			db.delOneRec(DB.DB_TABLE_LOAN_PARAMETR, DB.COLUMN_TABLE_NAME, loan.getNameTable());
			db.delOneRec(DB.DB_TABLE_DOP_PAYMENT, DB.COLUMN_TABLE_NAME, loan.getNameTable());
			db.delOneRec(DB.DB_TABLE_CORRECTION, DB.COLUMN_TABLE_NAME, loan.getNameTable());
			if (isCurrent(loan)) {
				lp = null;
				calc = null;
				// The deleted loan's pages are popped, leaving the form, and the cleared lp blocks
				// Save until a new calculation.
				getSupportFragmentManager().popBackStack();
			}
			refreshDrawer();
			break;
		}
	}

	@Override
	public void TableParamsDialogClick(DialogFragment dialog, boolean turnNotification) {
		Intent service = new Intent(this, ServiceNotifications.class);
		if (turnNotification)
			startService(service);
		else
			stopService(service);
		// Rebinds the shown pages to the same calculation so that they pick up the new settings.
		if (calc != null && pageFragment.isAdded())
			pageFragment.setAdapter(calc, db);
	}

	@Override
	public void DialogChangeLanguageClick(DialogFragment dialog, String lang) {
		sharPref.getEditor().putString(LANGUAGE, lang).commit();
		applyLanguage(lang);
		// recreate runs onCreate again, where applyLanguage reads the stored value.
		recreate();
	}
}
