/*
 * Static helpers that format doubles with the default locale's number format and parse EditText
 * contents into numbers, returning 0 on any parse failure, plus shared string keys.
 */
package com.pritelor.creditcalc;

import android.widget.EditText;

import java.text.NumberFormat;

public class Globals {
	final static String LOG_TAG="log_tag";
	final static String NOTIFICATION="notification";
	final static String PARCEL="parcel";
	final static String ADAPTERPAYMENTARRAY="adapterpaymentarray";
	final static String ADMOB="admob";
	
	/**
	 * Shows up to two fraction digits and drops trailing zeros; in a US locale 1234.5 becomes
	 * "1,234.5".
	 */
	static String format(Double d) {
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(2);
		return formatter.format(d);
	}
	
	/*форматирование с двумя десятичными показываем 0*/
	static String eformat(Double d) {
		// Always shows two fraction digits; in a US locale 1234.5 becomes "1,234.50".
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		return formatter.format(d);
	}
	
	static Double getDoubleFromEditText(EditText ed) {
		Double d=0.0;
		try{
			// Whitespace is removed first, so "1 234.5" parses as 1234.5; unparsable text leaves
			// 0.0.
			d=Double.valueOf(ed.getText().toString().replaceAll("\\s+",""));
		}catch (Exception e) {}
		return d;
	}
	
	static Integer getIntegerFromEditText(EditText ed) {
		Integer d=0;
		try{
			// Works the same way for integers; "12.5" fails to parse and yields 0.
			d=Integer.valueOf(ed.getText().toString().replaceAll("\\s+",""));
		}catch (Exception e) {}
		return d;
	}
}
