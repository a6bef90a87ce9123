/*
 * Bundles one person with up to four event records (baptism, confirmation, funeral, wedding) and
 * two flags per event, for PersonEventSaveService to persist in one call. For each event, the save
 * flag decides whether it is written at all, and the create flag picks insert over update. A
 * record is written only when its save flag is true and its object is non-null. The service copies
 * the person's id into each event, so callers need not set it there.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;

public class PersonEventSaveRequest {
	private DomBaptism baptism;
	private DomConfirmation confirmation;
	/**
	 * Read only when saveBaptism is true; false means the baptism is updated through modify rather
	 * than created.
	 */
	private boolean createBaptism;
	private boolean createConfirmation;
	private boolean createFuneral;
	private boolean createWedding;
	private DomFuneral funeral;
	private DomPerson person;
	/**
	 * Gate for the whole baptism step; with false, both the baptism object and createBaptism are
	 * ignored. The other save flags work the same way for their own events.
	 */
	private boolean saveBaptism;
	private boolean saveConfirmation;
	private boolean saveFuneral;
	private boolean saveWedding;
	private DomWedding wedding;

	public DomBaptism getBaptism() {
		return baptism;
	}

	public void setBaptism(DomBaptism baptism) {
		this.baptism = baptism;
	}

	public DomConfirmation getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(DomConfirmation confirmation) {
		this.confirmation = confirmation;
	}

	public boolean isCreateBaptism() {
		return createBaptism;
	}

	public void setCreateBaptism(boolean createBaptism) {
		this.createBaptism = createBaptism;
	}

	public boolean isCreateConfirmation() {
		return createConfirmation;
	}

	public void setCreateConfirmation(boolean createConfirmation) {
		this.createConfirmation = createConfirmation;
	}

	public boolean isCreateFuneral() {
		return createFuneral;
	}

	public void setCreateFuneral(boolean createFuneral) {
		this.createFuneral = createFuneral;
	}

	public boolean isCreateWedding() {
		return createWedding;
	}

	public void setCreateWedding(boolean createWedding) {
		this.createWedding = createWedding;
	}

	public DomFuneral getFuneral() {
		return funeral;
	}

	public void setFuneral(DomFuneral funeral) {
		this.funeral = funeral;
	}

	public DomPerson getPerson() {
		return person;
	}

	public void setPerson(DomPerson person) {
		this.person = person;
	}

	public boolean isSaveBaptism() {
		return saveBaptism;
	}

	public void setSaveBaptism(boolean saveBaptism) {
		this.saveBaptism = saveBaptism;
	}

	public boolean isSaveConfirmation() {
		return saveConfirmation;
	}

	public void setSaveConfirmation(boolean saveConfirmation) {
		this.saveConfirmation = saveConfirmation;
	}

	public boolean isSaveFuneral() {
		return saveFuneral;
	}

	public void setSaveFuneral(boolean saveFuneral) {
		this.saveFuneral = saveFuneral;
	}

	public boolean isSaveWedding() {
		return saveWedding;
	}

	public void setSaveWedding(boolean saveWedding) {
		this.saveWedding = saveWedding;
	}

	public DomWedding getWedding() {
		return wedding;
	}

	public void setWedding(DomWedding wedding) {
		this.wedding = wedding;
	}
}
