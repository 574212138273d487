package lanraBex.base;

import jade.lang.acl.ACLMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.SystemOutDocumentTarget;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.ImpendingOWLOntologyChangeListener;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyAlreadyExistsException;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.PrefixManager;
import org.semanticweb.owlapi.model.RemoveImport;
import org.semanticweb.owlapi.util.DefaultPrefixManager;
import org.semanticweb.owlapi.util.SimpleIRIMapper;

import uk.ac.manchester.cs.owlapi.modularity.ModuleType;
import uk.ac.manchester.cs.owlapi.modularity.SyntacticLocalityModuleExtractor;

/**
 * Wraps one OWL API manager. Every mapping added through addIRIMapping is kept twice: as a mapper
 * registered with that manager (recorded in m_IRIMappers), and as an entry in m_IRIMappings.
 * Undoing a mapping removes both.
 */
public class OntologyManager {
	
	OWLOntologyManager m_owlOntologyManager;
	DataFactory m_dataFactory;
	
	QueryManager m_queryManager;
	
	/**
	 * Keyed by web IRI, so each web IRI holds one local IRI, and a later put for the same key
	 * replaces it. Several web IRIs may share one local IRI, which is why the reverse lookups
	 * return sets.
	 */
	protected HashMap<IRI, IRI> m_IRIMappings = new HashMap<>();
	
	/**
	 * The mapper registered with the OWL manager for each web IRI in m_IRIMappings.
	 */
	protected HashMap<IRI, OWLOntologyIRIMapper> m_IRIMappers = new HashMap<>();
	
	/**
	 * Constructor.
	 */
	public OntologyManager() {
		// Assigned first so the manager already exists when this instance is handed to DataFactory
		// and QueryManager below.
		m_owlOntologyManager = OWLManager.createOWLOntologyManager();
		// The data factory receives this manager; addImportToOntology and removeImportFromOntology
		// build their declarations through it.
		m_dataFactory = new DataFactory(this);
		
		m_queryManager = new QueryManager(this);
		
	}

	/**
	 * Adds an axiom to an ontology.
	 * @param ontology - OWL ontology to which axiom will be added. (Not null)
	 * @param axiom - Axioms to be added to ontology. (Not null)
	 * @return a list of changes applied to ontology.
	 */
	public List<OWLOntologyChange> addAxiom(OWLOntology ontology, OWLAxiom axiom) {
		return m_owlOntologyManager.addAxiom(ontology, axiom);
	}

	/**
	 * Adds a set of axioms to an ontology.
	 * @param ontology - OWL ontology to which axioms will be added. (Not null)
	 * @param axioms - Set of Axioms to be added to ontology. (Not null, may be empty)
	 * @return a list of changes applied to ontology.
	 */
	public List<OWLOntologyChange> addAxioms(OWLOntology ontology,
			Set<? extends OWLAxiom> axioms) {
		return m_owlOntologyManager.addAxioms(ontology, axioms);
	}
	
	/**
	 * Registers an ImpendingOWLOntologyChangeListener to receive notifications
	 * relating to changes that are about to be applied. See the documentation
	 * of ImpendingOWLOntologyChangeListener for more information.
	 * @param ontologyChangeListener - The listener
	 * @see org.semanticweb.owlapi.model.OWLOntologyManager#addImpendingOntologyChangeListener
	 * (org.semanticweb.owlapi. model.ImpendingOWLOntologyChangeListener)
	 */
	public void addImpendingOntologyChangeListener(
			ImpendingOWLOntologyChangeListener ontologyChangeListener) {
		m_owlOntologyManager.addImpendingOntologyChangeListener(ontologyChangeListener);
	}
	
	/**
	 * Adds an imported ontology to an existing ontology
	 * @param ontology - OWL ontology to which the import will be added. (Not null)
	 * @param importIRI - URI of the imported ontology to be added. (Not null)
	 * @return <code>true</code> if the import was added or <code>false</code> otherwise.
	 */
	public boolean addImportToOntology(OWLOntology ontology, IRI importIRI) {
		// A null IRI is reported as false and no change is applied. The ontology argument itself
		// is not checked.
		if (importIRI == null)
			return false;
				
			
		OWLImportsDeclaration imports = 
				m_dataFactory.getOWLDataFactory().
					getOWLImportsDeclaration(importIRI);
		
		AddImport addImport = new AddImport(ontology, imports);
		
		m_owlOntologyManager.applyChange(addImport);
		
		// True only reports that the change was submitted, whether or not an identical declaration
		// was already present.
		return true;
	}
	
	/**
	 * Adds an imported ontology to an existing ontology
	 * @param ontology - OWL ontology to which the import will be added. (Not null)
	 * @param importedOntology - OWL ontology that is imported. (Not null)
	 * @return <code>true</code> if the import was added or <code>false</code> otherwise.
	 */
	public boolean addImportToOntology(OWLOntology ontology, OWLOntology importedOntology) {
		// An anonymous imported ontology has no ontology IRI, so this returns false.
		return addImportToOntology(ontology, importedOntology.getOntologyID().getOntologyIRI());
	}
	
	/**
	 * Adds an OWL ontology IRI mapper to map from an ontology IRI to a physical IRI.
	 * @param iriMapper - iriMapper – The mapper to be added. (Not null)
	 */
	public void addIRIMapper(OWLOntologyIRIMapper iriMapper) {
		m_owlOntologyManager.addIRIMapper(iriMapper);
	}
	
