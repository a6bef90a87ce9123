package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.search.Expression;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Generic advanced search form.
 * It contains code generic for all advanced searches, such as congregation settings.
 *
 * @param <S> corresponding expression class
 */
public abstract class VAdvancedSearch <S extends Expression> extends VSearch<S> {
	
	protected DomComboViewer<DomCongregation> vwrCongregation;

  public VAdvancedSearch(Composite parent) {
    super(parent, SWT.NONE);
  }

  public VAdvancedSearch(Composite parent, int style) {
    super(parent, style);
  }
  
  /**
   * Set the list of available congregations.
   */
  public void setCongregations(List<DomCongregation> congregations) {
    // vwrCongregation is never created here; a subclass must create it before this is called, or
    // this throws a NullPointerException.
    vwrCongregation.setSource(congregations);
  }
  
}
