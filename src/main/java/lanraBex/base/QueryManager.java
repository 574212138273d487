package lanraBex.base;

import com.clarkparsia.pellet.owlapiv3.PelletReasonerFactory;

import jade.core.Agent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxClassExpressionParser;
import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.expression.ShortFormEntityChecker;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.PrefixManager;
import org.semanticweb.owlapi.reasoner.ConsoleProgressMonitor;
import org.semanticweb.owlapi.reasoner.Node;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.NullReasonerProgressMonitor;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerConfiguration;
import org.semanticweb.owlapi.reasoner.ReasonerProgressMonitor;
import org.semanticweb.owlapi.reasoner.SimpleConfiguration;
import org.semanticweb.owlapi.util.BidirectionalShortFormProviderAdapter;
import org.semanticweb.owlapi.util.DefaultPrefixManager;
import org.semanticweb.owlapi.util.SimpleShortFormProvider;

import uk.ac.manchester.cs.owlapi.modularity.ModuleType;
import uk.ac.manchester.cs.owlapi.modularity.SyntacticLocalityModuleExtractor;

public class QueryManager 
{
	
	// Manager of the ontologies used to reason with, query, rank...
	private OntologyManager m_ontologyManager;
	
	// Base IRI for custom query ontologies
	private final String m_customQueryOntologyIRIBaseString = "http://www.lanraBex.org/queries/";
	private final String m_customQueryAnswerOntologyIRIBaseString = "http://www.lanraBex.org/answers/";
	private final String m_mergedOntologyIRIBaseString = "http://www.lanraBex.org/merged/";
	
	// Name of the class into which instances for a custom query ontology are classified
	private final String m_customQueryAnswerClassName = "answerSet";
	/**
	 * The answer class shares the answers ontology base. Its full IRI is therefore the answers
	 * base followed by "answerSet".
	 */
	private final String m_customQueryAnswerClassNameBase = m_customQueryAnswerOntologyIRIBaseString;
	
	
	
	
	
	/**************************************
	 *                                    *
	 *						INIT		  *
	 * 								      *
	 **************************************/	
	
	
	
	
	
	public QueryManager(OntologyManager ontologyManager)
	{
		m_ontologyManager = ontologyManager;
	}
	
	
	
	
	
	/**************************************
	 *                                    *
	 *			   QUERY ONTOLOGIES       *
	 * 								      *
	 **************************************/
	
	
	
	
	
	public OWLClass createCustomQueryClass(OWLOntology ontology, String className)
	{
		return m_ontologyManager.getDataFactory().getOWLClass(ontology, className);
	}
	
	
	
	
	
	public OWLClass createCustomQueryClass(OWLOntology ontology, String className, OWLClassExpression equivalentClass)
	{
		// It's not necessary to declare the class since it will be used in an equivalence axiom and is thus "declared" in the ontology signature.
		OWLClass customQueryClass = createCustomQueryClass(ontology, className);
		
		// Create "equivalentClass = equivalentClasses" axiom
		OWLEquivalentClassesAxiom equivalenceAxiom = 	m_ontologyManager.getOWLDataFactory().getOWLEquivalentClassesAxiom(
														customQueryClass, 
														equivalentClass);
		// Add the axioms to the specified ontology
		m_ontologyManager.addAxiom(ontology, equivalenceAxiom);
		
		return customQueryClass;
	}
	
	
	
	
	
	public OWLOntology createNewOWLQueryOntology() throws OWLOntologyCreationException
	{
		return createNewOWLQueryOntology(null);
	}
	
	
	
	
	
	public OWLOntology createNewOWLQueryOntology(Agent agent) throws OWLOntologyCreationException
	{
		String ontoId = getNewOntologyIRIString(m_customQueryOntologyIRIBaseString, hashCode(), agent);
		
		// Create a new ontology
		return m_ontologyManager.createEmptyOntologyWithIRI(IRI.create(ontoId));
	}
	
	
	
	
	
	/**************************************
	 *                                    *
	 *						FILTER		  *
	 * 								      *
	 **************************************/	
	
	
	
	
	
	public Set<OWLNamedIndividual> filterAnswerSetInstances(OWLOntology ontology)
	{
		Set<OWLNamedIndividual> individuals = new HashSet<OWLNamedIndividual>();
		
		OWLReasoner reasoner = getOWLReasoner(false, ontology);
		// Every instance is read below, so inferences are computed once up front.
		reasoner.precomputeInferences();
		
		PrefixManager pm = new DefaultPrefixManager(m_customQueryAnswerClassNameBase);
		// The ":" prefix resolves against the default prefix set above. removeAnswerSetAxioms and
		// prepareQueryAnswerFromInstances must build the exact same class, or answers written by
		// one are not found by the other.
		OWLClass customQueryAnswerClass  = m_ontologyManager.getOWLDataFactory().getOWLClass(":".concat(m_customQueryAnswerClassName), pm);
		NodeSet<OWLNamedIndividual> nodeSet = reasoner.getInstances(customQueryAnswerClass, false); // direct=false since we want all instances and not only the direct ones
		
		for (Node<OWLNamedIndividual> individualNode : nodeSet)
		{
			for (OWLNamedIndividual individual : individualNode)
				individuals.add(individual);
		}
		// The reasoner listens to the manager's changes until it is disposed.
		reasoner.dispose();
		
		return individuals;
	}

	
	
	
	
