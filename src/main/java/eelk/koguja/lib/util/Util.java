package eelk.koguja.lib.util;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static conversion helpers; on null, blank or unparseable input most of them return null or an
 * empty string instead of throwing.
 */
public class Util
{
	/**
	 * Kahekohaline aastaarv teisendatakse neljakohaliseks nii, et tulemus jääks
	 * vahemikku 95 aastat minevikus kuni 4 aastat tulevikus.
	 */	
	public final static int TWO_TO_FOUR_DIGITS_MINIMUM = 95;
	
	/**
	 * Pattern yyyy-mm-dd.
	 */	
	final static Pattern isoDatePattern = Pattern.compile("(\\d{4})[\\.\\-\\/](\\d{2})[\\.\\-\\/](\\d{2})$");
	/**
	 * Pattern dd-mm-yyyy.
	 */			
	final static Pattern dayMonthYearPattern = Pattern.compile("(\\d{2})[\\.\\-\\/](\\d{2})[\\.\\-\\/](\\d{4})$");
	/**
	 * Pattern yyyy-mm.
	 */			
	final static Pattern yearMonthPattern = Pattern.compile("(\\d{4})[\\.\\-\\/](\\d{2})$");
	/**
	 * Pattern mm-yyyy.
	 */			
	final static Pattern monthYearPattern = Pattern.compile("(\\d{2})[\\.\\-\\/](\\d{4})$");
	/**
	 * Pattern yyyy.
	 */			
	final static Pattern yearPattern = Pattern.compile("(\\d{4})$");
	/**
	 * Pattern -mm-.
	 */				
	final static Pattern monthOnlyPattern = Pattern.compile("-(\\d{2})-$");
	
	/**
     * Tagastab tühikuteta stringi.
     * @param s Trimmitav sõne.
     * @return Kui etteantud parameeter on <code>null</code> või tühikutest koosnev, tagastab null, muidu s ilma
     * tühikuteta. 
     */
	public static String c(String s)
	{
		// Blank text becomes null, so a single null check covers both missing and whitespace-only
		// values.
		if (s == null)
			return null;
		else
		{
			if (s.trim().length() == 0)
				return null;
			else
				return s.trim();
		}
	}
	
    /**
     * Teisendab meta-stringi otsinguks andmebaasist. 
     * <p><ul>
     * <li>tärn (*) => protsent (%)</li>
     * <li>küsimärk (?) => _ (alaskriips)</li>
     * <li>(kui sõne ei ole jutumärkides) protsendid lähevad stringi algusse ja lõppu</li>
     * <li>jutumärgid (v.a. välimised) jäetakse töötlusest välja</li>
     * </ul></p>
     * @param s Meta-string, mida muutma hakata.
     * @return Andmebaasist otsinguks sobiv string.
     */
	public static String metaToDb(String s)
	{
		// Input is trimmed first. For example, a*b gives %a%b%, and "ab?" gives ab_ without the
		// surrounding percent signs. A % or _ already typed stays a wildcard.
		if (s == null)
			return null;
		else
		{
			String searchString = Util.d(s).replace('*', '%');
			searchString = searchString.replace('?', '_');
			
			if (searchString.startsWith("\"") && searchString.endsWith("\""))
				searchString = searchString.substring(1, searchString.length() - 1);
			else
			{			
				searchString = "%" + searchString + "%";
			}
			
		    return searchString;			
		}		
   }
	
	/**
     * Tagastab tühikuteta stringi või selle puudumisel tühja stringi.
     * @param s Trimmitav sõne.
     * @return Kui etteantud parameeter on <code>null</code>, tagastab "", muidu s ilma
     * tühikuteta. 
     */
	public static String d(String s)
	{
		if (s == null)
			return "";
		else
			return s.trim();
	}	
	
	public static boolean d(Boolean b)
	{
		if (b == null)
			return false;
		else
			return b;
	}	

	/**
     * Tagastab integeri stringina või tühja stringi, kui parameetri väärtus oli null.
     */
	public static String dInt(Integer i)
	{
		if (i == null)
			return "";
		else
			return String.valueOf(i);		
	}	
	
