/*
 * Merges donations into one display line: the first donation sets date, amount and type, add folds
 * in further amounts and counts them, and past one the line shows only the year and a blank type.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.math.BigDecimal;
import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;

@Getter 
@Setter
public class DomDonationsSum extends DomDonationWithTypeName {
	private final Calendar date = Calendar.getInstance();
	private BigDecimal amount;
	/**
	 * Shadows the inherited typeName; being final it gets no Lombok setter, and getTypeName below
	 * reads this copy.
	 */
	private final String typeName;
	private int sumOf;

	public DomDonationsSum(DomDonationWithTypeName donation) {
		date.setTime(donation.getDonationDate());
		amount = donation.getAmount();
		setDonationObject(donation.getDonationObject());
		typeName = donation.getTypeName();
		sumOf = 1;
	}
	
	public void add(DomDonationWithTypeName donation) {
		if (donation != null) {
			// Null amounts count as zero, e.g. 10 then a null amount gives 10 with sumOf 2; a null
			// donation changes nothing.
			if (amount == null) amount = new BigDecimal("0");
			amount = amount.add(donation.getAmount() == null ? new BigDecimal("0") : donation.getAmount());
			sumOf++;
		}
	}
	
	public int getYear() {
		return date.get(Calendar.YEAR);
	}
	
	public boolean isSum() {
		return sumOf > 1;
	}
	
	public String getDate() {
		return isSum() ? "" + getYear() : Util.dateToStr(date.getTime());
	}
	
	@Override
	public String getTypeName() {
		return isSum() ? "" : typeName;
	}
}