	/**
	 * Maps a logical ontology IRI to a physical IRI.
	 * When an ontology is requested for the WEBIRI, 
	 * the ontology is loaded from the local IRI.
	 * @param webIRI - Ontology IRI.
	 * @param localIRI - Physical IRI
	 * @return Physical IRI mapped to.
	 */
	public IRI addIRIMapping(IRI webIRI, IRI localIRI) {
		// Both records are written together, and the mapper is kept so it can be removed later.
		SimpleIRIMapper mapper = new SimpleIRIMapper(webIRI, localIRI);
		m_owlOntologyManager.addIRIMapper(mapper);
		
		// Replaces any local IRI previously recorded for webIRI, and unregisters its mapper.
		m_IRIMappings.put(webIRI, localIRI);
		m_owlOntologyManager.removeIRIMapper(m_IRIMappers.put(webIRI, mapper));
		
		return localIRI;
	}
	
	/**
	 * Maps a logical ontology IRI to a physical File.
	 * When an ontology is requested for the webAddress, 
	 * the ontology is loaded from localFile.
	 * @param webAddress - Ontology IRI.
	 * @param localFile - File with the ontology.
	 */
	public void addIRIMapping(String webAddress, File localFile) {
		// IRI.create(File) turns the file into a file-scheme IRI, which becomes the local side of
		// the mapping.
		addIRIMapping(
				IRI.create(webAddress),
				IRI.create(localFile));
	}
	
	/**
	 * Maps a logical ontology IRI to a physical IRI wrote as a String.
	 * When an ontology is requested for the webAddress, 
	 * the ontology is loaded from localFile.
	 * @param webAddress - Ontology IRI.
	 * @param localFile - File with the ontology.
	 */
	public void addIRIMapping(String webAddress, String localFile) {
		// The string is treated as a file path, not as an IRI.
		addIRIMapping(webAddress, new File(localFile));
	}
	
	/**
	 * Checks if an ontology with a certain IRI was loaded.
	 * @param ontologyIri – The IRI of the ontology to search for. (Not null).
	 * @return <code>true</code> if the ontology identified 
	 * by ontologyIri is in the set of loaded ontologies, 
	 * or <code>false</code> otherwise.
	 */
	public boolean containsOntology(IRI ontologyIri) {
		// A null IRI answers false instead of being passed to the OWL manager.
		if (ontologyIri == null)
			return false;
		
		return m_owlOntologyManager.contains(ontologyIri);
	}
	
	/**
	 * Checks if a specified ontology is loaded.
	 * @param ontology - The ontology to check.
	 * @return <code>true</code> if the ontology is loaded, or 
	 * <code>false</code> otherwise.
	 */
	public boolean containsOntology(OWLOntology ontology)
	{
		// Looked up by ontology ID, so a different object with the same ID also counts as
		// contained.
		if (ontology == null)
			return false;
		
		return m_owlOntologyManager.contains(ontology.getOntologyID());
	}
	
	public boolean containsOntology(String ontologyIri) {
		return containsOntology(IRI.create(ontologyIri));
	}
	
	/**
	 * Creates a new, empty ontology. A "random" (see documentation of 
	 * createOntology()) ontology IRI can be accessed by getting the
	 * ontology ID (see getOntologyID() in OWLOntology), and the physical 
	 * URI of the ontology will also be the automatically generated IRI.
	 * @return The OWLOntology created and appropriate OWLOntologyID.
	 * @throws OWLOntologyCreationException – If the ontology already exists,
	 * or some other problem occurred whilst creating the ontology.
	 */
	public OWLOntology createEmptyOntology()
			throws OWLOntologyCreationException {
		// The ontology gets a generated IRI; read it back from the returned ontology's ID.
		return m_owlOntologyManager.createOntology();
	}
	
	/**
	 * Creates a new, empty ontology that has the specified ontology IRI.
	 * @param iri – The IRI that the ontology should have. (Not null). 
	 * If this is an ontology IRI, and there is a mapper that maps the ontology
	 * IRI to a physical IRI (see OWLOntologyIRIMapper), then the 
	 * ontology will also be saved to this mapped physical IRI.
	 * @return The OWLOntology created and appropriate OWLOntologyID.
	 * @throws OWLOntologyCreationException – If the ontology already exists, 
	 * or some other problem occurred whilst creating the ontology.
	 */
	public OWLOntology createEmptyOntologyWithIRI(IRI iri)
			throws OWLOntologyCreationException {

		return m_owlOntologyManager.createOntology(iri);
	}
	
	/**
	 * Extracts an entities module for entities in a specified signature of 
	 * entities, using a specified module type.
	 * @param containingOntology – The ontology that the module will be extracted from. (Not null).
	 * @param moduleType – The module type to be used for extraction, e.g. the STAR module type.
	 * @param entities – The entities (classes, object properties, data properties), 
	 * for which the module will be extracted.
	 * @return The module axioms of the signature relative to the ontology and module type.
	 */
	public Set<OWLAxiom> extractModule(
			OWLOntology containingOntology,
			ModuleType moduleType,
			OWLEntity... entities) {
		
		// Collects the varargs into a set, so duplicate entities collapse. No arguments yield an
		// empty set, which gives an empty module.
		Set<OWLEntity> entSet = new HashSet<>();
		
		for (OWLEntity entity : entities) {
			entSet.add(entity);
		}
		
		return extractModule(entSet, containingOntology, moduleType);
	}
	
