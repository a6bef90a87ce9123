package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqEstRelationship;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.ImageFactory;

/**Edit relationship.
 */
public class AEstRelationship extends AAbstractAction {
	private SeqEstRelationship seqEstRelationship;
	/**Init the class.
	 * @param dlgMain to be called for
	 * @param text to be displayed in menu
	 */
	public AEstRelationship(DlgMain dlgMain,String text) {
		super(dlgMain,text);
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.RELATIONSHIP));
	}

	
	@Override
   public void run(){
        // The sequence is created on the first run and the same instance is reused on every later
        // run.
        if(seqEstRelationship == null)
            seqEstRelationship = new SeqEstRelationship(getShell());
        Sequence.execSequence(seqEstRelationship);
	}
}