    /**
     * Konverteerib trimmitud stringi integeriks.
     * @param s
     * @return null, kui s oli null, tühi string, tühikud või mitte arv; muidu tagastab stringis leitud
     * integeri.
     */
	public static Integer i(String s)
	{
		// Trimmed first: " 12 " gives 12; decimals and values beyond the int range give null.
		String t = c(s);
		
		if (t == null)
			return null;
		else
			try
			{
				return Integer.valueOf(t);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
    }
	
    /**
     * Konverteerib stringi reaalarvuks.
     * @param s
     * @return null, kui s oli null, tühi string või mitte arv; muidu tagastab stringis leitud
     * reaalarvu.
     */
	public static Float strToFloat(String s)
	{
		String t = c(s);
		
		if (t == null)
			return null;
		else
		{
			// A decimal comma is accepted: "1,5" gives 1.5.
			t = t.replace(",", ".");
			
			try
			{
				return Float.valueOf(t);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
    }	

	public static String floatToStr(Float s)
	{
		if (s == null)
			return "";
		else
			return String.valueOf(s);		
	}	
	
	/**
	 * Teisendab stringi BigDecimal tüüpi arvuks.
	 * @param s
	 * @return null, kui parameeter s oli null või mitte arv, muidu vastav bigDecimal.
	 */
	public static BigDecimal strToBigDecimal(String s)
	{
		if (s == null)
			return null;
		else
		{
			try
			{
				// Not trimmed, unlike i and strToFloat: " 1" gives null.
				return new BigDecimal(s);
			} 
			catch(NumberFormatException ex)
			{
				return null;
			}
		}
	}
	
	/**
	 * Teisendab BigDecimali stringiks.
	 * @param d
	 * @return tühja stringi, kui d oli null, muidu d stringina.
	 */
	public static String bigDecimalToStr(BigDecimal d)
	{
		if (d == null)
			return "";
		else
			return String.valueOf(d);	
	}
	
	public static DateFormat getDateFormat()
	{
		// A new instance per call, because SimpleDateFormat keeps mutable state. It is lenient by
		// default, so 32.01.2020 parses as 01.02.2020.
		return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	}

	public static DateFormat getTimeFormat()
	{
		return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
	}
	
	public static String dateToStr(Date date)
	{
		// ja kui kuupäev oleks ilma väärtuseta, tagastab tühja stringi
		DateFormat format = getDateFormat();

		if (date == null)
			return "";
		else
			return format.format(date);
	}
	
	public static Date strToDate(String s)
	{
		DateFormat format = getDateFormat();

		if (s == null || s.equals(""))
			return null;
		else
			try
			{
				// The yyyy pattern reads a short year such as 76 literally, so dateYear2to4 moves
				// it into the current century window.
				return dateYear2to4(new java.sql.Date(format.parse(s).getTime()));
			}
			catch (ParseException e)
			{
				return null;
			}
	}	

	/**
	 * Teisendab yyyy, yyyy-mm, yyyy-mm-dd, mm-yyyy või dd-mm-yyyy formaadis kuupäevastringi
	 * kahe kuupäeva vahemikuks kujul algus%lõpp.
	 * @param s Kuupäevastring kujul 2014, 2014-05 jms.
	 * @return Kuupäevade vahemik; null, kui s on tühi või ei sobi ühegi formaadiga.
	 */
	public static String strToDateMore(String s)
	{
		// Returns start%end as yyyy-mm-dd strings. An exact date gives the same day twice, and a
		// day past the month end is clamped: 2014-02-30 gives 2014-02-28%2014-02-28. 05.2014 gives
		// 2014-05-01%2014-05-31, and 1950 gives 1950-01-01%1950-12-31.
		DateFormat format = getDateFormat();

		String result = null;
		String start = null;
		String end = null;

		if (s == null || s.equals(""))
		{
			return null;
		}
		else
		{
			// Order matters: mm-yyyy and yyyy also match the tail of dd-mm-yyyy, so the longer
			// forms are tried first.
			try
			{
				Calendar cal = Calendar.getInstance();
				
				int lastday = 0;
				
			    // iso formaadis kuupäev - "yyyy-mm-dd"
				Matcher m = Util.isoDatePattern.matcher(s);
			    if (m.find())
			    {
			    	start = end = m.group(1) + "-" + m.group(2) + "-";
			    	// Day 1 is set together with the month, so getActualMaximum reads that month
			    	// and not one rolled over from today's day.
			    	cal.set(Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2)) - 1, 1);
			    	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			    	lastday = cal.get(Calendar.DAY_OF_MONTH);			    	
			    	if (lastday < Integer.valueOf(m.group(3)))
			    	{
			    		start += lastday;
			    		end += lastday;
			    	}
			    	else
			    	{
			    		start += m.group(3);
			    		end += m.group(3);
			    	}
			    	return start + "%" + end;
			    }
			    // "dd-mm-yyyy"
			    m = Util.dayMonthYearPattern.matcher(s);
			    if (m.find())
			    {
			    	start = end = m.group(3) + "-" + m.group(2) + "-";
			    	cal.set(Integer.valueOf(m.group(3)), Integer.valueOf(m.group(2)) - 1, 1);
			    	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			    	lastday = cal.get(Calendar.DAY_OF_MONTH);
			    	if (lastday < Integer.valueOf(m.group(1)))
			    	{
			    		start += lastday;
			    		end += lastday;
			    	}
			    	else
			    	{
			    		start += m.group(1);
			    		end += m.group(1);
			    	}
			    	return start + "%" + end;
			    }			    
			    // iso formaadis yyyy-mm	
			    m= Util.yearMonthPattern.matcher(s);
			    if (m.find())
			    {
			    	end = m.group(1) + "-" + m.group(2) + "-";
			    	start = end + "01";
				   	cal.set(Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2)) - 1, 1);
			    	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			    	lastday = cal.get(Calendar.DAY_OF_MONTH);
			    	end += lastday;
			    	return start + "%" + end;
			    }			   
				// "mm-yyyy"
			    m = Util.monthYearPattern.matcher(s);
			    if (m.find())
			    {
			    	end = m.group(2) + "-" + m.group(1) + "-";
			    	start = end + "01";
				   	cal.set(Integer.valueOf(m.group(2)), Integer.valueOf(m.group(1)) - 1, 1);
			    	cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			    	lastday = cal.get(Calendar.DAY_OF_MONTH);
			    	end += lastday;
			    	return start + "%" + end;
			    }			    
			    // terve aasta vahemik
			    m = Util.yearPattern.matcher(s);
			    if (m.find())
			    {
			    	start = m.group(1) + "-01-01";
			    	end = m.group(1) + "-12-31";
			    	return start + "%" + end;
			    }			    		    
			    m = Util.yearPattern.matcher(s);
			    if (m.find())
			    {
			    	start = m.group(1);
			    	return start;
			    }
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		return result;
	}
	
	public static String timeToStr(Date time)
	{
		if (time == null)
			return "";
		else
		{
			DateFormat format = getTimeFormat();
			return format.format(time);
		}
	}
	
	public static Date strToTime(String s)
	{
		if (c(s) == null)
			return null;
		else
		{
			DateFormat format = getTimeFormat();
		
			try
			{
			   // The accepted text depends on the default locale's SHORT time style; the result is
			   // a java.sql.Time.
			   return new Time(format.parse(s).getTime());
			} 
            catch (ParseException e)
            {
    			return null;
            }
		}
	}	
	
	/**
	 * Teisendab stringi SQL-kuupäevakujuliseks (java.sql.Date).
	 * @param s
	 * @return null, kui parameeter s oli null või ei olnud kuupäev, muidu vastav sql.Date.
	 */
	public static java.sql.Date strToSqlDate(String s)
	{
		Date date = strToDate(s);
			
		return (date == null) ? null : new java.sql.Date(date.getTime());
	}
	
	public static Time strToSqlTime(String s)
	{
		Date time = strToTime(s);
			
		return (time == null) ? null : new Time(time.getTime());		
	}	
	
	/**
	 * Kuni 2-kohaline aastaarv teisendatakse 4-kohaliseks. Säilitatakse kuu ja
	 * päev.
	 * @param date Kuupäev, mida hakata muutma.
	 * @return 4-kohalise aastanumbriga kuupäev vahemikus 95 aastat minevikus kuni 4 aastat tulevikus.
	 */
	public static java.sql.Date dateYear2to4(Date date)
	{
		if (date == null)
			return null;

		Calendar cal = new GregorianCalendar();
		cal.setTime(date);

		// Only years below 100 move, by whole centuries, to the first year not earlier than the
		// current year minus 95: in 2025, 76 gives 1976, 30 gives 1930 and 20 gives 2020.
		if (cal.get(Calendar.YEAR) < 100)
			while(cal.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR) - TWO_TO_FOUR_DIGITS_MINIMUM)
				cal.add(Calendar.YEAR, 100);			
		
		return new java.sql.Date(cal.getTime().getTime());
	}
	