	/**
	 * Extracts an entities module for entities in a specified signature of entities, 
	 * using a specified module type.
	 * @param entities – The entities for which the module will be extracted. (Not null).
	 * @param containingOntology – The ontology that the module will be extracted from. (Not null).
	 * @param moduleType – The module type to be used for extraction, e.g. the STAR module type.
	 * @return The module axioms of the signature relative to the ontology and module type.
	 */
	public Set<OWLAxiom> extractModule(
			Set<OWLEntity> entities,
			OWLOntology containingOntology,
			ModuleType moduleType) {

		Set<OWLAxiom> axioms;
		
		// An empty signature returns a new empty set without building an extractor.
		if (entities.isEmpty()) {
			axioms = new HashSet<>();
		}
		
		else {
			SyntacticLocalityModuleExtractor extractor = new SyntacticLocalityModuleExtractor(
				m_owlOntologyManager, containingOntology, moduleType);

			axioms = extractor.extract(entities);
		}
		
		return axioms;
	}

	/**
	 * Extracts an entities module for entities in a specified signature of 
	 * entities, using a specified module type as an ontology.
	 * @param newOntologyIRI – The IRI of the new ontology.
	 * @param containingOntology – The ontology that the module will be extracted from. (Not null).
	 * @param moduleType – The module type to be used for extraction, e.g. the STAR module type.
	 * @param entities – The entities (classes, object properties, data properties), 
	 * for which the module will be extracted.
	 * @return The module axioms of the signature relative to the ontology and module type 
	 * as a ontology
	 * @throws OWLOntologyCreationException – exception.
	 */
	public OWLOntology extractModuleAsOntology(
			IRI newOntologyIRI,
			OWLOntology containingOntology,
			ModuleType moduleType, 
			OWLEntity... entities) throws OWLOntologyCreationException {
		
		// Duplicates collapse here as well; no arguments still go to the extractor.
		Set<OWLEntity> entSet = new HashSet<>();
		
		for (OWLEntity entity : entities) {
			entSet.add(entity);
		}

		return extractModuleAsOntology(newOntologyIRI, entSet, containingOntology,
				moduleType);
	}
	
	/**
	 * Extracts an entities module for entities in a specified signature of entities, 
	 * using a specified module type as an ontology.
	 * @param newOntologyIRI – The IRI of the new ontology.
	 * @param entities – The entities for which the module will be extracted. (Not null).
	 * @param containingOntology – The ontology that the module will be extracted from. (Not null).
	 * @param moduleType – The module type to be used for extraction, e.g. the STAR module type.
	 * @return The module axioms of the signature relative to the ontology and module type 
	 * as a ontology
	 * @throws OWLOntologyCreationException – exception.
	 */
	public OWLOntology extractModuleAsOntology(
			IRI newOntologyIRI,
			Set<OWLEntity> entities,
			OWLOntology containingOntology,
			ModuleType moduleType
			) throws OWLOntologyCreationException {

		// Unlike the set overload of extractModule, there is no short-circuit for an empty
		// signature; the extractor always runs and creates the ontology.
		SyntacticLocalityModuleExtractor extractor = new SyntacticLocalityModuleExtractor(
			m_owlOntologyManager, containingOntology, moduleType);

		return extractor.extractAsOntology(entities, newOntologyIRI);
		
	}

	/**
	 * Serializes an ontology, using its own manager, into the content of a JADE ACL message.
	 * @param message - Message whose content is set.
	 * @param ontology - Ontology to be serialized.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void fillJadeACLMessageContent(ACLMessage message, OWLOntology ontology) 
    		throws OWLOntologyStorageException {
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
    	// Serialized with the ontology's own manager rather than m_owlOntologyManager. This lets
    	// ontologies owned by another manager be sent too, in whatever format that manager holds
    	// for them.
    	ontology.getOWLOntologyManager().saveOntology(ontology , baos);
    	
    	// toString uses the platform default charset, and getOntologyFromACLMessage decodes with
    	// getBytes in the default charset. A message round trip therefore holds only when sender
    	// and receiver share that default.
    	message.setContent(baos.toString());
    	
    }
    
    /**
     * 
     * @return Set of all currently loaded ontologies.
     */
    public Set<OWLOntology> getAllOntologies() {
    	// Same result as getOntologies; both read the OWL manager's loaded set.
    	return m_owlOntologyManager.getOntologies();
    }
	
	public DataFactory getDataFactory() {
		return m_dataFactory;
	}
	
	/**
	 * Gets the web IRIs that are mapped to a local IRI, looking for the keys.
	 * @param localIRI - Local IRI the web IRIs are mapped to.
	 * @return Set of web IRIs mapped to localIRI.
	 */
	public Set<IRI> getIRIMappingFromLocalIRI(IRI localIRI) {
		// Linear scan over all mappings. The result is never null, only empty when nothing maps to
		// localIRI.
		Iterator<Map.Entry<IRI, IRI>> it = m_IRIMappings.entrySet().iterator();
		
		HashSet<IRI> set = new HashSet<>();

		while (it.hasNext()) {
			Map.Entry<IRI, IRI> entry = it.next();
			
			// Compared by IRI equality, so a local IRI built from a different spelling of the same
			// path does not match.
			if (entry.getValue().equals(localIRI))
				set.add(entry.getKey());
		}
		return set;
	}
	
