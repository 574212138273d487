/*
 * Tests QueryManager and ManchesterQueryBuilder on the cars ontology. Manchester strings are
 * built, parsed into class expressions and into query ontologies holding a named query class,
 * answered with a reasoner, and packed into answer ontologies that travel in ACL messages.
 * instances() runs the whole query string to query ontology to instances path. agent() makes an
 * unstarted JADE agent to test agent-specific IRIs, and changeListeners() counts the OWL manager's
 * listeners to show that reasoners made while answering are released.
 */
package lanraBex.base;

import static lanraBex.base.ManchesterQueryBuilder.*;
import static org.junit.Assert.*;

import jade.core.Agent;
import jade.lang.acl.ACLMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lanraBex.base.messaging.ACLOWLMessage;

import org.junit.Before;
import org.junit.Test;
import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;

import uk.ac.manchester.cs.owlapi.modularity.ModuleType;

public class QueryManagerTest
{
	OntologyManager m_manager;
	QueryManager m_queryManager;
	OWLOntology m_cars;
	/**
	 * JUnit 4 makes a new test instance per method, so each test gets its own builder.
	 */
	ManchesterQueryBuilder m_builder = new ManchesterQueryBuilder();
	
	@Before
	public void loadCars() throws Exception
	{
		m_manager = new OntologyManager();
		m_queryManager = m_manager.getQueryManager();
		// Reuses the cars file from OntologyManagerTest; a new manager per test keeps query and
		// answer ontologies from piling up.
		m_cars = m_manager.loadAndMapOntology(OntologyManagerTest.CARS_FILE);
	}
	
	Set<OWLNamedIndividual> cars(String... names)
	{
		Set<OWLNamedIndividual> set = new HashSet<OWLNamedIndividual>();
		// Names become individuals in the cars namespace; no names give the empty set used for
		// empty answers.
		for (String name : names)
			set.add(m_manager.getDataFactory().getOWLNamedIndividual(m_cars, name));
		return set;
	}
	
	Set<OWLNamedIndividual> instances(String query) throws Exception
	{
		// Builds a query ontology whose class is named "Query", then answers it against cars.
		return m_queryManager.getInstancesForClassQuery(
				m_queryManager.getManchesterQueryOntology("Query", query, m_cars), m_cars);
	}
	
	String iri(OWLOntology ontology)
	{
		// Every ontology passed here is created with an IRI.
		return ontology.getOntologyID().getOntologyIRI().toString();
	}
	
	/**
	 * An agent that is not started on a platform, with only its local name set.
	 */
	static Agent agent(String localName) throws Exception
	{
		Agent agent = new Agent();
		// Sets the private myName field by reflection, so the agent has a local name without being
		// registered on a platform; the IRI assertions then find "bob" in the path.
		Field name = Agent.class.getDeclaredField("myName");
		name.setAccessible(true);
		name.set(agent, localName);
		return agent;
	}
	
	/**
	 * How many change listeners, such as undisposed reasoners, the OWL manager holds.
	 */
	int changeListeners() throws Exception
	{
		// Reads the OWL manager implementation's listenerMap; tests compare the count before and
		// after answering to show each reasoner made inside a call is disposed there.
		Field listeners = m_manager.getOWLOntologyManager().getClass().getDeclaredField("listenerMap");
		listeners.setAccessible(true);
		return ((java.util.Map<?, ?>) listeners.get(m_manager.getOWLOntologyManager())).size();
	}
	
	@Test
	public void buildsManchesterQueriesThatTheParserAnswers() throws Exception
	{
		String price = m_builder.restrict(TYPE_INTEGER,
				m_builder.createRestriction(FACET_GREATER, "550"), m_builder.createRestriction(FACET_LESS_OR_EQUAL, "900"));
		String alice = m_builder.fromIRI(cars("alice").iterator().next());
		// Only car3 matches: alice owns car1 and car3, and car1's price is below 550 while car3's
		// lies in (550, 900].
		String query = m_builder.buildManchesterQuery("Car", AND, m_builder.enclose("hasPrice", SOME, price),
				AND, "hasOwner", VALUE, alice);
		
		assertEquals("Car and (hasPrice some integer[> 550, <= 900]) and hasOwner value alice", query);
		assertEquals(cars("car3"), instances(query));
		// HAS_VALUE with a typed constant matches a price of exactly 600, which only car2 has.
		assertEquals(cars("car2"), instances(m_builder.buildManchesterQuery("hasPrice", HAS_VALUE, m_builder.constant("600", TYPE_INTEGER))));
		assertEquals(cars("car1"), instances(m_builder.buildManchesterQuery("hasPrice", SOME, m_builder.restrictLess(TYPE_INTEGER, 550))));
		assertEquals(cars("car1", "car2", "car3"), instances(m_builder.buildManchesterQuery("hasOwner", m_builder.onlySome("Person"))));
		// encloseQuery wraps the whole query in parentheses; the union yields alice and bob.
		assertEquals(cars("alice", "bob"), instances(m_builder.encloseQuery(m_builder.buildManchesterQuery("Person", OR, NOT, "Car"))));
		assertEquals("some [A, B]", m_builder.some("A", "B"));
		// some() with several arguments writes a bracketed list, and no parts give an empty query.
		assertEquals("", m_builder.buildManchesterQuery());
	}
	