	/**
	 * Arvutab inimese vanuse etteantud kahe kuupäeva seisuga. Kui synnipaev on null või hilisem kui surmapäev, tagastab -1.
	 * @param birthdate
	 * @param deathdate Null väärtuse korral vaadeldakse seisu tänase seisuga. 
	 * @return Inimese vanus
	 */
	public static int age(Date birthdate, Date deathdate)
	{
		// Counts completed years; a null deathdate means now. For someone born 10.06.1950, the age
		// on 09.06.2000 is 49 and on 10.06.2000 is 50.
		if (birthdate == null || deathdate != null && birthdate.after(deathdate))
			return -1;
		else
		{
			Calendar birth = Calendar.getInstance();
			birth.setTime(birthdate);
			Calendar death = Calendar.getInstance();
			if (deathdate != null)
				death.setTime(deathdate);
			int yearDiff = death.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// Vaatleme seda aastat
			birth.add(Calendar.YEAR, yearDiff);		
			if (birth.after(death))
				// ei ole veel selle aasta sünnipäev.
				yearDiff--;
			return yearDiff;
		}
	}
	
	static public Set<String> createStringSet(String... strings)
	{
		// Duplicates collapse and the order is not kept.
		return new HashSet<String>(Arrays.asList(strings));
	}

	public static String setToStr(Set<?> set)
    {
        // The early return keeps the trailing-comma removal below from running on an empty
        // builder; the output order follows the set's iteration.
        if ( set == null || set.isEmpty() )
        {
            return "";
        }
        
        StringBuilder s = new StringBuilder();
        
        for ( Object o : set )
        {
            s.append(o);
            s.append(",");
        }
    
        // Kustutame lõpust koma
        s.setLength(s.length() - 1);
        
        return s.toString();
    }
	
