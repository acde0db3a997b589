/*
 * Holds the parameters of one loan in mutable fields and passes them between components as a
 * Parcelable. Instances come from the default constructor with zeroed fields, a constructor taking
 * every value, a copy constructor using the getters, or a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order and types. A new field has to be added at the same
 * position in both, and to the copy and full constructors as well.
 */
package com.pritelor.creditcalc;

import android.os.Parcel;
import android.os.Parcelable;

class LoanParametr implements Parcelable {
	/*таблица-ключ*/
	String NameTable="";
	/*название кредита*/
	String NameCredit="";
	/*сумма кредита или остаток кредита*/
	double summ=0;
	/*дата выдачи кредита*/
	long DateOfIssue=0;
	/*дата первого платежа*/
	long DateOfTheFirstPayment=0;
	/*срок кредита*/
	int term=0;
	/*годовая ставка*/
	double percent=0;
	/*тип платежей*/
	int typeOfPayment=0;
	/*сумма первого платежа*/
	double firstPayment=0;
	/*период выплаты только процентов*/
	int firstInterestOnly=0;
	int weekend=0;
	/*дата на последний день месяца*/
	int lastDayMonth=0;
	double EDcom=0;
	double Ezhcom=0;
	
	
	/**
	 * The Android parceling machinery uses this to rebuild instances; it delegates to the Parcel
	 * constructor.
	 */
	public final static Parcelable.Creator<LoanParametr> CREATOR = new Parcelable.Creator<LoanParametr>() {
		public LoanParametr createFromParcel(Parcel in) {
			return new LoanParametr(in);
		}
		public LoanParametr[] newArray(int n) {
			return new LoanParametr[n];
		}
	};
	
	LoanParametr(){}
	
	/**
	 * The boxed parameters are auto-unboxed into primitive fields, so null for any numeric
	 * argument throws NullPointerException. The two strings may be null.
	 */
	LoanParametr(String NameTable, String NameCredit,Double summ,Long DateOfIssue, 
			Long DateOfTheFirstPayment,Integer term,Double percent,Integer typeOfPayment,
			Double firstPayment,Integer firstInterestOnly,Integer weekend,Integer lastDayMonth,
			Double EDcom,Double Ezhcom,Integer simpleInterest,Integer raiffeisen) {
		this.NameTable=NameTable;
		this.NameCredit=NameCredit;
		this.summ=summ;
		this.DateOfIssue=DateOfIssue;
		this.DateOfTheFirstPayment=DateOfTheFirstPayment;
		this.term=term;
		this.percent=percent;
		this.typeOfPayment=typeOfPayment;
		this.firstPayment=firstPayment;
		this.firstInterestOnly=firstInterestOnly;
		this.weekend=weekend;
		this.lastDayMonth=lastDayMonth;
		this.EDcom=EDcom;
		this.Ezhcom=Ezhcom;
		this.simpleInterest=simpleInterest;
		this.raiffeisen=raiffeisen;
	}
	
