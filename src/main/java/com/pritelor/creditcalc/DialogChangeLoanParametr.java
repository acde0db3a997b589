/*
 * Edits the parameters of a stored loan in a dialog and saves them to the database once they pass
 * validation. onCreateDialog opens DB, inflates the form, loads the LoanParametr at the position
 * given to newInstance and fills the fields. Checkbox changes update lp at once, while the date
 * pickers update the two Calendar fields. The OK button runs setAccept, which reads and checks the
 * text fields, writes everything into lp and saves it with updateRecPref. Only after that save
 * does the dialog hand lp to the activity and dismiss. The DB opened in onCreateDialog is closed
 * in onDestroy.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogChangeLoanParametr extends DialogFragment implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Number format for the default locale, limited to two fraction digits in onCreateDialog.
	 */
	NumberFormat formatter = NumberFormat.getNumberInstance();

	/**
	 * Hosting activity, set in onAttach; receives lp after a successful OK.
	 */
	DialogChangeLoanListener mListener;

	public interface DialogChangeLoanListener {
		public void DialogChangeLoanClick(DialogFragment dialog, LoanParametr lp);
	}

	TextView tvDateOfIssue, tvDateOfTheFirstPayment, tvSumm, tvTerm,
			tvPercent;
	EditText edDateOfIssue, edDateOfTheFirstPayment, edTerm, edPercent, edSumm,
			edFirstPayment;
	Spinner spTypeOfPayment, spFirstPayment;
	CheckBox chFirstPayment, chFirstInterestOnly, chWeekend, chLastDayMonth,
			chSimpleInterest, chRaiffeisen;
	LinearLayout llFirstPayment;
	/**
	 * Day, full month name and year in the default locale, used for both date fields and their
	 * hints.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
	DB db;
	AlertDialog d;
	/**
	 * Hold the chosen issue and first-payment dates. They are only created when null, so a value
	 * already set before onCreateDialog runs is kept.
	 */
	Calendar calendarDateOfTheFirstPayment, calendarDateOfIssue;
	Cursor c;

	/**
	 * Result of the last setAccept run; each failing check clears it.
	 */
	boolean flag = true;

	/**
	 * Loan being edited. onCreateDialog replaces it with the database record when arguments are
	 * present, and the checkboxes and setAccept update it.
	 */
	LoanParametr lp = new LoanParametr();

	DatePickerDialog.OnDateSetListener onDateOfIssue, onDateOfTheFirstPayment;
	ScrollView ScrollParams;

	/**
	 * Stores the record position in the arguments; onCreateDialog reads it back to load the loan.
	 */
	public static DialogChangeLoanParametr newInstance(Integer position) {
		DialogChangeLoanParametr payFragment = new DialogChangeLoanParametr();
		Bundle b = new Bundle();
		b.putInt("position", position);
		payFragment.setArguments(b);
		return payFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box except chFirstPayment stores 1 or 0 in the matching flag of lp.
		switch (buttonView.getId()) {
		// This box only shows or hides the down-payment row; setAccept reads the amount.
		case R.id.chFirstPayment:
			if (isChecked)
				llFirstPayment.setVisibility(View.VISIBLE);
			else
				llFirstPayment.setVisibility(View.GONE);
			break;
		case R.id.chFirstInterestOnly:
			if (isChecked)
				lp.setFirstInterestOnly(1);
			else
				lp.setFirstInterestOnly(0);
			break;
		case R.id.chWeekend:
			if (isChecked) {
				// Weekend and last-day-of-month are exclusive. Unchecking the other box fires this
				// listener again for that box, which also stores 0 for it.
				chLastDayMonth.setChecked(false);
				lp.setLastDayMonth(0);
				lp.setWeekend(1);
			} else
				lp.setWeekend(0);
			break;
		case R.id.chRaiffeisen:
			if (isChecked)
				lp.setRaiffeisen(1);
			else
				lp.setRaiffeisen(0);
			break;

		case R.id.chLastDayMonth:
			if (isChecked) {
				chWeekend.setChecked(false);
				lp.setWeekend(0);
				lp.setLastDayMonth(1);
			} else
				lp.setLastDayMonth(0);
			break;
		case R.id.chSimpleInterest:
			if (isChecked)
				lp.setSimpleInterest(1);
			else
				lp.setSimpleInterest(0);
			break;
		}
	}

	// для корректной работы календаря
	public Long setNullFormatTime(Integer year, Integer month, Integer day) {
		// Builds midnight of the given date so the two dates compare by day alone; month is
		// zero-based as DatePicker passes it, so month 0 is January.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.params,
				null);

		db=new DB(getActivity());
		db.open();
		formatter.setMaximumFractionDigits(2);
		// Default dates are today for issue and one month ahead for the first payment.
		if (calendarDateOfTheFirstPayment == null) {
			calendarDateOfTheFirstPayment = Calendar.getInstance();
			calendarDateOfTheFirstPayment.add(Calendar.MONTH, 1);
		}
		if (calendarDateOfIssue == null)
			calendarDateOfIssue = Calendar.getInstance();
		
		ScrollParams = (ScrollView) v.findViewById(R.id.ScrollParams);

		tvSumm = (TextView) v.findViewById(R.id.tvSumm);
		edSumm = (EditText) v.findViewById(R.id.edSumm);
		// Groups the sum's digits with spaces; getDoubleFromEditText strips them again before
		// parsing.
		edSumm.addTextChangedListener(new CustomTextWatcher(edSumm));

		tvDateOfIssue = (TextView) v.findViewById(R.id.tvDateOfIssue);
		edDateOfIssue = (EditText) v.findViewById(R.id.edDateOfIssue);
		edDateOfIssue.setHint(simpleDateFormat.format(calendarDateOfIssue
				.getTimeInMillis()));
		edDateOfIssue.setOnClickListener(this);
		// Each picker callback writes the picked day into its calendar and shows it in the field.
		// setAccept reads the calendars, not the text.
		onDateOfIssue = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendarDateOfIssue.setTimeInMillis(setNullFormatTime(year,
						monthOfYear, dayOfMonth));
				edDateOfIssue.setText(simpleDateFormat
						.format(calendarDateOfIssue.getTimeInMillis()));
			}
		};

		tvDateOfTheFirstPayment = (TextView) v
				.findViewById(R.id.tvDateOfTheFirstPayment);
		edDateOfTheFirstPayment = (EditText) v
				.findViewById(R.id.edDateOfTheFirstPayment);
		edDateOfTheFirstPayment.setHint(simpleDateFormat
				.format(calendarDateOfTheFirstPayment.getTimeInMillis()));
		edDateOfTheFirstPayment.setOnClickListener(this);
		onDateOfTheFirstPayment = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendarDateOfTheFirstPayment.setTimeInMillis(setNullFormatTime(
						year, monthOfYear, dayOfMonth));
				edDateOfTheFirstPayment
						.setText(simpleDateFormat
								.format(calendarDateOfTheFirstPayment
										.getTimeInMillis()));
			}
		};

		tvTerm = (TextView) v.findViewById(R.id.tvTerm);
		edTerm = (EditText) v.findViewById(R.id.edTerm);

		tvPercent = (TextView) v.findViewById(R.id.tvPercent);
		edPercent = (EditText) v.findViewById(R.id.edPercent);

		spTypeOfPayment = (Spinner) v.findViewById(R.id.spTypeOfPayment);
		ArrayAdapter<CharSequence> spadapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.данные_для_вид_платежей,
						R.layout.spinner_layout);
		spadapter.setDropDownViewResource(R.layout.spinner_layout); // формат раскр списка
		spTypeOfPayment.setAdapter(spadapter);

		llFirstPayment = (LinearLayout) v.findViewById(R.id.llFirstPayment);

		chFirstPayment = (CheckBox) v.findViewById(R.id.chFirstPayment);
		chFirstPayment.setOnCheckedChangeListener(this);
		edFirstPayment = (EditText) v.findViewById(R.id.edFirstPayment);
		spFirstPayment = (Spinner) v.findViewById(R.id.spFirstPayment);

		chFirstInterestOnly = (CheckBox) v
				.findViewById(R.id.chFirstInterestOnly);
		chFirstInterestOnly.setOnCheckedChangeListener(this);

		chWeekend = (CheckBox) v.findViewById(R.id.chWeekend);
		chWeekend.setOnCheckedChangeListener(this);

		chLastDayMonth = (CheckBox) v.findViewById(R.id.chLastDayMonth);
		chLastDayMonth.setOnCheckedChangeListener(this);

		chSimpleInterest = (CheckBox) v.findViewById(R.id.chSimpleInterest);
		chSimpleInterest.setOnCheckedChangeListener(this);

		chRaiffeisen = (CheckBox) v.findViewById(R.id.chRaiffeisen);
		chRaiffeisen.setOnCheckedChangeListener(this);

		Bundle b = getArguments();
		// newInstance always sets arguments, so this branch runs for any dialog built through it.
		if (b != null) {
			int pos = b.getInt("position", 0);
			// The position goes straight to getLpFromDB; 0 is used if the key is absent.
			lp = db.getLpFromDB(pos);
			calendarDateOfTheFirstPayment.setTimeInMillis(lp
					.getDateOfTheFirstPayment());
			calendarDateOfIssue.setTimeInMillis(lp.getDateOfIssue());
			edSumm.setText(String.valueOf(lp.getSumm()));
			edDateOfIssue.setText(simpleDateFormat.format(lp.getDateOfIssue()));
			edDateOfTheFirstPayment.setText(simpleDateFormat.format(lp.getDateOfTheFirstPayment()));
			edTerm.setText(String.valueOf(lp.getTerm()));
			edPercent.setText(String.valueOf(lp.getPercent()));
			edFirstPayment.setText(String.valueOf(lp.getFirstPayment()));
			// Stored type 1 shows at spinner position 1 and type 2 at position 0, and setAccept
			// maps back the same way. Other values leave the spinner at its default.
			if (lp.getTypeOfPayment() == 1)
				spTypeOfPayment.setSelection(1);
			else if (lp.getTypeOfPayment() == 2)
				spTypeOfPayment.setSelection(0);
			// The stored down payment is an absolute amount, so the unit spinner is set to
			// position 1 rather than position 0, which setAccept treats as percent.
			if (lp.getFirstPayment() > 0) {
				chFirstPayment.setChecked(true);
				edFirstPayment.setText(String.valueOf(lp.getFirstPayment()));
				spFirstPayment.setSelection(1);
			}
			// Checking a box here fires onCheckedChanged, which writes the same value back into
			// lp.
			if (lp.getFirstInterestOnly() == 1)
				chFirstInterestOnly.setChecked(true);
			if (lp.getWeekend() == 1)
				chWeekend.setChecked(true);
			if (lp.getLastDayMonth() == 1)
				chLastDayMonth.setChecked(true);
			if (lp.getSimpleInterest() == 1)
				chSimpleInterest.setChecked(true);
			if (lp.getRaiffeisen() == 1)
				chRaiffeisen.setChecked(true);
		}
		builder.setView(v);
		// The null listener is replaced below. That way a failed validation keeps the dialog open
		// instead of the default auto-dismiss.
		builder.setPositiveButton(
				getResources().getString(android.R.string.ok), null);
		builder.setNegativeButton(
				getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// отмена
						dialog.cancel();
					}
				});
		// show() creates the dialog now, which getButton needs in order to return the positive
		// button.
		d = builder.show();
		Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);

		theButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is told and the dialog closed only when validation passes and the
				// record is saved; otherwise the dialog stays open with the errors marked.
				if (setAccept()) {
					mListener.DialogChangeLoanClick(
							DialogChangeLoanParametr.this, lp);
					dismiss(); // закрыть
				}
			}
		});
		return d;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edDateOfIssue:
			// Opens the picker on the date the calendar currently holds.
			showDatePicker(onDateOfIssue, calendarDateOfIssue);
			break;
		case R.id.edDateOfTheFirstPayment:
			showDatePicker(onDateOfTheFirstPayment,
					calendarDateOfTheFirstPayment);
			break;
		}
	}

	private void showDatePicker(DatePickerDialog.OnDateSetListener ondate,
			Calendar calendar) {
		DialogDatePicker date = new DialogDatePicker();
		// Arguments go in day, month, year order; month is zero-based as Calendar gives it.
		date.setOndate(ondate, calendar.get(Calendar.DATE),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

		date.show(getActivity().getFragmentManager(), "Date Picker");
	}

	/**
	 * Runs every check even after one fails, so all bad fields are marked at once, and returns
	 * whether all passed. Sum, term and percent fail on zero or unreadable text, and setError("")
	 * marks their labels. The dates fail unless issue is strictly earlier than the first payment.
	 * Values that pass are stored in lp even when another check fails, but the database is written
	 * only on full success.
	 */
	public boolean setAccept() {
		flag = true;
		// ПРОВЕРКА СУММЫ
		if (getDoubleFromEditText(edSumm) == 0) {
			tvSumm.setError("");
			flag = false;
		} else {
			lp.setSumm(getDoubleFromEditText(edSumm));
			tvSumm.setError(null);
		}
		// ПРОВЕРКА СРОКА
		if (getIntegerFromEditText(edTerm) == 0) {
			tvTerm.setError("");
			flag = false;
		} else {
			lp.setTerm(getIntegerFromEditText(edTerm));
			tvTerm.setError(null);
		}
		// ПРОВЕРКА ДОЛИ
		if (getDoubleFromEditText(edPercent) == 0) {
			tvPercent.setError("");
			flag = false;
		} else {
			lp.setPercent(getDoubleFromEditText(edPercent));
			tvPercent.setError(null);
		}
		// Spinner position 0 stores type 2 and position 1 stores type 1.
		if (spTypeOfPayment.getSelectedItemPosition() == 0)
			lp.setTypeOfPayment(2);
		else if (spTypeOfPayment.getSelectedItemPosition() == 1)
			lp.setTypeOfPayment(1);
		// ПРОВЕРКА ДАТЫ
		if (calendarDateOfIssue.getTimeInMillis() >= calendarDateOfTheFirstPayment.getTimeInMillis()) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.дата_платежа_должна_быть_больше_чем_дата_выдачи),
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		// ПРОВЕРКА ВЗНОСОВ
		if (chFirstPayment.isChecked()) {
			if (getDoubleFromEditText(edFirstPayment) == 0) {
				edFirstPayment.setError("");
				flag = false;
			} else {
				edFirstPayment.setError(null);
				// Position 0 is a percent of the sum. For example, 100000 and 10 give 10000. The
				// sum used is the one set above, or the earlier value if the sum failed.
				if (spFirstPayment.getSelectedItemPosition() == 0)
					lp.setFirstPayment(lp.getSumm()
							* getDoubleFromEditText(edFirstPayment) / 100.0);
				else
					lp.setFirstPayment(getDoubleFromEditText(edFirstPayment));
			}
		} else
			lp.setFirstPayment(0.0);
		// The dates are copied from the calendars on every run, whether validation passed or not.
		lp.setDateOfTheFirstPayment(calendarDateOfTheFirstPayment.getTimeInMillis());
		lp.setDateOfIssue(calendarDateOfIssue.getTimeInMillis());
		// The EDcom and Ezhcom values are reset to 0.0 on every accept.
		lp.setEDcom(0.0);
		lp.setEzhcom(0.0);

		if (flag) {
			db.updateRecPref(lp);
		} else
		Toast.makeText(getActivity(), getResources().getString(R.string.заполните_обязательные_поля),
					Toast.LENGTH_SHORT).show();
		return flag;
	}

	/**
	 * Removes grouping spaces before parsing, so "1 234 567" gives 1234567.0. Empty or unreadable
	 * text shows a toast with the text and returns 0.0, which the callers treat as a missing
	 * value.
	 */
	public Double getDoubleFromEditText(EditText ed) {
		Double d;
		try {
			d = Double.valueOf(ed.getText().toString().replaceAll(" ", ""));
		} catch (Exception e) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.не_удается_прочитать_поле)
							+ ed.getText().toString(), Toast.LENGTH_LONG)
					.show();
			d = 0.0;
		}
		return d;
	}

	/**
	 * Works like getDoubleFromEditText for whole numbers, so "12.5" fails to parse and returns 0.
	 */
	public Integer getIntegerFromEditText(EditText ed) {
		Integer i;
		try {
			i =  Integer.valueOf(ed.getText().toString().replaceAll(" ", ""));
		} catch (Exception e) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.не_удается_прочитать_поле)
							+ ed.getText().toString(), Toast.LENGTH_LONG)
					.show();
			i = 0;
		}
		return i;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreateDialog.
		db.close();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (DialogChangeLoanListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

}
