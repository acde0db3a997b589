/*
 * A form fragment collects loan parameters, checks them and hands them to its host activity as a
 * LoanParametr. onCreateView inflates the layout, binds every field and wires the date-picker
 * callbacks that write into two Calendar fields. onClick shows hint popups or opens date pickers.
 * setAccept reads all inputs, marks invalid ones and calls the listener only when everything
 * passes. The listener is taken from the activity in onAttach, so setAccept needs both onAttach
 * and onCreateView to have run first. The two calendars outlive view recreation because the
 * instance is retained.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * The fragment is its own click and checked-change listener; both callbacks switch on the view id,
 * so a new control routed here needs a matching case.
 */
public class Params extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Both calendars are created in onCreateView only when null and are changed in place by the
	 * date-picker callbacks; setAccept reads their millisecond values.
	 */
	Calendar calendarDateOfTheFirstPayment;
	DatePickerDialog.OnDateSetListener onDateOfTheFirstPayment;
	Calendar calendarDateOfIssue;
	DatePickerDialog.OnDateSetListener onDateOfIssue;
	/**
	 * onCreateView limits this to two fraction digits.
	 */
	NumberFormat formatter = NumberFormat.getNumberInstance();
	/**
	 * Renders a day number, a full month name and a four-digit year in the device locale; it is
	 * used for hints and for picked dates.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy",
			Locale.getDefault());

	ScrollView ScrollParams;

	TextView tvSumm;
	EditText edSumm;

	TextView tvDateOfIssue;
	EditText edDateOfIssue;

	TextView tvDateOfTheFirstPayment;
	EditText edDateOfTheFirstPayment;

	TextView tvTerm;
	EditText edTerm;

	TextView tvPercent;
	EditText edPercent;

	TextView tvTypeOfPayment;
	Spinner spTypeOfPayment;

	LinearLayout llFirstPayment;
	CheckBox chFirstPayment;
	EditText edFirstPayment;
	Spinner spFirstPayment;
	CheckBox chFirstInterestOnly;

	CheckBox chWeekend;
	CheckBox chLastDayMonth;
	CheckBox chSimpleInterest;
	CheckBox chRaiffeisen;

	/**
	 * Assigned in onAttach from the host activity; setAccept calls it only on successful
	 * validation.
	 */
	OnSelectParamsListener listener;
	/**
	 * setAccept resets this to true at its start, and any failed check sets it to false.
	 */
	boolean flag = true;

	final Random rand = new Random();
	/**
	 * randomIdentifier discards and regenerates any candidate already in this set.
	 */
	final Set<String> identifiers = new HashSet<String>();
	/**
	 * randomIdentifier draws characters uniformly by index from this string.
	 */
	final String lexicon = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890";

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chFirstPayment:
			// Shows the first-payment block only while its box is checked; GONE also frees the
			// block's layout space.
			if (isChecked)
				llFirstPayment.setVisibility(View.VISIBLE);
			else
				llFirstPayment.setVisibility(View.GONE);
			break;

		case R.id.chWeekend:
			// Weekend and last-day-of-month are mutually exclusive: checking one unchecks the
			// other. The nested setChecked re-enters this method with isChecked false, so it stops
			// there.
			if (isChecked)
				chLastDayMonth.setChecked(false);
			break;
		case R.id.chLastDayMonth:
			if (isChecked)
				chWeekend.setChecked(false);
			break;
		}

	}

	public Params() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance keeps its fields, including the picked dates, across configuration
		// changes, while the views are rebuilt by onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.params, container, false);
		formatter.setMaximumFractionDigits(2);
		// The null check keeps retained dates. On first creation the first payment defaults to one
		// month after today.
		if (calendarDateOfTheFirstPayment == null) {
			calendarDateOfTheFirstPayment = NullCalendar.getInstance();
			calendarDateOfTheFirstPayment.add(Calendar.MONTH, 1);
		}
		if (calendarDateOfIssue == null) {
			calendarDateOfIssue = NullCalendar.getInstance();
		}

		// ***************************************
		// Получение параметров кредита от пользователя
		// ***************************************
		ScrollParams = (ScrollView) v.findViewById(R.id.ScrollParams);

		// Сумма кредита
		tvSumm = (TextView) v.findViewById(R.id.tvSumm);
		tvSumm.setOnClickListener(this);
		edSumm = (EditText) v.findViewById(R.id.edSumm);
		edSumm.addTextChangedListener(new CustomTextWatcher(edSumm));

		// Дата договора
		tvDateOfIssue = (TextView) v.findViewById(R.id.tvDateOfIssue);
		tvDateOfIssue.setOnClickListener(this);
		edDateOfIssue = (EditText) v.findViewById(R.id.edDateOfIssue);
		// The default date appears only as a hint; the field gets real text only after a date is
		// picked.
		edDateOfIssue.setHint(simpleDateFormat.format(calendarDateOfIssue
				.getTimeInMillis()));
		edDateOfIssue.setOnClickListener(this);
		onDateOfIssue = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only year, month and day change; the time of day stays as it was when the
				// calendar was created.
				calendarDateOfIssue.set(year, monthOfYear, dayOfMonth);
				edDateOfIssue.setText(simpleDateFormat
						.format(calendarDateOfIssue.getTimeInMillis()));
			}
		};

		// Дата первого платежа
		tvDateOfTheFirstPayment = (TextView) v
				.findViewById(R.id.tvDateOfTheFirstPayment);
		tvDateOfTheFirstPayment.setOnClickListener(this);
		edDateOfTheFirstPayment = (EditText) v
				.findViewById(R.id.edDateOfTheFirstPayment);
		edDateOfTheFirstPayment
				.setHint(simpleDateFormat
						.format(calendarDateOfTheFirstPayment
								.getTimeInMillis()));
		edDateOfTheFirstPayment.setOnClickListener(this);
		onDateOfTheFirstPayment = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendarDateOfTheFirstPayment.set(year, monthOfYear, dayOfMonth);
				edDateOfTheFirstPayment
						.setText(simpleDateFormat
								.format(calendarDateOfTheFirstPayment
										.getTimeInMillis()));
			}
		};

		// Срок кредита
		tvTerm = (TextView) v.findViewById(R.id.tvTerm);
		tvTerm.setOnClickListener(this);
		edTerm = (EditText) v.findViewById(R.id.edTerm);

		// Процентная ставка
		tvPercent = (TextView) v.findViewById(R.id.tvPercent);
		tvPercent.setOnClickListener(this);
		edPercent = (EditText) v.findViewById(R.id.edPercent);

		// Вид платежей
		tvTypeOfPayment = (TextView) v.findViewById(R.id.tvTypeOfPayment);
		tvTypeOfPayment.setOnClickListener(this);
		spTypeOfPayment = (Spinner) v.findViewById(R.id.spTypeOfPayment);
		// The spinner items come from an array resource; setAccept maps their positions to
		// payment-type codes.
		final ArrayAdapter<CharSequence> spadapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.данные_для_вид_платежей,
						R.layout.spinner_layout);
		spadapter.setDropDownViewResource(R.layout.spinner_layout);
		spTypeOfPayment.setAdapter(spadapter);

		// Первый платеж
		llFirstPayment = (LinearLayout) v.findViewById(R.id.llFirstPayment);
		chFirstPayment = (CheckBox) v.findViewById(R.id.chFirstPayment);
		chFirstPayment.setOnCheckedChangeListener(this);
		edFirstPayment = (EditText) v.findViewById(R.id.edFirstPayment);
		spFirstPayment = (Spinner) v.findViewById(R.id.spFirstPayment);
		chFirstInterestOnly = (CheckBox) v.findViewById(R.id.chFirstInterestOnly);
		chFirstInterestOnly.setOnCheckedChangeListener(this);

		// Flags
		chWeekend = (CheckBox) v.findViewById(R.id.chWeekend);
		chWeekend.setOnCheckedChangeListener(this);
		chLastDayMonth = (CheckBox) v.findViewById(R.id.chLastDayMonth);
		chLastDayMonth.setOnCheckedChangeListener(this);
		chSimpleInterest = (CheckBox) v.findViewById(R.id.chSimpleInterest);
		chRaiffeisen = (CheckBox) v.findViewById(R.id.chRaiffeisen);

		return v;
	}

	//Вывод всплывающего окна с подсказками
	public void showPopup(int id , View v) {
		// Builds a popup from a string resource and shows it anchored to the tapped label.
		PopupWindow Popupwindow = new PopupWindow(getActivity(), getResources().getText(id).toString());
		Popupwindow.show(v);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvTerm:
			this.showPopup(R.string.popup_term, tvTerm);
			break;

		case R.id.tvPercent:
			this.showPopup(R.string.popup_percent, tvPercent);
			break;
		case R.id.tvSumm:
			this.showPopup(R.string.popup_summ, tvSumm);
			break;
		case R.id.tvDateOfIssue:
			this.showPopup(R.string.popup_date_of_issue, tvDateOfIssue);
			break;
		case R.id.edDateOfIssue:
			// Tapping a date field opens a picker seeded from the matching calendar; the result
			// comes back through onDateOfIssue.
			NullCalendar.showDatePicker(onDateOfIssue, calendarDateOfIssue,
					getActivity());
			break;
			
		case R.id.tvDateOfTheFirstPayment:
			this.showPopup(R.string.popup_date_of_first_payment, tvDateOfTheFirstPayment);
			break;
		case R.id.edDateOfTheFirstPayment:
			NullCalendar.showDatePicker(onDateOfTheFirstPayment,
					calendarDateOfTheFirstPayment, getActivity());
			break;
			
		case R.id.tvTypeOfPayment:
			this.showPopup(R.string.popup_type_payment, tvTypeOfPayment);
			break;

		}

	}

	/**
	 * Validates every input, builds a LoanParametr and passes it to the listener only if all
	 * checks pass. It returns the same verdict. Invalid fields get an error mark on their label,
	 * and one summary toast is shown.
	 */
	public boolean setAccept() {
		flag = true;

		LoanParametr lp = new LoanParametr();
		// A zero value counts as missing. setError("") marks the label with an empty message
		// instead of clearing it.
		if (Globals.getDoubleFromEditText(edSumm) == 0.0) {
			tvSumm.setError("");
			flag = false;
		} else {
			lp.setSumm(Globals.getDoubleFromEditText(edSumm));
			tvSumm.setError(null);
		}

		if (Globals.getIntegerFromEditText(edTerm) == 0) {
			tvTerm.setError("");
			flag = false;
		} else if (Globals.getIntegerFromEditText(edTerm) > 850) {
			tvTerm.setError("");
			flag = false;
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.системное_ограничение_срока_равно_850),
					Toast.LENGTH_SHORT).show();
		} else {
			lp.setTerm(Globals.getIntegerFromEditText(edTerm));
			tvTerm.setError(null);
		}

		if (Globals.getDoubleFromEditText(edPercent) == 0.0) {
			tvPercent.setError("");
			flag = false;
		} else {
			lp.setPercent(Globals.getDoubleFromEditText(edPercent));
			tvPercent.setError(null);
		}

		// Spinner position 0 becomes code 2 and position 1 becomes code 1; any other position
		// leaves the type unset.
		if (spTypeOfPayment.getSelectedItemPosition() == 0)
			lp.setTypeOfPayment(2);
		else if (spTypeOfPayment.getSelectedItemPosition() == 1)
			lp.setTypeOfPayment(1);

		// Issue must be strictly before the first payment; equal timestamps fail too.
		if (calendarDateOfIssue.getTimeInMillis() >= calendarDateOfTheFirstPayment.getTimeInMillis()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.дата_платежа_должна_быть_больше_чем_дата_выдачи), Toast.LENGTH_SHORT)
					.show();
			flag = false;
		}

		if (chFirstPayment.isChecked()) {
			if (!(Globals.getDoubleFromEditText(edFirstPayment) == 0.0)) {
				edFirstPayment.setError(null);
				// Position 0 reads the input as a percentage of the sum, so a sum of 100000 with
				// input 10 gives 10000. Other positions take the input as an absolute amount.
				if (spFirstPayment.getSelectedItemPosition() == 0) {
					lp.setFirstPayment((lp.getSumm()
							* Globals.getDoubleFromEditText(edFirstPayment) / 100));
				} else
					lp.setFirstPayment((Globals
							.getDoubleFromEditText(edFirstPayment)));
			} else {
				edFirstPayment.setError("");
				flag = false;
			}

		} else
			lp.setFirstPayment(0.0);

		if (chFirstInterestOnly.isChecked())
			lp.setFirstInterestOnly(1);
		else
			lp.setFirstInterestOnly(0);

		// If both boxes are checked, the later last-day block overrides, leaving weekend 0 and
		// last-day 1.
		if (chWeekend.isChecked()) {
			lp.setLastDayMonth(0);
			lp.setWeekend(1);
		} else {
			lp.setWeekend(0);
		}
		if (chLastDayMonth.isChecked()) {
			lp.setWeekend(0);
			lp.setLastDayMonth(1);
		} else
			lp.setLastDayMonth(0);

		if (chSimpleInterest.isChecked())
			lp.setSimpleInterest(1);
		else
			lp.setSimpleInterest(0);
		if (chRaiffeisen.isChecked())
			lp.setRaiffeisen(1);
		else
			lp.setRaiffeisen(0);
		lp.setDateOfTheFirstPayment(calendarDateOfTheFirstPayment
				.getTimeInMillis());
		lp.setDateOfIssue(calendarDateOfIssue.getTimeInMillis());
		lp.setNameCredit(null);
		// The table name is "k" plus two identifiers of 5 to 9 characters each, so 11 to 19
		// characters in all.
		lp.setNameTable("k" + randomIdentifier() + randomIdentifier());
		lp.setEDcom(0.0);
		lp.setEzhcom(0.0);

		// The object is built even on failure, but only a fully valid one reaches the listener.
		if (flag) {
			listener.OnSelectParams(lp);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.заполните_обязательные_поля),
					Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	public interface OnSelectParamsListener {
		public void OnSelectParams(LoanParametr lp);
	}

	/**
	 * Builds a random string from lexicon and repeats until it gets one that is not in
	 * identifiers.
	 */
	public String randomIdentifier() {
		StringBuilder builder = new StringBuilder();
		while (builder.toString().length() == 0) {
			// nextInt(5) yields 0 to 4, so lengths run from 5 to 9.
			int length = rand.nextInt(5) + 5;
			for (int i = 0; i < length; i++)
				builder.append(lexicon.charAt(rand.nextInt(lexicon.length())));
			// Resetting to an empty builder makes the while condition true again, which forces a
			// fresh attempt.
			if (identifiers.contains(builder.toString()))
				builder = new StringBuilder();
		}
		return builder.toString();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time if the activity does not implement
			// OnSelectParamsListener; the rethrow adds the activity's description to the message.
			this.listener = (OnSelectParamsListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}
}