	/**
	 * Gets the mapping that was applied to an IRI, that may be the IRI of 
	 * the ontology.
	 * @param webIRI - Web IRI.
	 * @return the mapped IRI (local) or <code>null</code> if there is no such mapping.
	 */
	public IRI getIRIMappingFromWebIRI(IRI webIRI) {
		return m_IRIMappings.get(webIRI);
	}
	
	/**
	 * 
	 * @return Set of all currently loaded ontologies.
	 */
	public Set<OWLOntology> getOntologies() {
		return m_owlOntologyManager.getOntologies();
	}
	
	/**
	 * Returns the ontology which has the specified ontology IRI.
	 * This method has different semantics depending on whether or
	 * not OWL implicit import declaration is enabled 
	 * (see setImplicitImportDeclarationEnabled(boolean)). By 
	 * default, it is enabled for OWLOntologyManager instances 
	 * created using OWLManager.
	 * 
	 * If implicit import declaration is enabled then 
	 * the following semantics are adhered to:
	 * 1) If the manager knows about an ontology that has the 
	 * specified ontology IRI (i.e. it has been loaded by or 
	 * created by the manager) then this ontology will be returned.
	 * 
	 * 2) Failing this, if listeners have been registered or mappers
	 * have been setup, and if the ontology IRI is physical, then an
	 * attempt will be made to load this ontology in accordance with
	 * the listeners and mappers. If this attempt is successful then
	 * the ontology that has been loaded will be made known to the manager,
	 * added to the imports closure of the null ontology, and returned.
	 * 
	 * 3) Failing this, if the ontology IRI is not physical, 
	 * then an attempt to load the ontology from the location identified
	 * by appending "?ontology=ontologyIRI" as a query
	 * string will be made using listeners and mappers. 
	 * 
	 * 4) Failing this, if the ontology IRI has a specified HTTP VirtualHost
	 * setup via setVirtualHost(String, String) then an attempt will be made
	 * to load this ontology using the standard IRI mapping mechanism e.g. OWLOntologyIRIMapperImpl.
	 * 
	 * 5) Failing this, an attempt will be made to load the ontology from the 
	 * IRI just in case the IRI is an IRI that can be used to physically obtain
	 * the ontology.
	 * 
	 * 6) Failing this null will be returned.
	 * 
	 * If this method returns an ontology it is guaranteed that this ontology 
	 * is known to the manager.
	 * 
	 * The semantics of this method are the same as loadOntology(IRI) with
	 * the sole differences being that loadOntology(IRI) is guaranteed to 
	 * try to load an ontology from the specified IRI, and throws exceptions
	 * if problems occur. It is guaranteed that loadOntology(IRI) deals with
	 * physical IRIs and that all mapping and location resolution mechanisms 
	 * are used. If an OWLOntology is returned it is guaranteed that the ontology
	 * IRI of this ontology will be the same as the specified IRI. If the ontology
	 * cannot be loaded an exception (e.g. an OWLOntologyDocumentAlreadyExistsException,
	 * IOException, or UnparsableOntologyException) will be thrown.
	 * @param ontologyIri The IRI of the ontology: Not null
	 * @return The ontology or null if there is no such ontology known or loadable
	 * as specified above.
	 */
	public OWLOntology getOntology(IRI ontologyIri) {
		// May load from mappers or the network when the IRI is not yet known, and returns null
		// instead of throwing.
		return m_owlOntologyManager.getOntology(ontologyIri);
	}
	
	public OWLOntology getOntology(String ontologyIri) {
		// Same lookup as the IRI overload, with the string converted on each call.
		return m_owlOntologyManager.getOntology(IRI.create(ontologyIri));
	}
	
	/**
	 * Gets the IRI of the document that contains the specified ontology.
	 * An document IRI will exist when an ontology is loaded from a physical
	 * URI, or when an ontology is created by calling 
	 * createOntology(IRI). In the case where an ontology is created with a 
	 * "random" ontology IRI by calling createOntology() then the document 
	 * IRI will be determined in a least surprise way. For example (depending
	 * on the actual implementation of the OWLOntologyManager in use), if a 
	 * local "cache" is specified, and the manager maps ontology IRIs to local
	 * cache IRIs, then if a query is made for the document IRI of the created 
	 * ontology, then the local cache IRI will be returned.
	 * @param ontology The ontology whose document IRI is to be retrieved: 
	 * Not null, must exist in the imports closure of this manager
	 * @return The IRI of the document that contains ontology.
	 * @throws UnknownOWLOntologyException if ontology does not exist 
	 * in the imports closure of this manager
	 */
	public IRI getOntologyDocumentIRI(OWLOntology ontology) {
		return m_owlOntologyManager.getOntologyDocumentIRI(ontology);
	}
	
	/**
	 * Loads an ontology from the content of a JADE ACL message. If the ontology
	 * is already loaded, the loaded one is returned.
	 * @param message - Message whose content holds the serialized ontology.
	 * @return The ontology contained in the message.
	 * @throws OWLOntologyCreationException - If there was a problem loading the ontology.
	 */
	public OWLOntology getOntologyFromACLMessage(ACLMessage message) 
    		throws OWLOntologyCreationException{
    	
    	// The message content must be set; the whole content string is parsed as one ontology
    	// document.
    	ByteArrayInputStream bais = new ByteArrayInputStream(
    			message.getContent().getBytes());
    
    	OWLOntology ontology;

    	try {
			ontology = m_owlOntologyManager.loadOntologyFromOntologyDocument(bais);
		} catch (OWLOntologyAlreadyExistsException e) {
			ontology = m_owlOntologyManager.getOntology(e.getOntologyID());
		}
    	
    	return ontology;
    }
	