	@Test
	public void oneOfBuildsASetTheParserAccepts() throws Exception
	{
		assertEquals("{car1, car2}", m_builder.oneOf("car1", "car2"));
		assertEquals(cars("car1", "car2"), instances(m_builder.oneOf("car1", "car2")));
		String prices = m_builder.oneOf(m_builder.constant("500", TYPE_INTEGER), m_builder.constant("600", TYPE_INTEGER));
		// oneOf works for literals too: prices 500 and 600 pick out car1 and car2.
		assertEquals(cars("car1", "car2"), instances(m_builder.buildManchesterQuery("hasPrice", SOME, prices)));
	}
	
	@Test
	public void turnsAManchesterQueryIntoAQueryClassInANewQueryOntology() throws Exception
	{
		OWLDataFactory factory = m_manager.getOWLDataFactory();
		DataFactory dataFactory = m_manager.getDataFactory();
		// Names are resolved against cars, giving the intersection of Car with hasOwner value bob.
		OWLClassExpression expression = m_queryManager.getManchesterQueryClassExpression("Car and hasOwner value bob", m_cars);
		assertEquals(factory.getOWLObjectIntersectionOf(dataFactory.getOWLClass(m_cars, "Car"),
				factory.getOWLObjectHasValue(dataFactory.getOWLObjectProperty(m_cars, "hasOwner"), cars("bob").iterator().next())),
				expression);
		
		OWLOntology queryOntology = m_queryManager.getManchesterQueryOntology("Query", "Car and hasOwner value bob", m_cars);
		// The query ontology's IRI starts with the custom query base, and its class sits under
		// "#Query", equivalent to the parsed expression.
		assertTrue(iri(queryOntology).startsWith(m_queryManager.getCustomQueryOntologyBaseString()));
		OWLClass queryClass = factory.getOWLClass(IRI.create(iri(queryOntology) + "#Query"));
		assertEquals(Collections.singleton(queryClass), m_queryManager.filterOWLQueryClasses(queryOntology));
		assertEquals(Collections.singleton(expression), queryClass.getEquivalentClasses(queryOntology));
		assertTrue(m_queryManager.filterOWLQueryClasses(m_cars).isEmpty());
		
		OWLOntology agentQuery = m_queryManager.getManchesterQueryOntology(agent("bob"), "Query", "Car", m_cars);
		// The agent overload places agent/bob/ after the query base IRI.
		assertTrue(iri(agentQuery).startsWith(m_queryManager.getCustomQueryOntologyBaseIRI() + "agent/bob/"));
		
		OWLOntology custom = m_queryManager.createNewOWLQueryOntology();
		OWLClass second = m_queryManager.createCustomQueryClass(custom, "Second", expression);
		// A class added to cars this way is still not reported, so only query ontologies yield
		// query classes.
		m_queryManager.createCustomQueryClass(m_cars, "NotAQuery", expression);
		assertEquals(Collections.singleton(second), m_queryManager.filterOWLQueryClasses(custom));
		assertTrue(m_queryManager.filterOWLQueryClasses(m_cars).isEmpty());
	}
	
	@Test
	public void answersClassQueriesWithPellet() throws Exception
	{
		// Snapshot of the listener count, compared after all answering in this test.
		int listeners = changeListeners();
		OWLOntology queryOntology = m_queryManager.getManchesterQueryOntology("Query", "hasOwner value alice", m_cars);
		OWLClass queryClass = m_queryManager.filterOWLQueryClasses(queryOntology).iterator().next();
		
		assertEquals(cars("car1", "car3"), m_queryManager.getInstancesForClassQuery(queryClass, queryOntology, m_cars));
		assertEquals(cars("car1", "car3"), m_queryManager.getInstancesForClassQuery(queryClass));
		assertEquals(cars("car1", "car3"), m_queryManager.getInstancesForClassQuery(queryOntology));
		// With only cars, the query class has no definition, so no instances follow.
		assertTrue(m_queryManager.getInstancesForClassQuery(queryClass, m_cars).isEmpty());
		
		// Expensive means price above 800, which matches only car3. getInstancesForClassQueries
		// returns one instance set per query class.
		m_queryManager.createCustomQueryClass(queryOntology, "Expensive",
				m_queryManager.getManchesterQueryClassExpression("hasPrice some integer[> 800]", m_cars));
		Set<Set<OWLNamedIndividual>> answers = new HashSet<Set<OWLNamedIndividual>>();
		answers.add(cars("car1", "car3"));
		answers.add(cars("car3"));
		assertEquals(answers, m_queryManager.getInstancesForClassQueries(queryOntology, m_cars));
		assertEquals(answers, m_queryManager.getInstancesForClassQueries(queryOntology));
		assertEquals(listeners, changeListeners());
		
		OWLClass carClass = m_manager.getDataFactory().getOWLClass(m_cars, "Car");
		// This reasoner is returned to the caller; Car's direct and indirect instances are all
		// three cars.
		assertEquals(cars("car1", "car2", "car3"), m_queryManager.getOWLReasoner(false, m_cars).getInstances(carClass, false).getFlattened());
		assertEquals(cars("car1", "car3"),
				m_queryManager.getOWLReasonerForManyOntologies(false, queryOntology, m_cars).getInstances(queryClass, false).getFlattened());
	}
	
