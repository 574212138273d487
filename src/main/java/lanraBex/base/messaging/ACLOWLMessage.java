package lanraBex.base.messaging;

import jade.core.Agent;
import jade.lang.acl.ACLMessage;

import lanraBex.base.OntologyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyAlreadyExistsException;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;

/**
 * ACL message with OWL content
 */
public class ACLOWLMessage extends ACLMessage
{
	private static final long serialVersionUID = -4930091829717525655L;
	
	/**
	 * Constructor
	 * 
	 * @param performative
	 */
	public ACLOWLMessage(int performative)
	{
		super(performative);
	}
	
	/* SETTERS ***********************************************************************************/
	/**
	 * Sets the {@link OWLOntology} {@code ontology} data as the content
	 * 
	 * @param ontology
	 * @throws OWLOntologyStorageException
	 */
    public void setContentOntology(OWLOntology ontology) throws OWLOntologyStorageException 
    {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // The ontology is written in the format its own manager holds for it.
	    ontology.getOWLOntologyManager().saveOntology(ontology, baos);
	    this.setContent(baos.toString());
    }
    
    /* GETTERS ***********************************************************************************/
    /**
     * Extracts an {@link OWLOntology} that in the content
     * 
     * @param ontologyManager
     * @return the ontology in the content
     * @throws OWLOntologyCreationException
     */
    public OWLOntology getContentOntology(OntologyManager ontologyManager) throws OWLOntologyCreationException
    {
    	return this.getContentOntology(ontologyManager, null);
    }
    
    /**
     * Extracts an {@link OWLOntology} that in the content
     * 
     * @param ontologyManager
     * @param agent
     * @return the ontology in the content, or the already loaded one with the same ID
     * @throws OWLOntologyCreationException
     */
    public OWLOntology getContentOntology(OntologyManager ontologyManager, Agent agent) throws OWLOntologyCreationException
    {
	    String content      = this.getContent();
	    OWLOntology ontology = null;

		// The content must not be null. It is turned into bytes with the platform default charset,
		// matching the string built in setContentOntology, so sender and receiver need the same
		// default.
		ByteArrayInputStream bais  = new ByteArrayInputStream(content.getBytes());
		
		try 
		{
	        ontology = ontologyManager.getOWLOntologyManager().loadOntologyFromOntologyDocument(bais);
		}
		catch(OWLOntologyAlreadyExistsException e)
		{
			// An ontology with the same ID is already loaded in this manager, so that existing
			// instance is returned and the message content is not applied to it.
			ontology = ontologyManager.getOWLOntologyManager().getOntology(e.getOntologyID());
		}

	   	return ontology;
	}
    /*********************************************************************************************/
    
}
