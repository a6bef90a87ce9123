package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * implements a view for showing a given question string, and option at least two or more. use this to ask user's for an 
 * option of a single choice from the list.
 */
public class VQuestionOption extends View implements SelectionListener {

	/**
	 * Zero-based index of the chosen radio button; -1 until one is chosen.
	 */
	private int selectedAnswer = -1;
	
	private StyledText txtQuestion;	
	private final List<Button> rdbAnswers = new ArrayList<Button>();
	
	/**
	 * 
	 * @param parent composite for the root element
	 */
	public VQuestionOption(Composite parent) {
		this(parent, SWT.NONE, DEFAULT_ANSWERS_COUNT);
	}
	
	/**
	 * 
	 * @param parent composite for the root element
	 * @param questions the questions count (ignored, the default answers count is used)
	 */
	public VQuestionOption(Composite parent, int questions) {
		this(parent, SWT.NONE, DEFAULT_ANSWERS_COUNT);
	}
	
	/**
	 * 
	 * @param parent composite for the root element
	 * @param style SWT.NONE
	 * @param answers the answers count
	 */
	public VQuestionOption(Composite parent, int style, int answers) {
		super(parent, style);
		setAnswers(answers);
	}
	
	/**
	 * 
	 * @return the current selected answer, or -1, if nothing selected
	 */
	public int getSelectedAnswer() {
		return selectedAnswer;
	}
	
	/**
	 * 
	 * @return the answers count
	 */
	public int getAnswers() {
		return rdbAnswers.size();
	}
	
	/**
	 * set the answer count
	 * @param answers the answers count
	 */
	public void setAnswers(int answers) {
		// Each new button reports to widgetSelected, which uses the button's list index as the
		// answer number.
		rdbAnswers.clear();		
		for (int i=0; i < answers; i++) {
			Button btn = new Button(this, SWT.RADIO);
			rdbAnswers.add(btn);			
			btn.addSelectionListener(this);						
		}		
	}
	
	/**
	 * set the text of an answer button
	 * @param nr the answer number
	 * @param text
	 */
	public void setAnswer(int nr, String text) {		
		// nr is the zero-based list index; an out-of-range value throws IndexOutOfBoundsException.
		rdbAnswers.get(nr).setText(text);
	}
	
	/**
	 * set the question from a resources string file
	 * @param resourceKey
	 */
	public void setQuestion(String resourceKey) {
		String template = Resources.getString(resourceKey);
		txtQuestion.setText(template);	
	}
	
	/**
	 * set the question from a resources string file.<br>
	 * must be wildcards like "%s"
	 * @param resourceKey
	 * @param obj
	 */
	public void setQuestion(String resourceKey, Object[] obj) {		
		String template = Resources.getString(resourceKey);		
		txtQuestion.setText(String.format(template, obj));
	}
	
	/**
	 * enable or disable an answer button
	 * @param index
	 * @param value
	 */
	public void setAnswerEnabled(int index, boolean value) {		
		rdbAnswers.get(index).setEnabled(value);
	}
	
	/**
	 * set the question from a resources string file
	 * @param resourceKey
	 * @param address
	 * @param lstPersons
	 */
	public void setQuestion(String resourceKey, String address, List<DomPerson> lstPersons) {
		// Fills the template with the address and a comma-separated person list, then bolds the
		// address. The trailing ", " is cut, so two persons read "A, B". The bold range starts at
		// the first '%' in the template, so the address must be the first placeholder. With "At
		// %s: %s" and address "Main 1", characters 3 to 8 become bold.
		String template = Resources.getString(resourceKey);
		StringBuilder persons = new StringBuilder();
		if (lstPersons != null) {
			for (DomPerson person : lstPersons) {
				persons.append(person.toString()).append(", ");
			}
			if (persons.length() > 0) {
				persons = new StringBuilder(persons.substring(0, persons.length() - 2));
			}
		}
		
		txtQuestion.setText(String.format(template, address, persons.toString()));
		
		int start = template.indexOf('%');
		int length = address.length();
		
		if (start >= 0 && length >= 0) {
			txtQuestion.setStyleRange(new StyleRange(start, length, txtQuestion.getForeground(), txtQuestion.getBackground(), SWT.BOLD));
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Object o = e.getSource();
		
		// Radio deselection also fires here. Only a button that is now selected updates
		// selectedAnswer, so the old button's deselect event does not overwrite it.
		for (int i = rdbAnswers.size() - 1; i >= 0; i--) {
			if (rdbAnswers.get(i) == o) {
				if (rdbAnswers.get(i).getSelection()) {
					selectedAnswer = i;
				}
				break;
			}
		}		
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, true));		 
		 
		txtQuestion = new StyledText(this, SWT.NONE);	
		txtQuestion.setBackground(getBackground());
		txtQuestion.setEnabled(false);
		txtQuestion.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		txtQuestion.setWordWrap(true);				
	}

	public static final int DEFAULT_ANSWERS_COUNT = 2;	
}