	/**
	 * Gets the OWL ontology IRI for an ontology, thas has been mapped
	 * through {@link #addIRIMapping(IRI, IRI)} or
	 * {@link #addIRIMapping(String, File)}, etc.
	 * @param ontology OWL Ontology to query.
	 * @return The IRI of the ontology.
	 */
	public IRI getOntologyIRI(OWLOntology ontology) {
		// The document IRI is what mappings store as their local IRI, so reverse-looking it up
		// finds the web IRI the ontology was mapped under. The ontology must be loaded in this
		// manager.
		IRI ontoIRI = m_owlOntologyManager.getOntologyDocumentIRI(ontology);
		
		Set<IRI> set = getIRIMappingFromLocalIRI(ontoIRI);
		
		if (set != null && !set.isEmpty()) {
			// When several web IRIs map to the same local IRI, HashSet order decides which one is
			// returned, so the choice is not stable across runs.
			IRI mappedIRI = set.iterator().next();
			
			if (mappedIRI != null)
				return mappedIRI;
		}
		
		// With no mapping, this falls back to the IRI in the ontology ID, which is null for an
		// anonymous ontology.
		return ontology.getOntologyID().getOntologyIRI();
	}
	
	public OWLDataFactory getOWLDataFactory() {
		// Returns the OWL API factory held inside m_dataFactory, not the wrapper itself.
		return m_dataFactory.getOWLDataFactory();
	}
	
	/**
	 * Gets ONTOLOGY MANAGER.
	 * @return The OWLOntologyManager for this ontology manager.
	 * @see org.semanticweb.owlapi.model.OWLOntologyManager
	 */
	public OWLOntologyManager getOWLOntologyManager() {
		return m_owlOntologyManager;
	}
	
	public QueryManager getQueryManager() {
		return m_queryManager;
	}
	
	/**
	 * Create a Prefix Manager (DefaultPrefixManager) for the desired ontology.
	 * The prefix is: "[ontologyIRI]#".
	 * @param ontology ONTOLOGY OBJECT.
	 * @return A new PrefixManager, with the desired ontology prefix.
	 * @see org.semanticweb.owlapi.util.DefaultPrefixManager
	 */
	public PrefixManager getSimplePrefixManager(OWLOntology ontology) {
		// The prefix is the resolved ontology IRI plus "#". An IRI ending in "/onto" gives a
		// prefix ending in "/onto#". An IRI that already ends in "#" gives one ending in "##".
		return new DefaultPrefixManager(getOntologyIRI(ontology).toString() + "#");
	}
	
	/**
	 * Loads an ontology from a file and creates a mapping IRI.
	 * @param localfile - OWL/RDF/XML(or other formats) File to load from.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(File localfile) 
    		throws OWLOntologyCreationException {
    	// The file is loaded by its file-scheme IRI, and that IRI becomes the local side of the
    	// mapping.
    	return loadAndMapOntology(IRI.create(localfile));
    }
	
	/**
	 * Loads an ontology from a file and creates a mapping IRI to
	 * the ontology.
	 * @param ontologyFile - OWL/RDF/XML(or other formats) File to load.
	 * @param webIRI - IRI used to map to the ontology.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exception
	 */
	public OWLOntology loadAndMapOntology(File ontologyFile, IRI webIRI) 
    		throws OWLOntologyCreationException {
    	// The file becomes a file-scheme IRI, and the two-IRI overload registers the mapping
    	// before loading.
    	return loadAndMapOntology(
    			IRI.create(ontologyFile), webIRI);
    }
	
	/**
	 * Loads an ontology from a file and creates a mapping IRI to
	 * the ontology.
	 * @param ontologyFile - OWL/RDF/XML(or other formats) File to load.
	 * @param webIRI - IRI to be mapped to the ontology.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exception
	 */
	public OWLOntology loadAndMapOntology(File ontologyFile, String webIRI) 
    		throws OWLOntologyCreationException {
    	// Both strings pass through the two-IRI overload, so the mapping is registered before the
    	// load.
    	return loadAndMapOntology(
    			IRI.create(ontologyFile), 
    			IRI.create(webIRI));
    }
	
