/*
 * Converts amounts between euros and kroons at one fixed rate and chooses a currency sign by date.
 * Dates from 1 January 2011 onward, and null, count as euro dates.
 */
package eelk.koguja.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class Currencies
{
	/**
	 * 1 euro hinna kordaja kroonides.
	 */
    private static final BigDecimal EUR_IN_EEK = new BigDecimal("15.6466");

    public final static String CURRENCY_SIGN_EEK = "kr";
    
    public final static String CURRENCY_SIGN_EUR = "\u20ac";

    /**
     * Konverteerib eurod kroonideks.
     */
    public static BigDecimal getEurInEek(BigDecimal eur)
    {
    	// The result is not rounded; its scale is the input scale plus four. For example, 10.00
    	// gives 156.466000.
    	return eur.multiply(EUR_IN_EEK);
    }

    /**
     * Konverteerib kroonid eurodesse.
     */
    public static BigDecimal getEekInEur(BigDecimal eek)
    {
    	// The result is rounded half-up to two decimals: 100 / 15.6466 ≈ 6.3912, which gives 6.39.
    	return eek.divide(EUR_IN_EEK, 2, RoundingMode.HALF_UP);
    }
    
    public static boolean isEuroDate(Date date)
    {
		// Esimene jaanuar 2011
		Calendar firstEuroDate = new GregorianCalendar(2011, 0, 1);		    	
		// Midnight on 1 January 2011 in the default time zone is not before the cutoff, so it
		// already counts as a euro date.
		return date == null || !date.before(firstEuroDate.getTime());   	
    }
    
    /**
     * Tagastab etteantud kuupäeva järgi valuutasümboli.
     */
    public static String getCurrencySymbol(Date date)
    {
    	if (isEuroDate(date))
    		return CURRENCY_SIGN_EUR;
    	else
    		return CURRENCY_SIGN_EEK;    	
    }
}
