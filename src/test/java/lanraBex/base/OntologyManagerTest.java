/*
 * Tests OntologyManager against the cars ontology file. It covers loading through web-to-local IRI
 * mappings, removing ontologies with or without their mappings, creating entities and axioms,
 * imports, module extraction, merging, saving and printing, and carrying an ontology in a JADE ACL
 * message. Before each test, loadCars builds a new manager with cars loaded. Each test also gets a
 * new temporary folder, whose never-created files serve as IRIs that cannot be fetched, so a load
 * that succeeds can only have gone through a mapping. assertNotLoadable is the check used after
 * each unmapping.
 */
package lanraBex.base;

import static org.junit.Assert.*;

import jade.lang.acl.ACLMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lanraBex.base.messaging.ACLOWLMessage;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxOntologyFormat;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.util.SimpleIRIMapper;

import uk.ac.manchester.cs.owlapi.modularity.ModuleType;

public class OntologyManagerTest
{
	/**
	 * A relative path, so it resolves against the working directory, and the tests must run where
	 * example/cars.owl exists.
	 */
	static final File CARS_FILE = new File("example/cars.owl");
	/**
	 * The IRI the cars file declares for itself; the tests use it as the web IRI that the manager
	 * maps to the local file.
	 */
	static final IRI CARS_IRI = IRI.create("http://www.lanraBex.org/example/cars");
	/**
	 * IRI.create(File) goes through the file's absolute URI, so this matches the document IRI the
	 * manager records for the loaded file.
	 */
	static final IRI CARS_LOCAL_IRI = IRI.create(CARS_FILE);
	
	/**
	 * JUnit gives each test its own empty folder and deletes it afterwards, so names such as "a"
	 * or "saved.owl" never clash between tests.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	
	/**
	 * Rebuilt before every test, so mappings and ontologies added in one test never reach another.
	 */
	OntologyManager m_manager;
	OWLOntology m_cars;
	
	@Before
	public void loadCars() throws Exception
	{
		m_manager = new OntologyManager();
		// Loads the file and also records the mapping from the cars web IRI to the file IRI, which
		// the first test checks from both directions.
		m_cars = m_manager.loadAndMapOntology(CARS_FILE);
	}
	
	OWLNamedIndividual car(String name)
	{
		// The data factory joins the ontology IRI, "#" and the name, as
		// createsEntitiesInTheOntologyNamespaceAndAddsAxioms shows with shop#Item.
		return m_manager.getDataFactory().getOWLNamedIndividual(m_cars, name);
	}
	
	/**
	 * A web IRI that can't be fetched here: a file IRI of a missing file.
	 */
	IRI missing(String name)
	{
		// Nothing writes this file, so loading this IRI fails unless a mapping sends it elsewhere.
		return IRI.create(new File(m_folder.getRoot(), name + ".owl"));
	}
	
	/**
	 * Passes only when the load throws OWLOntologyCreationException. If the load succeeds, the
	 * test fails and the message shows where this manager still finds the cars document.
	 */
	void assertNotLoadable(OntologyManager manager, IRI iri)
	{
		try
		{
			manager.loadOntology(iri);
			fail(iri + " still resolves to " + manager.getOntologyDocumentIRI(manager.getOntology(CARS_IRI)));
		}
		catch (OWLOntologyCreationException expected)
		{
		}
	}
	
	@Test
	public void loadsOntologiesWithWebIRIsMappedToLocalFiles() throws Exception
	{
		assertEquals(CARS_LOCAL_IRI, m_manager.getIRIMappingFromWebIRI(CARS_IRI));
		// The local-to-web lookup returns a set, because several web IRIs can be mapped to one
		// file.
		assertEquals(Collections.singleton(CARS_IRI), m_manager.getIRIMappingFromLocalIRI(CARS_LOCAL_IRI));
		assertEquals(CARS_IRI, m_manager.getOntologyIRI(m_cars));
		assertEquals(CARS_LOCAL_IRI, m_manager.getOntologyDocumentIRI(m_cars));
		assertSame(m_cars, m_manager.getOntology(CARS_IRI));
		// containsOntology takes either an IRI string or an ontology.
		assertTrue(m_manager.containsOntology(CARS_IRI.toString()));
		assertTrue(m_manager.containsOntology(m_cars));
		assertEquals(Collections.singleton(m_cars), m_manager.getOntologies());
		assertEquals(Collections.singleton(m_cars), m_manager.getAllOntologies());
		
		// The web IRI can't be fetched here, so only a mapper loads it.
		OntologyManager other = new OntologyManager();
		other.addIRIMapper(new SimpleIRIMapper(CARS_IRI, CARS_LOCAL_IRI));
		assertEquals(CARS_LOCAL_IRI, other.getOntologyDocumentIRI(other.loadOntology(CARS_IRI)));
		
		OntologyManager mapped = new OntologyManager();
		// The two-argument form maps the given web IRI instead of the declared one.
		OWLOntology cars = mapped.loadAndMapOntology(CARS_FILE, missing("web").toString());
		// The manager reports the mapped web IRI, while the ontology's own ID keeps the IRI
		// declared inside the file.
		assertEquals(missing("web"), mapped.getOntologyIRI(cars));
		assertEquals(CARS_IRI, cars.getOntologyID().getOntologyIRI());
	}
	