	/**
	 * Loads an ontology from a physical URI and creates a mapping IRI.
	 * @param localIRI - ontology physical URI.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(IRI localIRI) 
    		throws OWLOntologyCreationException {
		// The load must come first here, since the web IRI used as the key is the ontology IRI
		// read from the loaded document.
		OWLOntology ontology = loadOntology(localIRI);
    	// The key is the ontology's declared IRI, and the value is the physical IRI it was read
    	// from.
    	addIRIMapping(ontology.getOntologyID().getOntologyIRI(), localIRI);
    	return ontology;
    }
	
	/**
	 * Loads an ontology from a physical URI and creates a mapping IRI to
	 * the same ontology.
	 * @param localIRI - ontology physical URI.
	 * @param webIRI - IRI to be mapped.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(IRI localIRI, IRI webIRI) 
    		throws OWLOntologyCreationException {
		// The mapping is registered before loading, so anything resolving webIRI during or after
		// this load goes to localIRI. The mapping stays even if the load throws.
		addIRIMapping(webIRI, localIRI);
		
    	return loadOntology(localIRI);
    }

	/**
	 * Loads an ontology from a physical URI,and creates a mapping IRI to
	 * the same ontology.
	 * @param localIRI - ontology physical URI.
	 * @param webIRIstring - IRI to be mapped.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(IRI localIRI, String webIRIstring) 
    		throws OWLOntologyCreationException {
    	// Delegates to the two-IRI overload, so the mapping is in place before loading.
    	return loadAndMapOntology(localIRI, IRI.create(webIRIstring));
    }

	/**
	 * Loads an ontology from a string that indicates the ontology physical URI,
	 * creating a mapping IRI to the same ontology.
	 * @param ontologyString - OWL/RDF/XML(or other formats) String (ontology physical URI).
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(String ontologyString) 
    		throws OWLOntologyCreationException {
    	// The string must be a physical IRI, not a file path; it is converted without resolving it
    	// against the file system.
    	return loadAndMapOntology(IRI.create(ontologyString));
    }
	
	/**
	 * Loads an ontology from a physical URI,and creates a mapping IRI to
	 * the same ontology.
	 * @param localIRIstring - ontology physical URI.
	 * @param webIRIstring - IRI to be mapped.
	 * @return loaded ontology.
	 * @throws OWLOntologyCreationException - exceptions
	 */
	public OWLOntology loadAndMapOntology(String localIRIstring, String webIRIstring) 
    		throws OWLOntologyCreationException {
    	// Both sides are parsed as IRIs, so a plain file path needs the File overloads instead.
    	return loadAndMapOntology(IRI.create(localIRIstring), IRI.create(webIRIstring));
    }
	
	/**
	 * Loads an ontology from a file. The ontology will be loaded into this
	 * manager and given an ontology IRI which is the same as the physical IRI. 
	 * To load an ontology and give it a different ontology IRI, see
	 * {@link #setOntologyDocumentIRI(OWLOntology, IRI)}.
	 * @param ontologyFile The File to load: Not null
	 * @return The loaded ontology: Not null
	 * @throws OWLOntologyCreationException - If there was a problem 
	 * loading the ontology.
	 */
	public OWLOntology loadOntology(File ontologyFile)
			throws OWLOntologyCreationException {

		// The file is identified by its file-scheme IRI.
		return loadOntology(IRI.create(ontologyFile));
	}
	
	/**
	 * Loads an ontology from a physical IRI. The ontology will
	 * be loaded into this manager and given an ontology IRI 
	 * which is the same as the physical IRI. To load an ontology
	 * and give it a different ontology IRI, see setOntologyDocumentIRI(OWLOntology, IRI).
	 * @param iri The ontologyPhysicalIRI to load the ontology from: Not null
	 * @return The loaded ontology: Not null
	 * @throws OWLOntologyCreationException - If there was a problem loading the ontology.
	 */
	public OWLOntology loadOntology(IRI iri)
			throws OWLOntologyCreationException {

		// Throws rather than returning null when the document cannot be loaded or its ontology
		// already exists.
		return m_owlOntologyManager.loadOntology(iri);
	}

	/**
	 * Loads an OWL ontology using a string that indicates the ontology IRI.
	 * To load an ontology and give it a different ontology IRI, see 
	 * setOntologyDocumentIRI(OWLOntology, IRI).
	 * @param ontologyIRIstring - IRI of the ontology as String.
	 * @return The loaded ontology.
	 * @throws OWLOntologyCreationException - If there was a problem 
	 * loading the ontology.
	 */
	public OWLOntology loadOntology(String ontologyIRIstring)
			throws OWLOntologyCreationException {
		return loadOntology(IRI.create(ontologyIRIstring));
	}

	/**
	 * Merges two or more ontologies in a new ontology and returns it.
	 * @param mergedOntologyIRI - Resultant ontology physical IRI.
	 * @param ontologies - Ontologies to be merged.
	 * @return new ontology, with the merged ontologies.
	 * @throws OWLOntologyCreationException exceptions.
	 * @throws OWLOntologyStorageException exceptions.
	 * @throws IOException exceptions.
	 */
	public OWLOntology mergeOntologies(IRI mergedOntologyIRI,
			OWLOntology... ontologies)
			throws OWLOntologyCreationException, 
				OWLOntologyStorageException, IOException {

		// Rejected before anything is created, so a call with zero or one ontology leaves the
		// manager unchanged.
		if (ontologies.length < 2)
			throw new IllegalArgumentException("There were not enough ontologies"
					+ " to be merged."
					+ "Please, give at least 2 ontologies as parameters");

		// The merged ontology is registered in the manager before copying starts. If a later step
		// throws, it stays loaded and partly filled. An IRI that is already in use fails here.
		OWLOntology mergedOntology = createEmptyOntologyWithIRI(mergedOntologyIRI);

		for (OWLOntology ontology : ontologies) {
			// Only each ontology's own axioms are copied; imported content is carried over as
			// import declarations below. Axioms repeated across inputs appear once in the result.
			addAxioms(mergedOntology, ontology.getAxioms());

			Set<OWLOntology> imports = ontology.getImports();

			// Each import is re-declared by the imported ontology's IRI. Anonymous imports have
			// none and are skipped through the null check in addImportToOntology.
			for (OWLOntology onto : imports)
				addImportToOntology(mergedOntology, onto);
		}
		return mergedOntology;
	}