	public Set<OWLClass> filterOWLQueryClasses(OWLOntology ontology)
	{
		return filterOWLQueryClasses(ontology.getClassesInSignature());
	}
	
	
	
	
	
	public Set<OWLClass> filterOWLQueryClasses(Set<OWLClass> setOfClasses)
	{
		Set<OWLClass> set = new HashSet<OWLClass>();
		
		Iterator<OWLClass> iterator = setOfClasses.iterator();
		
		while(iterator.hasNext())
		{
			OWLClass cl = iterator.next();
			// This matches by substring, not equality, so query classes under agent sub-paths of
			// the base IRI are included too.
			if (cl.getIRI().getStart().contains(m_customQueryOntologyIRIBaseString))
				set.add(cl);
		}
				
		return set;
	}
	
	
	
	
	
	public IRI getCustomQueryOntologyBaseIRI()
	{
		return IRI.create(m_customQueryOntologyIRIBaseString);
	}
	
	
	
	
	
	public String getCustomQueryOntologyBaseString()
	{
		return m_customQueryOntologyIRIBaseString;
	}
	
	
	
	
	
	public Set<Set<OWLNamedIndividual>> getInstancesForClassQueries(OWLOntology queryOntology) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		return getInstancesForClassQueries(	queryOntology,
											m_ontologyManager.getOntologies().toArray(new OWLOntology[m_ontologyManager.getOntologies().size()]));
	}
	
	
	
	
	
	public Set<Set<OWLNamedIndividual>> getInstancesForClassQueries(OWLOntology queryOntology, OWLOntology... ontologies) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		Set<OWLClass> queries = filterOWLQueryClasses(queryOntology);
		
		// Add the specified ontology to the array
		OWLOntology[] array = new OWLOntology[ontologies.length+1];
		array[0] = queryOntology;
		for (int i = 0; i<ontologies.length; i++)
			array[i+1] = ontologies[i];
		
		// Answers are kept as a set, so two queries with identical instance sets count once.
		HashSet<Set<OWLNamedIndividual>> answers = new HashSet<Set<OWLNamedIndividual>>();
		
		for (OWLClass classQuery : queries)
			answers.add(getInstancesForClassQuery(classQuery, array));
		
		return answers;
	}
	
	
	
	
	
	public Set<OWLNamedIndividual> getInstancesForClassQuery(OWLClass classQuery) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		return getInstancesForClassQuery(	classQuery,
											m_ontologyManager.getOntologies().toArray(new OWLOntology[m_ontologyManager.getOntologies().size()]));
	}
	
	
	
	
	
	public Set<OWLNamedIndividual> getInstancesForClassQuery(OWLClass classQuery, OWLOntology... ontologies) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		int length = ontologies.length;
		// With no ontologies to reason over there can be no instances, so no reasoner is built.
		if (length<1)
			return new HashSet<OWLNamedIndividual>() ;
		HashSet<OWLNamedIndividual> individuals = new HashSet<OWLNamedIndividual>();
		
		// If only one ontology is given into the array
		OWLReasoner reasoner;
		// A single ontology is reasoned over as is. Several are first merged into a new ontology
		// on every call.
		if (length==1)
			reasoner = getOWLReasoner(false, ontologies[0]);
		else 
			reasoner = getOWLReasonerForManyOntologies(false, ontologies);
		
		// Precompute inferences
		reasoner.precomputeInferences();
		
		NodeSet<OWLNamedIndividual> nodeSet = reasoner.getInstances(classQuery, false); // direct=false since we want all instances and not only the direct ones
		
		for (Node<OWLNamedIndividual> individualNode : nodeSet)
		{
			for (OWLNamedIndividual individual : individualNode)
				individuals.add(individual);
		}
		// The reasoner listens to the manager's changes until it is disposed.
		reasoner.dispose();
		return individuals;
	}
	
	
	
	
	
	/**
	 * The overload called below puts queryOntology at index 0 again. It therefore appears twice,
	 * at index 0 and index 1.
	 */
	public Set<OWLNamedIndividual> getInstancesForClassQuery(OWLOntology queryOntology) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		OWLOntology[] ontologies = m_ontologyManager.getOntologies().toArray(new OWLOntology[m_ontologyManager.getOntologies().size()]);
		OWLOntology[] array = new OWLOntology[ontologies.length+1];
		array[0] = queryOntology;
		for (int i = 0; i<ontologies.length; i++)
			array[i+1] = ontologies[i];
		return  getInstancesForClassQuery(queryOntology,array);
	}
	
	
	
	
	
	public Set<OWLNamedIndividual> getInstancesForClassQuery(OWLOntology queryOntology, OWLOntology... ontologies) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		Set<OWLClass> queries = filterOWLQueryClasses(queryOntology);
		// An ontology with no class under the query base yields an empty answer.
		if (queries.isEmpty()) 
			return new HashSet<OWLNamedIndividual>();
		
		// Add the specified ontology to the array
		OWLOntology[] array = new OWLOntology[ontologies.length+1];
		array[0] = queryOntology;
		for (int i = 0; i<ontologies.length; i++)
			array[i+1] = ontologies[i];		
		
		// Only one query class is answered. With several, which one is picked depends on HashSet
		// iteration order.
		return  getInstancesForClassQuery(queries.iterator().next(),array);
	}

	
	
	
	
	public OWLClassExpression getManchesterQueryClassExpression(String manchesterQuery, OWLOntology... ontologies) throws IllegalArgumentException, ParserException 
	{
		// There must be at least one ontology specified
		if (ontologies.length<1) throw new IllegalArgumentException("Wrong number of arguments.Please give at least one OWLOntology as argument");
		
		// Imports closures are included so names from imported ontologies can be parsed. The set
		// collapses imports shared by several ontologies.
		Set<OWLOntology> ontSet = new HashSet<OWLOntology>();
		for (OWLOntology onto : ontologies)
		{
			ontSet.add(onto);
			ontSet.addAll(onto.getImportsClosure());
		}
		
		// Entities are looked up by their simple short form, so the query must name them by that
		// short form. The names are read once, so no change listener is left on the manager.
		ManchesterOWLSyntaxClassExpressionParser parser = new ManchesterOWLSyntaxClassExpressionParser(m_ontologyManager.getOWLDataFactory(), new ShortFormEntityChecker(new BidirectionalShortFormProviderAdapter(ontSet, new SimpleShortFormProvider())));
		
        //create an expression from a string in Manchester syntax
        return parser.parse(manchesterQuery);
	}
	
	
	
	
	
	public OWLOntology getManchesterQueryOntology(Agent agent, String queryClassName, String manchesterQuery, OWLOntology... ontologies) throws IllegalArgumentException, ParserException, OWLOntologyCreationException
	{
        OWLClassExpression expression = getManchesterQueryClassExpression(manchesterQuery, ontologies);
        
        //create an OWL class equivalent to this expression, and write it into a new ontology
        OWLOntology queryOntology = createNewOWLQueryOntology(agent);
   
        // Now we can create the query class
		createCustomQueryClass(queryOntology, queryClassName, expression);
			
		return queryOntology;
	}
	
	
	
	
	
	public OWLOntology getManchesterQueryOntology(String queryClassName, String manchesterQuery, OWLOntology... ontologies) throws IllegalArgumentException, ParserException, OWLOntologyCreationException
	{
		return getManchesterQueryOntology(null, queryClassName, manchesterQuery, ontologies);
	}
	
	
	
	
	
	public String getNewMergedOntologyIRIString()
	{
		Random r = new Random(); 
		// The value is random, so successive calls produce different IRIs.
		long number = Math.round(Math.abs(	r.hashCode() - (System.currentTimeMillis()%10000) + r.nextLong()));
		
		String newIRI = m_mergedOntologyIRIBaseString + "onto" + number;
		// In case the new IRI is already taken by another ontology 
		while (m_ontologyManager.getOWLOntologyManager().contains(IRI.create(newIRI)))
		{
			number = number + r.nextLong();
			newIRI = m_mergedOntologyIRIBaseString + "onto" + number;
		}
		
		return newIRI;
		
	}
	
	
	
	
	
	/**
	 * Builds an IRI under the base string, with the agent's part when an agent is given, that no
	 * loaded ontology holds.
	 * @param baseString - Base IRI string of the new ontology.
	 * @param hash - Hash code the number of the IRI starts from.
	 * @param agent - Agent whose local name goes into the IRI, or null.
	 * @return the new IRI string.
	 */
	private String getNewOntologyIRIString(String baseString, int hash, Agent agent)
	{
		// Generate map key/name
		long number = Math.abs(hash - (System.currentTimeMillis()%10000));
		if (agent!=null)
			baseString = baseString + "agent/" + agent.getLocalName() + "/";
		// In case the new IRI is already taken by another ontology
		while (m_ontologyManager.containsOntology(baseString + number))
			number++;
		return baseString + number;
	}
	
	
	
	
	
	/**************************************
	 *                                    *
	 *						 REASONER     *
	 * 								      *
	 **************************************/	
	
	
	
	
	
	public OWLReasoner getOWLReasoner(boolean displayProgressInConsole, OWLOntology ontology)
	{
		ReasonerProgressMonitor progressMonitor;
		if (displayProgressInConsole) progressMonitor = new ConsoleProgressMonitor();
		else progressMonitor = new NullReasonerProgressMonitor();
		OWLReasonerConfiguration config = new SimpleConfiguration(progressMonitor);
		// Each call builds a new Pellet reasoner over the given ontology.
		return PelletReasonerFactory.getInstance().createReasoner(ontology, config);
	}
	
	
	
	
	
	public OWLReasoner getOWLReasonerForManyOntologies(boolean displayProgressInConsole, OWLOntology... ontologies) throws OWLOntologyCreationException, OWLOntologyStorageException, IOException
	{
		// Merge the specified ontologies
		OWLOntology mergedOntology = m_ontologyManager.mergeOntologies(ontologies);
		return getOWLReasoner(displayProgressInConsole, mergedOntology);
	}
	
	
	
	
	
	/**************************************
	 *                                    *
	 *				 QUERY ANSWERING	  *
	 * 								      *
	 **************************************/
	
	
	
	
	
	public OWLOntology prepareQueryAnswerFromInstances(Set<OWLNamedIndividual> individuals, OWLOntology containingOntology) throws OWLOntologyCreationException
	{
		return prepareQueryAnswerFromInstances(individuals,containingOntology,null);
	}
	
	
	public OWLOntology prepareQueryAnswerFromInstances(Set<OWLNamedIndividual> individuals, OWLOntology containingOntology, Agent agent) throws OWLOntologyCreationException
	{
		return prepareQueryAnswerFromInstances(individuals,containingOntology,agent, ModuleType.BOT);
	}

	public OWLOntology prepareQueryAnswerFromInstances(Set<OWLNamedIndividual> individuals, OWLOntology containingOntology, Agent agent, ModuleType moduleType) throws OWLOntologyCreationException
	{
		String ontoId = getNewOntologyIRIString(m_customQueryAnswerOntologyIRIBaseString, containingOntology.hashCode(), agent);
		
		// 1. Prepare the OWLOntology containing the answers
		PrefixManager pm = new DefaultPrefixManager(m_customQueryAnswerClassNameBase);
		OWLClass customQueryAnswerClass = m_ontologyManager.getOWLDataFactory().getOWLClass(":".concat(m_customQueryAnswerClassName), pm);
		OWLOntology ontology;
		
		// Without individuals, an empty ontology is created
		if (individuals.isEmpty())
			ontology = m_ontologyManager.createEmptyOntologyWithIRI(IRI.create(ontoId));
		else
		{
			// Find all the axioms containing the individuals of the set
			Set<OWLEntity> entities = new HashSet<OWLEntity>();
			entities.addAll(individuals);
			// The module keeps the axioms of containingOntology that are relevant to the
			// individuals' signature. The default module type is BOT.
			SyntacticLocalityModuleExtractor extractor = new SyntacticLocalityModuleExtractor(m_ontologyManager.getOWLOntologyManager(), containingOntology, moduleType);
			ontology = extractor.extractAsOntology(entities, IRI.create(ontoId));
		}
		
		// 2. Add the instances into the answer class
		//Add individuals as instances (class assertion axioms)
		for(OWLNamedIndividual individual : individuals)
		{
			// Asserting each individual into the answer class lets filterAnswerSetInstances read
			// the answers back through a reasoner.
			OWLClassAssertionAxiom classAssertion = 	m_ontologyManager.getOWLDataFactory().getOWLClassAssertionAxiom(customQueryAnswerClass , individual);
			m_ontologyManager.addAxiom(ontology,classAssertion);
		}
		
		// 3. Return
		return ontology;
	}
	
	
	
	
	
	/**
	 * Removes the axioms referencing the answer-set class (returns the number of removed axioms)
	 * @param ontology
	 */
	public int removeAnswerSetAxioms(OWLOntology ontology)
	{
		PrefixManager pm = new DefaultPrefixManager(m_customQueryAnswerClassNameBase);
		OWLClass customQueryAnswerClass = m_ontologyManager.getOWLDataFactory().getOWLClass(":".concat(m_customQueryAnswerClassName), pm);
		// This collects every axiom that mentions the answer class in this ontology, including
		// class assertions and any declarations.
		Set<OWLAxiom> axioms = customQueryAnswerClass.getReferencingAxioms(ontology);
		
		m_ontologyManager.getOWLOntologyManager().removeAxioms(ontology,axioms);
		
		return axioms.size();
	}
	
}
