/*
 * Input to WeddingEditService.save. createMode chooses create or modify, and the person ids, when
 * set, receive the marital status and congregation updates.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomWedding;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeddingSaveRequest {
    private DomWedding wedding;
    private List<DomParticipant> participants;
    private boolean createMode;
    private Integer groomPersonId;
    private Integer bridePersonId;
}
