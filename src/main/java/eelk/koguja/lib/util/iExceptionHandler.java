package eelk.koguja.lib.util;

import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.logging.log4j.Logger;

/**
 * Centralizirano rukovanje s izuzecima. Izuzetak se logira, a poruka se
 * prikazuje preko {@link #showMessage(String)}.
 * Očekuje već gotovu poruku za prikaz.
 */
public interface iExceptionHandler {

    /**
     * Standard for displaying messages.
     * @param message to be displayed
     */
    void showMessage(String message);

    /** Maksimalni broj trace-entries koji se ispisuju */
    int STACK_TRACE_LEVEL = 15;

    /**
     * Globalno rukovanje izuzecima, koja automatski raspoznaje vrstu izuzetka i rukuje njime.
     * @param t			Throwable koji se obrađuje
     * @param logger	Logger za logiranje
     * @param eh		Rukovalac izuzecima za prikaz poruke, može biti null
     * @param message	Formatirana poruka za prikaz korisniku
     * @param arguments	Argumenti formatiranja
     */
    static void handleException(Throwable t, Logger logger, iExceptionHandler eh, String message, Object... arguments) {
        if(t instanceof SQLException) handleSQLException((SQLException)t, logger, eh, message, arguments);
        else handleException(t, logger, true, eh, message, arguments);
    }

    /**
     * Rukuje SQLException-om.
     * Za otkazani upit (SQLState 57014) se poruka ne prikazuje.
     */
    static void handleSQLException(SQLException ex, Logger logger, iExceptionHandler eh, String message, Object... arguments) {
        String QUERY_CANCELLED = "57014";
        boolean showMessage =
                ex.getSQLState() == null || !ex.getSQLState().equals(QUERY_CANCELLED);

        // za cancellanu se ne prikazuje poruka kod sljedećeg poziva
        handleException(ex, logger, showMessage, eh, message, arguments);
    }



    /**
     * Rukuje eventualnim izuzetkom koji se mogao pojaviti.
     * <p>Efekti:
     * <br>1. Logira poruku, tekst izuzetka i stack trace.
     * <br>2. Vrši prikaz javne poruke.
     * @param t				<code>Throwable</code> koji se procesira
     * @param logger		Logger na koji se šalje tekstualni trag
     * @param showMessage	TRUE za prikaz korisnu poruku korisniku (vidi parametar <code>message</code>), FALSE za ne prikazivati ništa
     * @param eh			{@link iExceptionHandler}
     * @param message			Korisna poruka uzorak
     * @param arguments	Opcioni popunjivaci parametara {0}...{n} uzorka
     */
    static void handleException(Throwable t, Logger logger, boolean showMessage, iExceptionHandler eh, String message, Object... arguments) {
        // napravi neke formatirane stvari, dio za korisnike a dio za logiranje
        StringBuffer mLog = new StringBuffer(MessageFormat.format(message, arguments));
        StringBuffer mDisplay = new StringBuffer(MessageFormat.format(message, arguments));
        // logiraj detaljnu poruku
        mLog.append(" [").append(t.getMessage()).append("]");
        // javna poruka je samo do "Where"-dela
        String msg = t.getMessage();
        if(msg != null) {
            int index = msg.indexOf(" Where:");
            mDisplay.append("\n\n").append(index >= 0 ? msg.substring(0, index) : msg);
        }
        // dodaj trage greške
        addTrace(t, mLog);

        // sad vidi če postoji cause....
        Throwable cause = t.getCause();
        if(cause != null) {
            mLog.append(" Caused By [").append(cause.getMessage()).append("]");
            addTrace(cause, mLog);
            mDisplay.append("\n Caused By ").append(cause.getMessage());
        }
        // logiraj tekst
        logger.error(mLog);
        // ako je zadano pokazati prikaz
        if(showMessage && eh != null)
            eh.showMessage(mDisplay.toString());

        System.gc();
    }

    /**
     * Dodaje trage greške u <code>StringBuffer</code> za ispis u log fajl.
     * <p>Maksimalan broj traga koji se dodaju je {@link iExceptionHandler#STACK_TRACE_LEVEL}
     * @param t 		Objekt čiji se trag greške ispisuje
     * @param buffer	Buffer u koji se trag greške dodaje
     */
    static void addTrace(Throwable t, StringBuffer buffer) {
        StackTraceElement[] st = t.getStackTrace();
        if(st != null) {
            for(int k=0; k<st.length && k<STACK_TRACE_LEVEL; k++)
                if(st[k] != null) buffer.append(" [").append(st[k].toString()).append("]");
        }
    }

    /**
     * Funkcija za prikaz izuzetka i upis u log-fajl.
     * @param ex		{@link Throwable}
     * @param logger	{@link Logger}
     * @param message	Poruka
     * @param arguments	Parametri uzorka poruke
     */
    void Ex(Throwable ex, Logger logger, String message, Object... arguments);
}
