/*
 * Payment holds the figures for one row of a payment schedule: number, date, payment, debt and
 * interest parts, remaining debt, adjustments, commission, insurance and integer flags. It
 * implements Parcelable so rows can be passed inside a Parcel. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order and types, or every later
 * field is misread.
 */
package com.pritelor.creditcalc;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {

	/**
	 * Primitive fields default to zero, so a row built with the no-argument constructor holds all
	 * zeros until setters run.
	 */
	private int number = 0;
	private long date_payment = 0;
	private double platej = 0.0;
	private double dept = 0.0;
	private double percent = 0.0;
	private double remain_dept = 0.0;
	private double um_summ = 0.0;
	private double um_term = 0.0;
	private double izm_percent = 0.0;
	private double com = 0.0;
	private double insuranse = 0.0;
	private int type_plateja = 0;
	private int baks = 0;
	private int todebt = 0;
	private double izm_payment = 0.0;

	public Payment() {
	}

	//Дополнительный конструктор для Parcelable
	Payment(Parcel parcel) {
	number = parcel.readInt();
	date_payment = parcel.readLong();
	platej = parcel.readDouble();
	dept = parcel.readDouble();
	percent = parcel.readDouble();
	remain_dept = parcel.readDouble();
	um_summ = parcel.readDouble();
	um_term = parcel.readDouble();
	izm_percent = parcel.readDouble();
	com = parcel.readDouble();
	insuranse = parcel.readDouble();
	type_plateja = parcel.readInt();
	baks = parcel.readInt();
	todebt = parcel.readInt();
	izm_payment = parcel.readDouble();
	}

	/**
	 * The boxed parameters are unboxed on assignment, so passing null for any of them throws
	 * NullPointerException.
	 */
	public Payment(Integer number, Long date_payment, Double platej, Double dept, Double percent,
			Double remain_dept, Double um_summ, Double um_term, Double izm_percent, Double com,
			Double insuranse, Integer type_plateja, Integer baks, Integer todebt, Double izm_payment) {
		this.number = number;
		this.date_payment = date_payment;
		this.platej = platej;
		this.dept = dept;
		this.percent = percent;
		this.remain_dept = remain_dept;
		this.um_summ = um_summ;
		this.um_term = um_term;
		this.izm_percent = izm_percent;
		this.com = com;
		this.insuranse = insuranse;
		this.type_plateja = type_plateja;
		this.baks = baks;
		this.todebt = todebt;
		this.izm_payment = izm_payment;
	}

	/**
	 * Unlike the other getters, this one returns a primitive double.
	 */
	public double getIzm_payment() {
		return izm_payment;
	}

	/**
	 * Boxed setters unbox on assignment; a null argument throws NullPointerException.
	 */
	public void setIzm_payment(Double izm_payment) {
		this.izm_payment = izm_payment;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getType_plateja() {
		return type_plateja;
	}

	public void setType_plateja(Integer type_plateja) {
		this.type_plateja = type_plateja;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Long getDate_payment() {
		return date_payment;
	}

	public void setDate_payment(Long date_payment) {
		this.date_payment = date_payment;
	}

	public Double getPercent() {
		return percent;
	}

	public void setPercent(Double percent) {
		this.percent = percent;
	}

	public Double getDept() {
		return dept;
	}

	public void setDept(Double dept) {
		this.dept = dept;
	}

	public Double getPlatej() {
		return platej;
	}

	public void setPlatej(Double platej) {
		this.platej = platej;
	}

	public Double getRemain_dept() {
		return remain_dept;
	}

	public void setRemain_dept(Double remain_dept) {
		this.remain_dept = remain_dept;
	}

	public Double getUm_summ() {
		return um_summ;
	}

	public void setUm_summ(Double um_summ) {
		this.um_summ = um_summ;
	}

	public Double getUm_term() {
		return um_term;
	}

	public void setUm_term(Double um_term) {
		this.um_term = um_term;
	}

	public Double getIzm_percent() {
		return izm_percent;
	}

	public void setIzm_percent(Double izm_percent) {
		this.izm_percent = izm_percent;
	}

	public Double getCom() {
		return com;
	}

	public void setCom(Double com) {
		this.com = com;
	}

	public Double getInsuranse() {
		return insuranse;
	}

	public void setInsuranse(Double insuranse) {
		this.insuranse = insuranse;
	}

	public Integer getBaks() {
		return baks;
	}

	public void setBaks(Integer baks) {
		this.baks = baks;
	}

	public Integer getTodebt() {
		return todebt;
	}

	public void setTodebt(Integer todebt) {
		this.todebt = todebt;
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	// The write order here is the contract that the Parcel constructor reads back.
	parcel.writeInt(number);
	parcel.writeLong(date_payment);
	parcel.writeDouble(platej);
	parcel.writeDouble(dept);
	parcel.writeDouble(percent);
	parcel.writeDouble(remain_dept);
	parcel.writeDouble(um_summ);
	parcel.writeDouble(um_term);
	parcel.writeDouble(izm_percent);
	parcel.writeDouble(com);
	parcel.writeDouble(insuranse);
	parcel.writeInt(type_plateja);
	parcel.writeInt(baks);
	parcel.writeInt(todebt);
	parcel.writeDouble(izm_payment);
	}

	//Дополнительный креатор для Parcelable
	public static final Parcelable.Creator<Payment> CREATOR =
	new Parcelable.Creator<Payment>(){
	@Override
	public Payment createFromParcel(Parcel source) {
	    return new Payment(source);
	}

	@Override
	public Payment[] newArray(int size) {
	    return new Payment[size];
	}
	};
}