	@Test
	public void unmappedWebIRIsNoLongerResolveToTheLocalFile() throws Exception
	{
		OntologyManager manager = new OntologyManager();
		// A mapping replaced by a later one for the same web IRI goes as well.
		manager.addIRIMapping(missing("a"), CARS_LOCAL_IRI);
		// Maps "a" a second time, replacing its target, so it now points at the "elsewhere" file
		// instead of cars.
		manager.addIRIMapping(missing("a"), missing("elsewhere"));
		manager.addIRIMapping(missing("b"), CARS_LOCAL_IRI);
		// The removal returns the latest target. Afterwards "a" does not load at all, so the
		// earlier mapping to the cars file does not come back.
		assertEquals(missing("elsewhere"), manager.removeIRIMappingByWebIRI(missing("a")));
		assertNotLoadable(manager, missing("a"));
		
		// The mapping that stays still works, until its ontology is removed and unmapped.
		OWLOntology cars = manager.loadOntology(missing("b"));
		assertEquals(CARS_LOCAL_IRI, manager.getOntologyDocumentIRI(cars));
		// Drops both the ontology and its web mapping, so the lookup for "b" becomes null and "b"
		// no longer loads.
		manager.removeAndUnmapOntology(cars);
		assertNull(manager.getIRIMappingFromWebIRI(missing("b")));
		assertNotLoadable(manager, missing("b"));
		
		// An overload taking a string web IRI and a File. The removal by local IRI returns only
		// "c", because the mapping for "b" is already gone.
		manager.addIRIMapping(missing("c").toString(), CARS_FILE);
		assertEquals(Collections.singleton(missing("c")), manager.removeIRIMappingByLocalIRI(CARS_LOCAL_IRI));
		assertNotLoadable(manager, missing("c"));
		
		manager.loadAndMapOntology(CARS_FILE, missing("d"));
		// Clears all ontologies together with the mapping made for "d".
		manager.removeAndUnmapAllOntologies();
		assertTrue(manager.getOntologies().isEmpty());
		assertNull(manager.getIRIMappingFromWebIRI(missing("d")));
		assertNotLoadable(manager, missing("d"));
	}
	
	@Test
	public void removesOntologiesAndKeepsTheirMappings() throws Exception
	{
		OWLOntology shop = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/shop"));
		// Unlike removeAndUnmapOntology, plain removal only unloads; the mapping is checked at the
		// end of the test and is still there.
		m_manager.removeOntology(m_cars);
		assertFalse(m_manager.containsOntology(CARS_IRI));
		assertTrue(m_manager.containsOntology(shop));
		
		// An anonymous ontology, so removeAllOntologies is also shown to drop ontologies without
		// an IRI.
		m_manager.createEmptyOntology();
		m_manager.removeAllOntologies();
		assertTrue(m_manager.getOntologies().isEmpty());
		assertEquals(CARS_LOCAL_IRI, m_manager.getIRIMappingFromWebIRI(CARS_IRI));
	}
	