    public static URL getResource(String path)
    {
    	if (path==null || path.trim().length()==0)
    	{
    		return null;
    	}
    	
    	// The classpath is tried first, then the path as a file; the file URL is returned without
    	// checking that the file exists. A malformed path gives null.
    	URL url = Util.class.getClassLoader().getResource(path);    	
    	if ( url == null )
    	{
    		try 
    		{
				url = new File(path).toURI().toURL();
			} 
    		catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}
    	}
    	
    	return url;
    }
    
    /**
     * Null-turvaline võrdlus: kaks nulli on võrdsed, null on väiksem kui mitte-null väärtus.
     */
    static public <T> int compare(Comparable<T> c1, T c2)
    {
        if ((c1 == null) && (c2 == null))
            return 0;

        if (c1 == null)
            return -1;

        if (c2 == null)
            return 1;

        return c1.compareTo(c2);
    }
    
    /**
     * Võrdleb kahte objekti null-turvaliselt. 
     * Kui mõlemad on null, loetakse need võrdseks; kui ainult üks on null, ei ole need võrdsed.
     *
     */
    static public <T> boolean equals(T e1, T e2)
    {
        if (e1 == null && e2 == null)
            return true;

        if (e1 == null)
            return false;

        if (e2 == null)
            return false;

        return e1.equals(e2);
    }
    
    /**
     * Tagastab bln value tekstilise transleeringu.
     */
    static public String blnToStr(Boolean b)
    {
        // The texts come from the general resources under the keys true and false.
        if (b == null)
            return "";
        else 
	        if (b)
	            return Resources.getGenString("true");
	        else
	            return Resources.getGenString("false");
    }
    
    /**
     * Lisab kollektsiooni count nulli.
     */
    static public void fill(Collection<?> c, int count)
    {
        // A count of zero or less adds nothing.
        for (int i = 0; i < count; i++)
            c.add(null);
    }
    
    /**
     * Tagastab faili baasnime faili täielikust nimest.
     * @param path Täielik failinimi koos teekonnaga, näiteks: aaaa.doc
     * @return Baasnimi, näiteks aaaa.
     */
    static public String getBaseFilename(String path)
    {
    	if (c(path) == null)
    		return null;
    	else
    	{
        	// Only the last path element is kept, and only its last extension is removed:
        	// dir/a.b.doc gives a.b, and .profile gives an empty string.
        	String fileName = new File(path).getName();
    		
            int pos = fileName.lastIndexOf(".");
            
            if(pos > -1) 
                fileName = fileName.substring(0, pos);
            
			return fileName;
    	}
    }
    
    /**
     * Teisendab java.sql.Timestampi java.sql.Dateks.
     * @param value
     * @return null, kui parameeter value oli null, muidu vastav java.sql.Date.
     */
    public static java.sql.Date timeStampToSqlDate(Timestamp value)
    {
        if (value == null)
        	return null;
        else
			return new java.sql.Date(value.getTime());
    }
}
