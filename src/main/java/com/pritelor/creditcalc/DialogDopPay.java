/*
 * Shows a form for an extra entry on a loan schedule at one date: an amount stored as um_sum or
 * um_term depending on the spinner, plus a changed rate, a commission, insurance, a changed
 * payment and two flags. newInstance packs the chosen payment's date, the LoanParametr and the
 * payment list into arguments, and onCreateDialog unpacks them and builds the form. For type 1, it
 * also fills the form from matching "graph" rows of the table named in the LoanParametr. Pressing
 * OK parses every field and, if anything is non-zero, hands the values to the host activity
 * through DialogDopPayListener, which onAttach requires the activity to implement.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogDopPay extends DialogFragment
{
	/**
	 * Cursor over "graph" rows, used only while prefilling in type 1 and closed right after the
	 * loop.
	 */
	Cursor c;
	EditText Edate, ed, dialogdoppaytv1, dialogdoppaytv3, dialogdoppaytv4, dialogdoppaytv5,
			dialogdoppaytv6;
	DialogDopPayListener mListener;
	LoanParametr lp;
	DB db;
	DatePickerDialog.OnDateSetListener ondate;
	Calendar calendar;
	AlertDialog d;
	Spinner spdialogdoppay;
	/**
	 * Values parsed from the fields when OK is pressed; each becomes 0.0 when its field is empty
	 * or holds only ".", so none is null when passed to the listener.
	 */
	Double DOP_UMSUM = null, DOP_UMTERM = null, DOP_IZMPERCENT = null, DOP_COM = null,
			DOP_STRAHOVKA = null, DOP_IZM_PAYMENT = null;
	/**
	 * Flags sent as 1 when the matching check box is ticked, else 0.
	 */
	Integer DOP_BAKS = 0, DOP_TODEBT;
	ArrayList<Payment> arrayList;
	CheckBox checkbaks, checkdebt;
	String data[] = {"", "", "", "", ""};
	NumberFormat formatter = NumberFormat.getNumberInstance();
	/**
	 * Formats with the full month name in the device's default locale; it is used only to show the
	 * date, while calendar keeps the value itself.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * 1 opens the dialog over an existing entry, with the date locked and the fields prefilled;
	 * any other value starts with empty fields.
	 */
	int type = 0;
	
	/**
	 * Метод для statik создания объекта
	 *
	 * @return DialogDopPay
	 */
	public static DialogDopPay newInstance(Integer pos, Calc calcparam, Integer typeparam) {
		// pos indexes the payment list of calcparam, and its date becomes the dialog's starting
		// date; the whole list travels along so the dialog can check picked dates against it.
		DialogDopPay frag = new DialogDopPay();
		Bundle b = new Bundle();
		b.putLong("date", calcparam.getPayment_list().get(pos).getDate_payment());
		b.putParcelable("lp", calcparam.getLp());
		b.putParcelableArrayList("arrayList", calcparam.getPayment_list());
		b.putInt("type", typeparam);
		frag.setArguments(b);
		return frag;
	}
	
	/**
	 * УСТАНАВЛИВАЕТ ВРЕМЯ В НОЛЬ - ДЛЯ СРАВНЕНИЯ ДАТ
	 *
	 * @param year  int - год
	 * @param month int - месяц
	 * @param day   int - день
	 * @return Long
	 */
	public Long setNullFormatTime(Integer year, Integer month, Integer day) {
		// The zero-based month from DatePicker goes in unchanged; clearing hour to millisecond
		// makes the result equal, as a Long, to any timestamp built the same way for that day.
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
	
	/**
	 * СРАВНИВАЕТ ВЫБРАННУЮ ПОЛЬЗОВАТЕЛЕМ ДАТУ С СУЩЕСТВУЮЩИМИ ДАТАМИ ИЗ ОСНОВНОГО СПИСКА. ЕСЛИ ТАКАЯ ДАТА ЕСТЬ,
	 * ТО ОТОБРАЗИТЬ CHECKBOX
	 *
	 * @return boolean
	 */
	public boolean compareDateWithPaymentList(Long date, ArrayList<Payment> arrayList) {
		boolean result = false;
		// With an empty list the bound is -1 and nothing runs, so false is returned; a hit needs
		// an exact millisecond match and getType_plateja() of 0, and the first hit ends the loop.
		for (int x = 0; x < arrayList.size() - 1; x++) {
			if (arrayList.get(x).getDate_payment().equals(date) && arrayList.get(x).getType_plateja() == 0) {
				result = true;
				break;
			}
			
		}
		return result;
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//создаем экземпляр builder для конструирования диалогового окна
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_dop_pay, null);
		// Opened only for the type 1 prefill and closed again before the dialog is shown.
		db = new DB(getActivity());
		db.open();
		Bundle b = getArguments();
		if (b != null) {
			lp = b.getParcelable("lp");
			arrayList = b.getParcelableArrayList("arrayList");
			type = b.getInt("type");
			calendar = NullCalendar.getInstance();
			calendar.setTimeInMillis(b.getLong("date"));
		}
		
		Edate = (EditText) v.findViewById(R.id.dialog_dop_pay_date);
		Edate.setGravity(Gravity.CENTER);
		Edate.setText(simpleDateFormat.format(calendar.getTimeInMillis()));
		// Runs when a date is picked: the time is cut to midnight so the exact comparison in
		// compareDateWithPaymentList can match, then the text and the visibility of checkbaks
		// follow the new date. checkbaks is assigned further down, which always happens before a
		// picker can open, since opening one needs a click.
		ondate = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
			                      int dayOfMonth) {
				calendar.setTimeInMillis(setNullFormatTime(year, monthOfYear, dayOfMonth));
				
				Edate.setText(simpleDateFormat.format(calendar.getTimeInMillis()));
				if (compareDateWithPaymentList(calendar.getTimeInMillis(), arrayList))
					checkbaks.setVisibility(View.VISIBLE);
				else checkbaks.setVisibility(View.GONE);
			}
		};
		
		Edate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The picker starts at the day, month and year held in calendar and reports back
				// through ondate.
				DialogDatePicker date = new DialogDatePicker();
				date.setOndate(ondate, calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.YEAR));
				date.show(getActivity().getFragmentManager(), "Date Picker");
			}
		});
		Edate.setEnabled(true);
		Edate.setText(simpleDateFormat.format(calendar.getTimeInMillis()));
		
		checkbaks = (CheckBox) v.findViewById(R.id.checkbaks);
		checkdebt = (CheckBox) v.findViewById(R.id.checkdebt);
		// checkbaks is shown only when the starting date equals a type 0 entry of the list, the
		// same test that ondate repeats after each pick.
		if (compareDateWithPaymentList(calendar.getTimeInMillis(), arrayList))
			checkbaks.setVisibility(View.VISIBLE);
		else checkbaks.setVisibility(View.GONE);
		
		spdialogdoppay = (Spinner) v.findViewById(R.id.spdialogdoppay);
		
		ArrayAdapter<CharSequence> spadapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.данные_для_dialogdoppay, R.layout.item_spinner_dop);
		
		spdialogdoppay.setAdapter(spadapter);
		
		dialogdoppaytv1 = (EditText) v.findViewById(R.id.dialogdoppaytv1);
		dialogdoppaytv1.setGravity(Gravity.CENTER);
		
		dialogdoppaytv3 = (EditText) v.findViewById(R.id.dialogdoppaytv3);
		dialogdoppaytv3.setGravity(Gravity.CENTER);
		
		dialogdoppaytv4 = (EditText) v.findViewById(R.id.dialogdoppaytv4);
		dialogdoppaytv4.setGravity(Gravity.CENTER);
		
		dialogdoppaytv5 = (EditText) v.findViewById(R.id.dialogdoppaytv5);
		dialogdoppaytv5.setGravity(Gravity.CENTER);
		
		dialogdoppaytv6 = (EditText) v.findViewById(R.id.dialogdoppaytv6);
		dialogdoppaytv6.setGravity(Gravity.CENTER);
		
		
		// Editing mode: the date cannot be changed, and each "graph" row of the named table whose
		// date NullCalendar.isEqualDate matches with calendar fills the fields, so a later match
		// overwrites an earlier one.
		if (type == 1) {
			Edate.setEnabled(false);
			if (lp.getNameTable() != null) {
				c = db.getAllDataForCulomn("graph",
						"tablename=?", new String[]{lp.getNameTable()}, "date");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					if (NullCalendar.isEqualDate(calendar.getTimeInMillis(),
							c.getLong(c.getColumnIndex("date")))) {
						// A positive um_term selects spinner position 1 and shows um_term;
						// otherwise position 0 shows um_sum, matching how the OK handler reads
						// position 0 as DOP_UMSUM and position 1 as DOP_UMTERM.
						if (c.getDouble(c.getColumnIndex("um_term")) > 0) {
							spdialogdoppay.setSelection(1);
							setTextDouble(dialogdoppaytv1, c.getDouble(c.getColumnIndex("um_term")));
						} else {
							spdialogdoppay.setSelection(0);
							setTextDouble(dialogdoppaytv1, c.getDouble(c.getColumnIndex("um_sum")));
							
						}
						setTextDouble(dialogdoppaytv3, c.getDouble(c.getColumnIndex("izm_percent")));
						setTextDouble(dialogdoppaytv4, c.getDouble(c.getColumnIndex("comission")));
						setTextDouble(dialogdoppaytv5, c.getDouble(c.getColumnIndex("strahovka")));
						// A stored 1 ticks the box; any other value clears it.
						if (c.getInt(c.getColumnIndex("baks")) == 1) {
							checkbaks.setChecked(true);
							
						} else checkbaks.setChecked(false);
						if (c.getInt(c.getColumnIndex("todebt")) == 1) {
							checkdebt.setChecked(true);
							
						} else checkdebt.setChecked(false);
						setTextDouble(dialogdoppaytv6, c.getDouble(c.getColumnIndex("izm_payment")));
						
					}
					c.moveToNext();
				}
				c.close();
			}
			
		}
		// The database is read only here; the listener saves what is entered.
		db.close();
		
		// Устанавливаем макет диалогового окна
		builder.setView(v);
		// No listener here: the OK handler is attached to the button after show(), so a failed
		// check can keep the dialog open, whereas the builder's button handling closes the dialog
		// after any click.
		builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
		
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			                          public void onClick(DialogInterface dialog, int id) {
				                          dialog.cancel();
			                          }
		                          }
		);
		// создаем и показываем диалоговое окно на основе билдера с помощью show()
		d = builder.show();
		// getButton returns the button only once the dialog has been created, hence the call after
		// builder.show().
		Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
		theButton.setOnClickListener(new OnClickListener() {

			                             @Override
			                             public void onClick(View v) {
				                             // An empty field or a lone "." counts as 0 instead of
				                             // being parsed; otherwise spinner position 0 stores
				                             // the amount as DOP_UMSUM and position 1 as
				                             // DOP_UMTERM, with the other set to 0.0.
				                             if (dialogdoppaytv1.getText().toString().length() > 0 && !dialogdoppaytv1.getText().toString().equals(".")) {
					                             if (spdialogdoppay.getSelectedItemPosition() == 0) {
						                             DOP_UMTERM = 0.0;
						                             DOP_UMSUM = Globals.getDoubleFromEditText(dialogdoppaytv1);
					                             } else {
						                             DOP_UMTERM = Globals.getDoubleFromEditText(dialogdoppaytv1);
						                             DOP_UMSUM = 0.0;
					                             }
				                             } else {
					                             DOP_UMSUM = 0.0;
					                             DOP_UMTERM = 0.0;
				                             }
				                             if (dialogdoppaytv3.getText().toString().length() > 0 && !dialogdoppaytv3.getText().toString().equals("."))
					                             DOP_IZMPERCENT = Globals.getDoubleFromEditText(dialogdoppaytv3);
				                             else DOP_IZMPERCENT = 0.0;
				                             if (dialogdoppaytv4.getText().toString().length() > 0 && !dialogdoppaytv4.getText().toString().equals("."))
					                             DOP_COM = Globals.getDoubleFromEditText(dialogdoppaytv4);
				                             else DOP_COM = 0.0;
				                             if (dialogdoppaytv5.getText().toString().length() > 0 && !dialogdoppaytv5.getText().toString().equals("."))
					                             DOP_STRAHOVKA = Globals.getDoubleFromEditText(dialogdoppaytv5);
				                             else DOP_STRAHOVKA = 0.0;
				                             if (checkbaks.isChecked()) DOP_BAKS = 1;
				                             else DOP_BAKS = 0;
				                             if (checkdebt.isChecked()) DOP_TODEBT = 1;
				                             else DOP_TODEBT = 0;
				                             if (dialogdoppaytv6.getText().toString().length() > 0 && !dialogdoppaytv6.getText().toString().equals("."))
					                             DOP_IZM_PAYMENT = Globals.getDoubleFromEditText(dialogdoppaytv6);
				                             else DOP_IZM_PAYMENT = 0.0;
				                             // Each ticked flag counts as 1, so ticking one box is
				                             // enough: all fields empty with both boxes clear
				                             // gives 0 and the toast, while only checkdebt ticked
				                             // gives 1 and the values go to the listener.
				                             if ((DOP_UMSUM + DOP_UMTERM + DOP_IZMPERCENT + DOP_COM + DOP_STRAHOVKA + DOP_BAKS + DOP_TODEBT + DOP_IZM_PAYMENT) > 0) {
					                             mListener.DialogDopPayClick(DialogDopPay.this, calendar.getTimeInMillis(), DOP_UMSUM, DOP_UMTERM,
							                             DOP_IZMPERCENT, DOP_COM, DOP_STRAHOVKA, DOP_BAKS, DOP_TODEBT, DOP_IZM_PAYMENT);
					                             // Closed only on success; on the toast path the
					                             // dialog stays open so the input can be corrected.
					                             d.dismiss();
				                             } else
					                             Toast.makeText(getActivity(), getResources().getString(R.string.заполните_обязательные_поля), Toast.LENGTH_SHORT).show();

			                             }
		                             }

		);
		// возвращаем готовое диалоговое окно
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
	
	/**
	 * ВСТАВЛЯЕТ ЗНАЧЕНИЕ ИЗ БД В EditText, ЕСЛИ ЗНАЧЕНИЕ БОЛЬШЕ 0
	 *
	 * @param ed EditText
	 * @param d  Double
	 */
	public void setTextDouble(EditText ed, Double d) {
		// A value of 0 or less leaves the field unchanged, so empty database columns do not show
		// as "0". The value is shown plain, without grouping and with a dot, so that
		// Globals.getDoubleFromEditText reads it back unchanged in every language.
		if (d > 0) ed.setText(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
	}
	
	
	//  				ИНТЕРФЕЙС ДЛЯ РАБОТЫ С ДАННОЙ АКТИВНОСТЬЮ
	public interface DialogDopPayListener {
		/**
		 * Receives the date in milliseconds, the parsed amounts with 0.0 for empty fields, and the
		 * two flags as 0 or 1.
		 */
		void DialogDopPayClick(DialogFragment dialog, Long date, Double DOP_UMSUM, Double DOP_UMTERM, Double DOP_IZMPERCENT, Double DOP_COM, Double DOP_STRAHOVKA, Integer DOP_BAKS, Integer DOP_TODEBT, Double DOP_IZM_PAYMENT);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Проверяем, реализовал ли класс активности обратный вызов
		try {
			// The cast fails unless the activity implements DialogDopPayListener, and the rethrown
			// exception carries the activity's description in its message.
			mListener = (DialogDopPayListener) activity;
		} catch (ClassCastException e) {
			// Класс активности не реализует интерфейс
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}
}