	@Test
	public void createsEntitiesInTheOntologyNamespaceAndAddsAxioms() throws Exception
	{
		OWLOntology shop = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/shop"));
		// The project's DataFactory names entities relative to an ontology, while the OWL API
		// factory builds the axioms.
		DataFactory factory = m_manager.getDataFactory();
		OWLDataFactory owlFactory = m_manager.getOWLDataFactory();
		List<Object> changes = new ArrayList<Object>();
		// Each impending change batch goes into changes, so one axiom added alone and two added as
		// a set give three entries.
		m_manager.addImpendingOntologyChangeListener(changes::addAll);
		
		OWLClass item = factory.getOWLClass(shop, "Item");
		OWLNamedIndividual pen = factory.getOWLNamedIndividual(shop, "pen");
		assertEquals(IRI.create("http://example.org/shop#Item"), item.getIRI());
		// The prefix manager maps the empty prefix to the shop namespace, so ":Item" resolves to
		// the same class.
		assertEquals(item, factory.getOWLCLass(":Item", m_manager.getSimplePrefixManager(shop)));
		assertEquals(item, factory.getOWLCLass(item.getIRI()));
		
		m_manager.addAxiom(shop, owlFactory.getOWLClassAssertionAxiom(item, pen));
		Set<OWLAxiom> axioms = new HashSet<OWLAxiom>();
		axioms.add(owlFactory.getOWLObjectPropertyAssertionAxiom(factory.getOWLObjectProperty(shop, "soldBy"), pen, pen));
		// The int 3 becomes an integer literal for the price property.
		axioms.add(owlFactory.getOWLDataPropertyAssertionAxiom(factory.getOWLDataProperty(shop, "price"), pen, 3));
		m_manager.addAxioms(shop, axioms);
		
		// A count of exactly three shows that creating the entities added no declaration axioms.
		assertEquals(3, shop.getAxiomCount());
		assertEquals(3, changes.size());
		assertEquals(IRI.create("http://example.org/shop#price"),
				shop.getDataPropertiesInSignature().iterator().next().getIRI());
	}
	
	@Test
	public void managesImports() throws Exception
	{
		OWLOntology shop = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/shop"));
		OWLOntology stock = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/stock"));
		
		// Accepts either the target ontology or its IRI, and returns true when it adds an import.
		assertTrue(m_manager.addImportToOntology(shop, m_cars));
		assertTrue(m_manager.addImportToOntology(shop, stock.getOntologyID().getOntologyIRI()));
		// getImports resolves import declarations to loaded ontologies, so cars and stock both had
		// to be loaded in this manager.
		assertEquals(new HashSet<OWLOntology>(List.of(m_cars, stock)), shop.getImports());
		
		assertTrue(m_manager.removeImportFromOntology(shop, stock));
		assertEquals(Collections.singleton(m_cars), shop.getImports());
		
		// An import of an ontology that is not loaded is removed too.
		m_manager.addImportToOntology(shop, IRI.create("http://example.org/notLoaded"));
		// Clears even a declaration whose target is not loaded, which the test name calls out.
		m_manager.removeAllImportsFromOntology(shop);
		assertTrue(shop.getImportsDeclarations().isEmpty());
	}
	
	@Test
	public void extractsModules() throws Exception
	{
		OWLDataFactory owlFactory = m_manager.getOWLDataFactory();
		OWLClass carClass = m_manager.getDataFactory().getOWLClass(m_cars, "Car");
		OWLClass person = m_manager.getDataFactory().getOWLClass(m_cars, "Person");
		
		// A TOP module for the Car signature holds car1's class assertion but not alice's Person
		// assertion; an empty signature gives an empty module.
		Set<OWLAxiom> module = m_manager.extractModule(m_cars, ModuleType.TOP, carClass);
		assertTrue(module.contains(owlFactory.getOWLClassAssertionAxiom(carClass, car("car1"))));
		assertFalse(module.contains(owlFactory.getOWLClassAssertionAxiom(person, car("alice"))));
		assertTrue(m_manager.extractModule(m_cars, ModuleType.TOP).isEmpty());
		
		IRI moduleIRI = IRI.create("http://example.org/module");
		// The module's axioms go into a new ontology under the given IRI, which the manager then
		// holds.
		OWLOntology moduleOntology = m_manager.extractModuleAsOntology(moduleIRI, m_cars, ModuleType.TOP, carClass);
		assertEquals(module, moduleOntology.getAxioms());
		assertSame(moduleOntology, m_manager.getOntology(moduleIRI));
	}
	
