package eelk.koguja.lib.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Abimeetodite klass isikukoodi äratundmiseks ja kontrollimiseks.
 *
 */
public class PersonCode
{
	private PersonCode()
	{
	    // Koostaja ei tee midagi, ainult selleks, et klassi ei instantseerida
	}
	
    /**
     * Tagastab, kas antud isikukood on õige.
     * Kontrollib isikukoodi kontrollsummat ja seda,
     * et sünnikuupäeva kuu ja päev on õiged.
     * ei kontrolli seda, et sünnikuupäev oleks õiges vahemikus
     * @param code Isikukood, mida kontrollida
     * @return True, kui isikukood on korrektne.
     */
    public static boolean isCorrect(String code)
    {
        // Exactly eleven ASCII digits, the first not 0, because that digit gives the century and
        // sex.
        if (code == null)        	
            return false;

        if (code.length() != 11)
            return false;

        for (char ch : code.toCharArray())
            if (ch < '0' || ch > '9')
                return false;

        if (code.charAt(0) == '0')
            return false;

        // Kontrollsumma arvutamine:
        int s1 = 0;
        int s2 = 0;
        int w1 = 1;
        int w2 = 3;

        // Weights for the ten digits wrap from 9 to 1: first pass 1..9,1, second pass 3..9,1,2,3.
        for (int i = 0; i < code.length() - 1; i++)
        {
            int k = code.charAt(i) - '0';
            s1 += w1 * k;
            w1 = w1 % 9 + 1;
            s2 += w2 * k;
            w2 = w2 % 9 + 1;
        }

        // A remainder of 10 falls back to the second weighting, and 10 again gives check digit 0.
        int chksum = s1 % 11;

        if (chksum == 10)
            chksum = s2 % 11;

        if (chksum == 10)
            chksum = 0;

        if (chksum != code.charAt(10) - '0')
            return false;

        // Kontrollime, et kuu and päev oleks õiged.
        int month = Integer.parseInt(code.substring(3, 5));

        if (month == 0 || month > 12)
            return false;

        int day = Integer.parseInt(code.substring(5, 7));

        if (day == 0)
            return false;

        // February follows the leap year of the decoded year; other months allow 30 days, and 31
        // only in the long months.
        if (month == 2) 
        {
            int year = getYear(code);

            return new GregorianCalendar().isLeapYear(year) ? day <= 29 : day <= 28;
        } 
        else 	
        	return day <= 30 ||	((month == 1 || month == 3 || month== 5  || month == 7
        	|| month == 8 || month == 10 || month == 12) && day <= 31);
    }

    /**
     * Tagastab isikukoodist soo.
     * @param code Isikukood.
     * @return 0 - mees, 1 - naine, -1 - isikukood on null, tühi või ei alga numbriga 1-9.
     */
    public static int getSex(String code)
    {
        if (code == null || code.length() == 0)
            return -1;

        char ch = code.charAt(0);

        // An odd digit gives 0 and an even digit gives 1: 3 gives 0, 4 gives 1.
        if (ch > '0' && ch <= '9')
            return 1 - ((ch - '0') & 1);
        else
            return -1;
    }

    /**
     * Tagastab isikukoodist aastaarvu.
     * @param code Isikukood, millest aastaarvu otsida.
     * @return Isikukoodist leitud aastaarv.
     */
    private static int getYear(String code)
    {
        int yearPart = Integer.parseInt(code.substring(1, 3));
        int centuryDigit = Integer.parseInt(code.substring(0, 1));

        // 1-2 give the 1800s, 3-4 the 1900s and 5-6 the 2000s: digit 3 with 76 gives 1976.
        return yearPart + ((centuryDigit - 1 >> 1) + 18) * 100;
    }

    /**
     * Tagastab isikukoodist sünniaja.
     * @return Isikukoodist sünniaja, muidu null.
     */
    public static Date getDate(String code)
    {
        // Only codes that pass isCorrect reach the parsing below, so the substrings are all
        // digits.
        if (!isCorrect(code))
            return null;

        int day = Integer.parseInt(code.substring(5, 7));
        int month = Integer.parseInt(code.substring(3, 5));
        int year = getYear(code);

        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
