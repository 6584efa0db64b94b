/*
 * Holds five treasury rates as plain doubles, one for each term of 30, 60, 90, 180 and 360 days.
 */
package com.vallatro.bean;

import java.io.Serializable;

/**
 * The treasury rates of the options CPD, by term in days.
 */
public class InterestRateBean implements Serializable {

	/**
	 * Each rate reads 0.0 until set, so an unset term cannot be told from a zero rate.
	 */
	private double rate30Day, rate60Day, rate90Day, rate180Day, rate360Day;

	public double get30DayRate() { return rate30Day; }
	public void set30DayRate(double rate) { rate30Day = rate; }
	public double get60DayRate() { return rate60Day; }
	public void set60DayRate(double rate) { rate60Day = rate; }
	public double get90DayRate() { return rate90Day; }
	public void set90DayRate(double rate) { rate90Day = rate; }
	public double get180DayRate() { return rate180Day; }
	public void set180DayRate(double rate) { rate180Day = rate; }
	public double get360DayRate() { return rate360Day; }
	public void set360DayRate(double rate) { rate360Day = rate; }
}