	@Test
	public void mergesOntologies() throws Exception
	{
		OWLOntology shop = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/shop"));
		OWLOntology stock = m_manager.createEmptyOntologyWithIRI(IRI.create("http://example.org/stock"));
		m_manager.addImportToOntology(shop, stock);
		
		// With no IRI given, the merge is named under a generated merged/onto prefix that differs
		// on each call. Its axioms equal those of cars because shop is empty, and shop's import
		// declaration is carried over.
		OWLOntology merged = m_manager.mergeOntologies(m_cars, shop);
		assertTrue(merged.getOntologyID().getOntologyIRI().toString().startsWith("http://www.lanraBex.org/merged/onto"));
		assertEquals(m_cars.getAxioms(), merged.getAxioms());
		assertEquals(shop.getImportsDeclarations(), merged.getImportsDeclarations());
		
		assertNotEquals(merged, m_manager.mergeOntologies(m_cars, shop));
		// The string overload names the merged ontology.
		assertEquals(IRI.create("http://example.org/merged"),
				m_manager.mergeOntologies("http://example.org/merged", m_cars, shop).getOntologyID().getOntologyIRI());
	}
	
	@Test
	public void savesAndPrintsOntologies() throws Exception
	{
		File file = m_folder.newFile("saved.owl");
		// Round trips compare only logical axioms, read by a fresh manager so the loaded copy
		// cannot be handed back.
		m_manager.saveOntology(m_cars, file);
		assertEquals(m_cars.getLogicalAxioms(), new OntologyManager().loadOntology(file).getLogicalAxioms());
		
		m_manager.saveOntology(m_cars, file, new ManchesterOWLSyntaxOntologyFormat());
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Individual: <http://www.lanraBex.org/example/cars#car1>"));
		
		File moved = new File(m_folder.getRoot(), "moved.owl");
		// With a new document IRI, the argument-free saveOntology writes to moved.owl.
		m_manager.setOntologyDocumentIRI(m_cars, moved.toURI().toString());
		m_manager.saveOntology(m_cars);
		assertEquals(m_cars.getLogicalAxioms(), new OntologyManager().loadOntology(moved).getLogicalAxioms());
		
		String text = m_manager.saveOntologyToString(m_cars);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out; the finally block restores it even if printing throws, so later
		// tests keep the console.
		System.setOut(new PrintStream(printed));
		try
		{
			m_manager.printOntologyToSystemOut(m_cars);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(text.contains("car1"));
		// Compared after trimming, so a trailing line end added by printing does not matter.
		assertEquals(text.trim(), printed.toString().trim());
	}
	
	@Test
	public void carriesAnOntologyInsideAnACLMessage() throws Exception
	{
		ACLMessage message = new ACLMessage(ACLMessage.INFORM);
		// Writes the ontology into the message content; a fresh manager then parses it back.
		m_manager.fillJadeACLMessageContent(message, m_cars);
		OWLOntology received = new OntologyManager().getOntologyFromACLMessage(message);
		assertEquals(m_cars.getLogicalAxioms(), received.getLogicalAxioms());
		
		ACLOWLMessage owlMessage = new ACLOWLMessage(ACLMessage.INFORM);
		owlMessage.setContentOntology(m_cars);
		assertEquals(m_cars.getLogicalAxioms(), owlMessage.getContentOntology(new OntologyManager()).getLogicalAxioms());
		
		// An ontology that is already loaded comes back as it is, whichever way it is read.
		m_manager.addAxiom(m_cars, m_manager.getOWLDataFactory().getOWLDeclarationAxiom(car("car4")));
		// After car4 is declared, m_cars no longer matches the message. Both reads still return
		// m_cars itself, since that manager already holds an ontology with that IRI.
		assertSame(m_cars, m_manager.getOntologyFromACLMessage(message));
		assertSame(m_cars, owlMessage.getContentOntology(m_manager));
	}
	
	@Test
	public void rejectsTooFewOntologiesToMergeAndAnonymousImports() throws Exception
	{
		try
		{
			// Merging a single ontology throws, and the manager is left holding only cars, with no
			// partly built merge.
			m_manager.mergeOntologies(m_cars);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
			assertEquals(Collections.singleton(m_cars), m_manager.getOntologies());
		}
		
		OWLOntology anonymous = m_manager.createEmptyOntology();
		// An anonymous ontology has no IRI to import by, so both calls return false and cars gets
		// no declaration.
		assertFalse(m_manager.addImportToOntology(m_cars, anonymous));
		assertFalse(m_manager.removeImportFromOntology(m_cars, anonymous));
		assertTrue(m_cars.getImportsDeclarations().isEmpty());
	}
}
