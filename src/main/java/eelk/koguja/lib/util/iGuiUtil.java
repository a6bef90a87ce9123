package eelk.koguja.lib.util;

/**
 * Marker of the GUI side utilities (counterpart of iExceptionHandler).
 */
public interface iGuiUtil {
}
