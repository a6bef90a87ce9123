/*
 * Data holder that WeddingEditService.load fills. Groom and bride stay null when their ids are
 * absent, and nextDocumentNumber is set only for a new wedding.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeddingEditLoadResult {
    private DomWedding wedding;
    private DomPerson groom;
    private DomPerson bride;
    private List<DomParticipant> participants;
    private String nextDocumentNumber;
}
