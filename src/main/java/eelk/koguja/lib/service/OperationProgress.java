/*
 * Progress callback for long operations, with a NO_OP that never cancels and ignores work.
 */
package eelk.koguja.lib.service;

public interface OperationProgress {
	OperationProgress NO_OP = new OperationProgress() {
		@Override public boolean isCanceled() { return false; }
		@Override public void worked(int units) { }
	};

	boolean isCanceled();

	void worked(int units);
}