	/**
	 * Copies every field, reading firstPayment directly rather than through its getter. Since the
	 * other fields are primitives or strings, later setter calls on the copy leave lp unchanged.
	 */
	LoanParametr(LoanParametr lp) {
		this.NameTable=lp.getNameTable();
		this.NameCredit=lp.getNameCredit();
		this.summ=lp.getSumm();
		this.DateOfIssue=lp.getDateOfIssue();
		this.DateOfTheFirstPayment=lp.getDateOfTheFirstPayment();
		this.term=lp.getTerm();
		this.percent=lp.getPercent();
		this.typeOfPayment=lp.getTypeOfPayment();
		this.firstPayment=lp.firstPayment;
		this.firstInterestOnly=lp.getFirstInterestOnly();
		this.weekend=lp.getWeekend();
		this.lastDayMonth=lp.getLastDayMonth();
		this.EDcom=lp.getEDcom();
		this.Ezhcom=lp.getEzhcom();
		this.simpleInterest=lp.getSimpleInterest();
		this.raiffeisen=lp.getRaiffeisen();
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: two strings, a double, two longs, an int, a
	 * double, an int, a double, three ints, two doubles, two ints. Any mismatch shifts every later
	 * read.
	 */
	protected LoanParametr(Parcel in) {
		NameTable =in.readString();
		NameCredit =in.readString();
		summ =in.readDouble();
		DateOfIssue =in.readLong();
		DateOfTheFirstPayment =in.readLong();
		term =in.readInt();
		percent =in.readDouble();
		typeOfPayment =in.readInt();
		firstPayment =in.readDouble();
		firstInterestOnly =in.readInt();
		weekend =in.readInt();
		lastDayMonth =in.readInt();
		EDcom =in.readDouble();
		Ezhcom =in.readDouble();
		simpleInterest =in.readInt();
		raiffeisen =in.readInt();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(NameTable);
		parcel.writeString(NameCredit);
		parcel.writeDouble(summ);
		parcel.writeLong(DateOfIssue);
		parcel.writeLong(DateOfTheFirstPayment);
		parcel.writeInt(term);
		parcel.writeDouble(percent);
		parcel.writeInt(typeOfPayment);
		parcel.writeDouble(firstPayment);
		parcel.writeInt(firstInterestOnly);
		parcel.writeInt(weekend);
		parcel.writeInt(lastDayMonth);
		parcel.writeDouble(EDcom);
		parcel.writeDouble(Ezhcom);
		parcel.writeInt(simpleInterest);
		parcel.writeInt(raiffeisen);
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	public int getTypeOfPayment() {
		return typeOfPayment;
	}

	public void setTypeOfPayment(int typeOfPayment) {
		this.typeOfPayment = typeOfPayment;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getWeekend() {
		return weekend;
	}

	public void setWeekend(int weekend) {
		this.weekend = weekend;
	}

	public int getLastDayMonth() {
		return lastDayMonth;
	}

	public void setLastDayMonth(int lastDayMonth) {
		this.lastDayMonth = lastDayMonth;
	}

	public int getFirstInterestOnly() {
		return firstInterestOnly;
	}

	public void setFirstInterestOnly(int firstInterestOnly) {
		this.firstInterestOnly = firstInterestOnly;
	}

	public int getSimpleInterest() {
		return simpleInterest;
	}

	public void setSimpleInterest(int simpleInterest) {
		this.simpleInterest = simpleInterest;
	}

	public int getRaiffeisen() {
		return raiffeisen;
	}

	public void setRaiffeisen(int raiffeisen) {
		this.raiffeisen = raiffeisen;
	}

	public double getEDcom() {
		return EDcom;
	}

	public void setEDcom(double eDcom) {
		EDcom = eDcom;
	}

	public double getEzhcom() {
		return Ezhcom;
	}

	public void setEzhcom(double ezhcom) {
		Ezhcom = ezhcom;
	}

	public double getFirstPayment() {
		return firstPayment;
	}

	public void setFirstPayment(double firstPayment) {
		this.firstPayment = firstPayment;
	}

	public double getSumm() {
		return summ;
	}

	public void setSumm(double summ) {
		this.summ = summ;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public long getDateOfTheFirstPayment() {
		return DateOfTheFirstPayment;
	}

	public void setDateOfTheFirstPayment(long dateOfTheFirstPayment) {
		DateOfTheFirstPayment = dateOfTheFirstPayment;
	}

	public long getDateOfIssue() {
		return DateOfIssue;
	}

	public void setDateOfIssue(long dateOfIssue) {
		DateOfIssue = dateOfIssue;
	}

	public String getNameTable() {
		return NameTable;
	}

	public void setNameTable(String nameTable) {
		NameTable = nameTable;
	}

	public String getNameCredit() {
		return NameCredit;
	}

	public void setNameCredit(String nameCredit) {
		NameCredit = nameCredit;
	}

	public static Parcelable.Creator<LoanParametr> getCREATOR() {
		return CREATOR;
	}

	/**
	 * These are declared last, yet their initializers run before any constructor body, so values
	 * set in the constructors take effect.
	 */
	int simpleInterest=0;
	int raiffeisen=0;

}
