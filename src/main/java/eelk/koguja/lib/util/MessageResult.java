package eelk.koguja.lib.util;

/**
 * Teate tulemuse väärtused.
 */
public enum MessageResult
{
    /**
     * Reordering these constants changes their ordinal values.
     */
    OK,
    Cancel,
    Yes,
    No,
    None
}