	/**
	 * Merges two or more ontologies in a new ontology and returns it. It also
	 * creates and auto generates a new physical IRI for this new 
	 * ontology.
	 * @param ontologies - Ontologies to be merged.
	 * @return new ontology, with the merged ontologies.
	 * @throws OWLOntologyCreationException exceptions.
	 * @throws OWLOntologyStorageException exceptions.
	 * @throws IOException exceptions.
	 */
	public OWLOntology mergeOntologies(OWLOntology... ontologies)
			throws OWLOntologyCreationException, 
			OWLOntologyStorageException, IOException {
		
		// The merged IRI string comes from m_queryManager, and the call then follows the same path
		// as an explicit IRI.
		return mergeOntologies(IRI.create(m_queryManager.getNewMergedOntologyIRIString()), ontologies);
	}

	/**
	 * Merges two or more ontologies in a new ontology and returns it.
	 * @param mergedOntologyIRI - Resultant ontology physical IRI.
	 * @param ontologies - Ontologies to be merged.
	 * @return new ontology, with the merged ontologies.
	 * @throws OWLOntologyCreationException exceptions.
	 * @throws OWLOntologyStorageException exceptions.
	 * @throws IOException exceptions.
	 */
	public OWLOntology mergeOntologies(String mergedOntologyIRI,
			OWLOntology... ontologies)
			throws OWLOntologyCreationException, 
			OWLOntologyStorageException, IOException {
		
		return mergeOntologies(IRI.create(mergedOntologyIRI), ontologies);
	}

	/**
	 * Saves an ontology to the standard system output
	 * @param ontology The ontology to be saved.
	 * @throws OWLOntologyStorageException – if an error occure whilst saving
	 */
	public void printOntologyToSystemOut(OWLOntology ontology) throws OWLOntologyStorageException {
		// Writes in the format the manager records for the ontology.
		m_owlOntologyManager.saveOntology(ontology, new SystemOutDocumentTarget());
	}

	/**
	 * Removes all import declarations from an ontology.
	 * @param ontology - OWL Ontology that will have it's imports removed.
	 */
	public void removeAllImportsFromOntology(OWLOntology ontology) {
		// The declarations themselves are read, so imports of ontologies that are not loaded go too.
		Set<OWLImportsDeclaration> imports = ontology.getImportsDeclarations();
		
		for (OWLImportsDeclaration importDeclaration : imports)
			removeImportFromOntology(ontology, importDeclaration.getIRI());
	}
	
	/**
	 * Removes all ontologies from this ontology manager.
	 */
	public void removeAllOntologies() {
		Set<OWLOntology> ontologies = m_owlOntologyManager.getOntologies();
		
		for (OWLOntology ontology : ontologies)
			removeOntology(ontology);
	}
	
	/**
	 * Removes all ontologies from this ontology manager, and all 
	 * of the mappings that were made from the OWLManager.
	 */
	public void removeAndUnmapAllOntologies() {
		Set<OWLOntology> ontologies = m_owlOntologyManager.getOntologies();
		
		for (OWLOntology ontology : ontologies)
			removeAndUnmapOntology(ontology);
	}
	
	/**
	 * Removes an ontology from this ontology manager, 
	 * and its mapped IRI, using the ontology IRI.
	 * @param ontology - ONTOLOGY to be removed.
	 */
	public void removeAndUnmapOntology(OWLOntology ontology) {
		if (ontology != null) {
			// The web IRI is looked up before removeOntology because getOntologyIRI asks the
			// manager for the document IRI, which is only possible while the ontology is still
			// loaded. Only the one web IRI that getOntologyIRI picks is unmapped, even if others
			// point to the same local IRI.
			removeIRIMappingByWebIRI(getOntologyIRI(ontology));
			
			m_owlOntologyManager.removeOntology(ontology);
		}
			
	}
	
	/**
	 * Removes an imported ontology from an existing ontology.
	 * @param ontology - OWL ontology from which the import will be removed. (Not null)
	 * @param importIRI - URI of the imported ontology to be removed. (Not null)
	 * @return <code>true</code> if the import was removed or 
	 * <code>false</code> otherwise.
	 */
	public boolean removeImportFromOntology(OWLOntology ontology, IRI importIRI) {
		// Mirrors addImportToOntology: false for a null IRI, otherwise the change is submitted and
		// true is returned.
		if (importIRI == null)
			return false;
				
		OWLImportsDeclaration imports = 
				m_dataFactory.getOWLDataFactory().
					getOWLImportsDeclaration(importIRI);
		
		RemoveImport rmImport = new RemoveImport(ontology, imports);
		
		m_owlOntologyManager.applyChange(rmImport);
		
		return true;
	}
	
	/**
	 * Removes an imported ontology from an existing ontology.
	 * @param ontology - OWL ontology from which the import will be removed. (Not null)
	 * @param importedOntology - OWL ontology that is imported. (Not null)
	 * @return <code>true</code> if the import was removed or <code>false</code> otherwise.
	 */
	public boolean removeImportFromOntology(OWLOntology ontology,
			OWLOntology importedOntology) {
		// An anonymous imported ontology has no ontology IRI, so this returns false.
		return removeImportFromOntology(ontology, importedOntology.getOntologyID().getOntologyIRI());
	}
	