	@Test
	public void packagesAnswersIntoAnAnswerOntologyThatIsReadBackAndStripped() throws Exception
	{
		int listeners = changeListeners();
		// The answer ontology's IRI lies under the answers base, and the answered instances are
		// read back from it.
		OWLOntology answer = m_queryManager.prepareQueryAnswerFromInstances(cars("car1", "car3"), m_cars);
		assertTrue(iri(answer).startsWith("http://www.lanraBex.org/answers/"));
		assertEquals(cars("car1", "car3"), m_queryManager.filterAnswerSetInstances(answer));
		assertEquals(listeners, changeListeners());
		
		// As the receiving agent reads it
		ACLOWLMessage message = new ACLOWLMessage(ACLMessage.INFORM);
		message.setContentOntology(answer);
		OntologyManager receiver = new OntologyManager();
		// A separate receiving manager, given agent bob, reads back the same instances from the
		// message.
		OWLOntology received = message.getContentOntology(receiver, agent("bob"));
		assertEquals(cars("car1", "car3"), receiver.getQueryManager().filterAnswerSetInstances(received));
		
		// Returns 2 for the two answered cars; afterwards the filter finds nothing.
		assertEquals(2, m_queryManager.removeAnswerSetAxioms(answer));
		assertTrue(m_queryManager.filterAnswerSetInstances(answer).isEmpty());
		
		// The agent and ModuleType overload puts the answer under answers/agent/bob/.
		OWLOntology agentAnswer = m_queryManager.prepareQueryAnswerFromInstances(cars("car2"), m_cars, agent("bob"), ModuleType.STAR);
		assertTrue(iri(agentAnswer).startsWith("http://www.lanraBex.org/answers/agent/bob/"));
		assertEquals(cars("car2"), m_queryManager.filterAnswerSetInstances(agentAnswer));
		
		OWLOntology empty = m_queryManager.prepareQueryAnswerFromInstances(cars(), m_cars, agent("bob"));
		// An empty answer yields an ontology with no axioms at all.
		assertEquals(0, empty.getAxiomCount());
	}
	
	@Test
	public void queryAndAnswerOntologiesMadeBackToBackGetDistinctIRIs() throws Exception
	{
		Set<String> iris = new HashSet<String>();
		for (int i = 0; i < 5; i++)
			iris.add(iri(m_queryManager.getManchesterQueryOntology("Query", "Car", m_cars)));
		for (int i = 0; i < 5; i++)
			iris.add(iri(m_queryManager.createNewOWLQueryOntology(agent("bob"))));
		for (int i = 0; i < 5; i++)
			iris.add(iri(m_queryManager.prepareQueryAnswerFromInstances(cars("car1"), m_cars)));
		for (int i = 0; i < 5; i++)
			iris.add(iri(m_queryManager.prepareQueryAnswerFromInstances(cars(), m_cars, agent("bob"))));
		// Twenty ontologies made back to back, five of each kind; a set of size 20 proves no two
		// IRIs collide.
		assertEquals(20, iris.size());
	}
	
	@Test
	public void rejectsQueriesWithoutOntologiesOrThatDoNotParse() throws Exception
	{
		try
		{
			// Without an ontology to resolve "Car" against, the call throws
			// IllegalArgumentException.
			m_queryManager.getManchesterQueryClassExpression("Car");
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			// hasColour and Red are unknown in cars. The ParserException leaves the manager
			// holding only cars, so no query ontology is left behind.
			m_queryManager.getManchesterQueryOntology("Query", "Car and hasColour some Red", m_cars);
			fail();
		}
		catch (ParserException expected)
		{
			assertEquals(Collections.singleton(m_cars), m_manager.getOntologies());
		}
	}
	
	@Test
	public void answersNothingWithoutOntologiesOrQueryClasses() throws Exception
	{
		OWLClass carClass = m_manager.getDataFactory().getOWLClass(m_cars, "Car");
		// An empty ontology array and a query ontology without query classes both give empty
		// results rather than errors.
		assertTrue(m_queryManager.getInstancesForClassQuery(carClass, new OWLOntology[0]).isEmpty());
		assertTrue(m_queryManager.getInstancesForClassQuery(m_queryManager.createNewOWLQueryOntology(), m_cars).isEmpty());
	}
}
