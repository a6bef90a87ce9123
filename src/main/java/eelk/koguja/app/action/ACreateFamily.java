/*
 * Builds a family from three or more selected person results. The results are sorted by birth
 * date, earliest first, and then read in that order: the first person with sex 0 becomes the
 * father, the first with any other sex becomes the mother, and all others become children. The
 * first active address found is offered in a confirmation dialog that lists the family. Missing
 * spouse (type 2), parent–child (type 1) and sibling (type 3) relationships are then created, and
 * optionally that address is assigned to the other persons.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.PersonMaintenanceService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.LogManager;

 /**Create a family object within the database from three or more selected resultObjectPerson items.
 */
public class ACreateFamily extends AAbstractAction {
	/**
	 * The services are static, so every instance of this action uses the same service objects.
	 */
	private static final PersonReadService personReadService = new PersonReadService();
	private static final PersonMaintenanceService personMaintenanceService = new PersonMaintenanceService();
	private static final RelationshipService relationshipService = new RelationshipService();

	public ACreateFamily(DlgMain dlgMain,String text) {
		super(dlgMain,text);
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.FAMILY));
	}

	/**Here is the actual code for the action. This is called when user invokes for create family.
	 */
	public void run(){
		List<Result> results = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		if(results.size()<3){
			GuiUtil.informationDialog(getShell(),"Msg.PersonResult.NonTripleSel");
			return;
		}
		// Each comparison loads both persons through the read service. For example, birth dates
		// 1980, 1982 and 2010 give the order father, mother, child.
		Collections.sort(results, new Comparator<Result>() {

			@Override
			public int compare(Result o1, Result o2) {
				// Null results sort after all non-null ones.
				if(o1==null && o2==null)
					return 0;
				if(o1==null)
					return 1;
				if(o2==null)
					return -1;
				try{
					ServiceResult<DomPerson> person1Result = personReadService.getPerson(o1.getId());
					ServiceResult<DomPerson> person2Result = personReadService.getPerson(o2.getId());
					// A load failure is thrown here so the catch below reports it; that pair is
					// then treated as equal and the sort continues.
					if (person1Result.isFailure() || person2Result.isFailure()) {
						throw new IllegalStateException("Failed to load persons for sorting.");
					}
					DomPerson person1 = person1Result.getValue();
					DomPerson person2 = person2Result.getValue();
					return person1.getBirthDate().compareTo(person2.getBirthDate());
				}
				catch(Exception e){
					SwtExceptionHandler.instance().Ex(e,LogManager.getLogger(AEditMerge.class),Resources.getErrString("Search"));
					return 0;
				}
			}
			
		});
		try{
			DomPerson father = null, mother = null;
			List<DomPerson> persons = new ArrayList<DomPerson>(), children = new ArrayList<DomPerson>();
			DomAddress address = null;
			DomPerson addressPerson = null;
			for (Result result : results) {
				ServiceResult<DomPerson> personResult = personReadService.getPerson(result.getId());
				if (personResult.isFailure()) {
					ServiceErrorPresenter.show(personResult.getError(), LogManager.getLogger(AEditMerge.class),
							"Search");
					return;
				}
				DomPerson person = personResult.getValue();
				// The address is looked up only until one is found. For persons A (no address), B
				// (address) and C, B becomes addressPerson, and A and C go to persons. The owner
				// of the address is never put into persons.
				if(address == null){
					ServiceResult<DomAddress> addressResult = personReadService.getActiveAddress(person.getId());
					if (addressResult.isFailure()) {
						ServiceErrorPresenter.show(addressResult.getError(), LogManager.getLogger(AEditMerge.class),
								"Search");
						return;
					}
					address = addressResult.getValue();
					if(address != null)
						addressPerson = person;
					else
						persons.add(person);
				}
				else
					persons.add(person);
				
				// Because of the sort, the eldest sex-0 person becomes the father and the eldest
				// other person the mother. A second person of either sex after that becomes a
				// child, so sexes 0, 1, 0, 1 give father, mother, son, daughter.
				if(person.getSex() == 0 && father == null)
					father = person;
				else if(person.getSex() != 0 && mother == null) 
					mother = person;
				else
					children.add(person);
			}

			// Possible even with three or more selected: three sex-0 persons give a father and two
			// children but no mother.
			if(father == null || mother == null || children.size() < 1){
				GuiUtil.informationDialog(getShell(),"Msg.PersonResult.NonFamilySel");
				return;
			}
				
			
			StringBuilder family = new StringBuilder();
			family.append(father.getFirstName()+" "+father.getLastName()+"	- " + Resources.getString("VPersonPreview.lblFather"));
			family.append("\n"+mother.getFirstName()+" "+mother.getLastName()+"	- " + Resources.getString("VPersonPreview.lblMother"));
			for (DomPerson person : children) {
				family.append("\n"+person.getFirstName()+" "+person.getLastName()+"	- " + (person.getSex()==0 ? 
						Resources.getString("VPersonPreview.lblSon") : Resources.getString("VPersonPreview.lblDaughter")));
			}
			
			int result;
			// With an address the buttons are indexed 0 change address, 1 relations only and 2
			// cancel; without one they are 0 yes and 1 no.
			if(address!=null){	
				String[] buttons = {Resources.getMsgString("PersonResult.CreateFamily.ChangeAddress"), Resources.getMsgString("PersonResult.CreateFamily.RelationsOnly"), Resources.getGenString("Cancel")};
				result = GuiUtil.confirmationDialog(this.getShell(), "Msg.PersonResult.CreateFamily",buttons, 2, family.toString(), address);
			}
			else{
				String[] buttons = {Resources.getGenString("Yes"),Resources.getGenString("No")};
				result = GuiUtil.confirmationDialog(this.getShell(), "Msg.PersonResult.CreateFamily.NoAddress",buttons,1, family.toString());
			}		
			
			// With an address, 0 and 1 both create relationships; without one, only 0 does,
			// because 1 means No there.
			if(result == 0 || (result == 1 && address!=null)){		//if relationships with marriage should be created.
				boolean putIt = true;
				ServiceResult<java.util.List<DomRelationship>> relationships1Result = relationshipService.listMyRelationships(father.getId());
				// A failed lookup is treated as an empty list, so the relationship is created
				// without the duplicate check.
				List<DomRelationship> relationships = relationships1Result.isSuccess() ? relationships1Result.getValue() : new java.util.ArrayList<>();
				for (DomRelationship relationship : relationships) {
					if(relationship.getTypeId() == 2){
						if((relationship.getPerson1Id() == father.getId() && relationship.getPerson2Id() == mother.getId()) ||
								(relationship.getPerson2Id() == father.getId() && relationship.getPerson1Id() == mother.getId())){
							putIt = false;
							break;
						}
					}
					else
						continue;
				}
				if(putIt){
					DomRelationship r = new DomRelationship();
					r.setPerson1Id(father.getId());
					r.setPerson2Id(mother.getId());
					r.setTypeId(2);
					relationshipService.setRelationship(r);
				}
	
				putIt = true;
				// The mother's list is loaded separately. Whether it includes the link just
				// created for the father depends on what listMyRelationships returns; if it does
				// not, a mother-first link is added as well.
				ServiceResult<java.util.List<DomRelationship>> relationships2Result = relationshipService.listMyRelationships(mother.getId());
				relationships = relationships2Result.isSuccess() ? relationships2Result.getValue() : new java.util.ArrayList<>();
				for (DomRelationship relationship : relationships) {
					if(relationship.getTypeId() == 2){
						if((relationship.getPerson1Id() == father.getId() && relationship.getPerson2Id() == mother.getId()) ||
								(relationship.getPerson2Id() == father.getId() && relationship.getPerson1Id() == mother.getId())){
							putIt = false;
							break;
						}
					}
					else
						continue;
				}
				if(putIt){
					DomRelationship r = new DomRelationship();
					r.setPerson1Id(mother.getId());
					r.setPerson2Id(father.getId());
					r.setTypeId(2);
					relationshipService.setRelationship(r);
				}
	
				for (DomPerson child : children) {
					putIt = true;
					boolean put2it = true;
					ServiceResult<java.util.List<DomRelationship>> childRelationsResult = relationshipService.listMyRelationships(child.getId());
					List<DomRelationship> childRelations = childRelationsResult.isSuccess() ? childRelationsResult.getValue() : new java.util.ArrayList<>();
					for (DomRelationship relationship : childRelations) {
						// Only type 1 links are checked. putIt tracks the father–child link and
						// put2it the mother–child link, each in either order.
						if(relationship.getTypeId() == 1){
							if((relationship.getPerson1Id() == father.getId() && relationship.getPerson2Id() == child.getId()) ||
									(relationship.getPerson2Id() == father.getId() && relationship.getPerson1Id() == child.getId())){
								putIt = false;
							}
							if((relationship.getPerson1Id() == child.getId() && relationship.getPerson2Id() == mother.getId()) ||
									(relationship.getPerson2Id() == child.getId() && relationship.getPerson1Id() == mother.getId())){
								put2it = false;
							}
							// The scan stops early once both parent links have been found.
							if(!putIt && !put2it)
								break;
						}
						else
							continue;
					}
					if(putIt){
						DomRelationship r = new DomRelationship();
						r.setPerson1Id(father.getId());
						r.setPerson2Id(child.getId());
						r.setTypeId(1);
						relationshipService.setRelationship(r);
					}
					if(put2it){
						DomRelationship r = new DomRelationship();
						r.setPerson1Id(mother.getId());
						r.setPerson2Id(child.getId());
						r.setTypeId(1);
						relationshipService.setRelationship(r);
					}
					// Each ordered pair of distinct children is checked. The child's list is
					// reloaded for every sibling so that links created earlier in this loop can be
					// seen.
					for (DomPerson sibling : children) {
						if(child.getId() != sibling.getId()){
							putIt = true;
							childRelationsResult = relationshipService.listMyRelationships(child.getId());
							childRelations = childRelationsResult.isSuccess() ? childRelationsResult.getValue() : new java.util.ArrayList<>();
							for (DomRelationship relationship : childRelations) {
								if(relationship.getTypeId() == 3){
									if((relationship.getPerson1Id() == sibling.getId() && relationship.getPerson2Id() == child.getId()) ||
											(relationship.getPerson2Id() == sibling.getId() && relationship.getPerson1Id() == child.getId())){
										putIt = false;
										break;
									}
								}
							}
							if(putIt){
								DomRelationship r = new DomRelationship();
								r.setPerson1Id(child.getId());
								r.setPerson2Id(sibling.getId());
								r.setTypeId(3);
								relationshipService.setRelationship(r);
							}
						}
					}
				}
			}
			// Only the first dialog choice with an address found also changes addresses; the
			// relations-only choice skips this.
			if(result == 0 && address!=null){		//If address should be replaced
				List<DomPersonAddress> personAddresses = new java.util.ArrayList<>();
				personAddresses.add(new DomPersonAddress(addressPerson.getId(), address));
				for (DomPerson person : persons) {
					// Every person except the address owner gets a one-entry list holding the
					// found address. The loop stops at the first failure, and persons already
					// updated keep the change.
					ServiceResult<Integer> changeResult = personMaintenanceService.setPersonAddresses(person.getId(), personAddresses);
					if (changeResult.isFailure()) {
						ServiceErrorPresenter.show(changeResult.getError(), LogManager.getLogger(AEditMerge.class),
								"Search");
						return;
					}
				}
			}
		}
		catch(Exception e){
			// Any exception thrown after sorting, including from the relationship calls, is
			// reported here under the Search error text.
			SwtExceptionHandler.instance().Ex(e,LogManager.getLogger(AEditMerge.class),Resources.getErrString("Search"));
		}
	}
}