	/**
	 * Removes the mappings of the web IRIs that are mapped to a local IRI, looking for the keys.
	 * @param localIRI - Local IRI whose mappings are removed.
	 * @return Set of web IRIs that were removed.
	 */
	public Set<IRI> removeIRIMappingByLocalIRI(IRI localIRI) {
		// Each entry in m_IRIMappings is dropped together with its mapper in the OWL manager.
		Iterator<Map.Entry<IRI, IRI>> it = m_IRIMappings.entrySet().iterator();
		
		HashSet<IRI> set = new HashSet<>();
		
		while (it.hasNext()) {
			Map.Entry<IRI, IRI> entry = it.next();
			
			if (entry.getValue().equals(localIRI)) {
				set.add(entry.getKey());
				m_owlOntologyManager.removeIRIMapper(m_IRIMappers.remove(entry.getKey()));
				// Removal goes through the iterator so entries can be dropped mid-loop without a
				// ConcurrentModificationException.
				it.remove();
			}
		}
		
		return set;
	}
	
	/**
	 * Erases an IRI mapping that was mapping the web IRI
	 * used as a key. The web IRI is normally the OntologyID
	 * IRI of the ontology.
	 * @param webIRI - web IRI used as the mapped key.
	 * @return the IRI that was mapped to, or null if none was found.
	 */
	public IRI removeIRIMappingByWebIRI(IRI webIRI) {
		// The mapper registered by addIRIMapping is removed too. A web IRI that was never mapped
		// returns null and touches nothing.
		IRI localIRI = m_IRIMappings.remove(webIRI);
		
		if (localIRI != null)
			m_owlOntologyManager.removeIRIMapper(m_IRIMappers.remove(webIRI));
		
		return localIRI;
	}
	
	/**
	 * Removes the specified ontology.
	 * @param ontology The ontology to be removed.
	 */
	public void removeOntology(OWLOntology ontology) {
		// A null ontology is ignored rather than passed to the OWL manager.
		if (ontology != null)
			m_owlOntologyManager.removeOntology(ontology);
	}
	
	/**
	 * Saves an ontology in the default location.
	 * @param ontology - Ontology to be saved.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void saveOntology(OWLOntology ontology) 
			throws OWLOntologyStorageException {
		// Saves to the ontology's current document IRI in the format the manager records for it.
		saveOntology(ontology, 
				m_owlOntologyManager.getOntologyFormat(ontology));
	}
	
	/**
	 * Saves an ontology to a file.
	 * @param ontology - Ontology to be saved.
	 * @param file - File to save the ontology to.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void saveOntology(OWLOntology ontology, File file) 
			throws OWLOntologyStorageException {
		// Keeps the ontology's current format while writing to the given file.
		saveOntology(ontology, file, 
				m_owlOntologyManager.getOntologyFormat(ontology));
	}
	
	/**
	 * Saves an ontology to a file.
	 * @param ontology - Ontology to be saved.
	 * @param file - File to save the ontology to.
	 * @param format - Format to save the ontology in.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void saveOntology(OWLOntology ontology, 
			File file, OWLOntologyFormat format) 
				throws OWLOntologyStorageException {
		// The file is addressed by its file-scheme IRI.
		m_owlOntologyManager.saveOntology(ontology, format, IRI.create(file));
	}
	
	/**
	 * Helper method (used for saving to a byte stream)
	 * @param ontology - Ontology to be saved.
	 * @param stream - Stream provided by the user for saving.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void saveOntology(OWLOntology ontology, OutputStream stream) 
    		throws OWLOntologyStorageException {
    	// The stream is neither flushed nor closed here; the caller owns it.
    	m_owlOntologyManager.saveOntology(ontology, stream);
    }
	
	/**
	 * Saves an ontology with a specified format to its document IRI.
	 * @param ontology - Ontology to be saved.
	 * @param format - New format to use.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public void saveOntology(OWLOntology ontology, OWLOntologyFormat format) 
    		throws OWLOntologyStorageException {
    	m_owlOntologyManager.saveOntology(ontology, format);
    }
	
	/**
	 * Saves an oontology to a String output.
	 * @param ontology - the ontology to be saved.
	 * @return A string with the saved ontology.
	 * @throws OWLOntologyStorageException - if an error occurs while saving.
	 */
	public String saveOntologyToString(OWLOntology ontology) 
    		throws OWLOntologyStorageException {
		
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();

    	saveOntology(ontology, baos);

    	// Decoded with the platform default charset, so non-ASCII content depends on that default.
    	return baos.toString();
    }
	
	
	/**
	 * Changes the IRI of the ontology document for a given ontology.
	 * If the document doesn't exist, saveOntology will create it.
	 * @param ontology The ontology whose document IRI is to be changed: 
	 * Not null, must exist in the imports closure of this manager.
	 * @param documentIRI The new document IRI: Not null.
	 */
	public void setOntologyDocumentIRI(OWLOntology ontology, IRI documentIRI) {
		// Only m_IRIMappings is left as it was. Once the document IRI moves away from a mapped
		// local IRI, getOntologyIRI no longer finds the web IRI and falls back to the ontology ID.
		m_owlOntologyManager.setOntologyDocumentIRI(ontology, documentIRI);
	}
	
	/**
	 * Changes the IRI of the ontology document for a given ontology.
	 * If the document doesn't exist, saveOntology will create it.
	 * @param ontology The ontology whose document IRI is to be changed: 
	 * Not null, must exist in the imports closure of this manager.
	 * @param documentAddress The new document IRI: Not null.
	 */
	public void setOntologyDocumentIRI(OWLOntology ontology, String documentAddress) {
		setOntologyDocumentIRI(ontology, IRI.create(documentAddress));
	}
	
}
