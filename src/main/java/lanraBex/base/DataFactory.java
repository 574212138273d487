/*
 * Gives out OWL API datatypes, classes, properties and individuals, all built by one OWL API data
 * factory. The constructor fetches that factory from the OntologyManager's OWLOntologyManager and
 * stores it, and every getter then uses that same instance. The datatype getters map a built-in
 * OWL2Datatype constant to an OWLDatatype. The entity getters that take an ontology first ask the
 * OntologyManager for that ontology's IRI and then resolve a bare name to a fragment of it. The
 * other entity getters pass an IRI or a caller's prefix manager straight to the factory.
 */
package lanraBex.base;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.PrefixManager;
import org.semanticweb.owlapi.util.DefaultPrefixManager;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

public class DataFactory
{
	
	/**
	 * Used for two things: supplying the data factory at construction and looking up an ontology's
	 * IRI in the name-based entity getters.
	 */
	OntologyManager	m_ontologyManager;
	/**
	 * Shared by every getter and also handed out by getOWLDataFactory, so callers and this class
	 * build entities from the same factory.
	 */
	OWLDataFactory	m_owlDataFactory;
	
	public DataFactory(OntologyManager ontologyManager)
	{
		m_ontologyManager = ontologyManager;
		// Fetched only once here. Later getters never ask the manager again, so they keep using
		// this instance.
		m_owlDataFactory = m_ontologyManager.getOWLOntologyManager().getOWLDataFactory();
	}

	/**
	 * Each datatype getter turns an OWL2Datatype constant's IRI into an OWLDatatype through the
	 * cached factory. They have package access, so only classes in lanraBex.base can call them.
	 */
	OWLDatatype getDatatypeAnyUri()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_ANY_URI.getIRI());
	}
	
	OWLDatatype getDatatypeBase64Binary()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_BASE_64_BINARY.getIRI());
	}
	
	OWLDatatype getDatatypeBoolean()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_BOOLEAN.getIRI());
	}
	
	OWLDatatype getDatatypeByte()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_BYTE.getIRI());
	}
	
	OWLDatatype getDatatypeDateTime()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_DATE_TIME.getIRI());
	}
	
	OWLDatatype getDatatypeDateTimeStamp()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_DATE_TIME_STAMP.getIRI());
	}
	
	OWLDatatype getDatatypeDecimal()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_DECIMAL.getIRI());
	}
	
	OWLDatatype getDatatypeDouble()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_DOUBLE.getIRI());
	}
	
	OWLDatatype getDatatypeFloat()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_FLOAT.getIRI());
	}
	
	OWLDatatype getDatatypeHexBinary()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_HEX_BINARY.getIRI());
	}
	
	OWLDatatype getDatatypeInt()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_INT.getIRI());
	}
	
	OWLDatatype getDatatypeInteger()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_INTEGER.getIRI());
	}
	
	OWLDatatype getDatatypeLanguage()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_LANGUAGE.getIRI());
	}
	
	/**
	 * Resolves RDF_XML_LITERAL, which is rdf:XMLLiteral. The most general datatype comes from
	 * getDatatypeOWLThing instead.
	 */
	OWLDatatype getDatatypeLiteral()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.RDF_XML_LITERAL.getIRI());
	}
	
	OWLDatatype getDatatypeLong()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_LONG.getIRI());
	}
	
	OWLDatatype getDatatypeName()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NAME.getIRI());
	}
	
	OWLDatatype getDatatypeNCName()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NCNAME.getIRI());
	}
	
	OWLDatatype getDatatypeNegativeInteger()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NEGATIVE_INTEGER.getIRI());
	}
	
	OWLDatatype getDatatypeNMToken()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NMTOKEN.getIRI());
	}
	
	OWLDatatype getDatatypeNonnegativeInteger()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NON_NEGATIVE_INTEGER.getIRI());
	}
	
	OWLDatatype getDatatypeNonpositiveInteger()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NON_POSITIVE_INTEGER.getIRI());
	}
	
	OWLDatatype getDatatypeNormalizedString()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_NORMALIZED_STRING.getIRI());
	}
	
	/**
	 * The only datatype getter that does not use an OWL2Datatype constant. It returns the
	 * factory's top datatype, which in the OWL API is rdfs:Literal.
	 */
	OWLDatatype getDatatypeOWLThing()
	{
		return m_owlDataFactory.getTopDatatype();
	}
	
	OWLDatatype getDatatypePositiveInteger()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_POSITIVE_INTEGER.getIRI());
	}
	
	OWLDatatype getDatatypeRational()
	{
		// OWL_RATIONAL and OWL_REAL belong to the OWL namespace rather than XSD.
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.OWL_RATIONAL.getIRI());
	}
	
	OWLDatatype getDatatypeReal()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.OWL_REAL.getIRI());
	}
	
	OWLDatatype getDatatypeShort()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_SHORT.getIRI());
	}
	
	OWLDatatype getDatatypeString()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_STRING.getIRI());
	}
	
	OWLDatatype getDatatypeToken()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_TOKEN.getIRI());
	}
	
	OWLDatatype getDatatypeUnsignedByte()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_BYTE.getIRI());
	}
	
	OWLDatatype getDatatypeUnsignedInt()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_INT.getIRI());
	}
	
	OWLDatatype getDatatypeUnsignedLong()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_LONG.getIRI());
	}
	
	OWLDatatype getDatatypeUnsignedShort()
	{
		return m_owlDataFactory.getOWLDatatype(OWL2Datatype.XSD_UNSIGNED_SHORT.getIRI());
	}
	
	/**
	 * Builds a new prefix manager on each call, with the ontology IRI plus "#" as its default
	 * prefix, then resolves ":" + className against it. For className "Person" the class IRI is
	 * the ontology IRI followed by "#Person". The "#" is appended unconditionally, so an ontology
	 * IRI that already ends in "#" or "/" keeps that character before the added "#".
	 */
	public OWLClass getOWLClass(OWLOntology ontology, String className)
	{
		PrefixManager pm = new DefaultPrefixManager(m_ontologyManager.getOntologyIRI(ontology).toString() + "#");
		return m_owlDataFactory.getOWLClass(":" + className, pm);
	}
	
	/**
	 * Passes the IRI through unchanged, with no ontology prefix applied.
	 */
	public OWLClass getOWLCLass(IRI iri)
	{
		return m_owlDataFactory.getOWLClass(iri);
	}
	
	/**
	 * className is resolved against the caller's prefix manager, so it must use a prefix that
	 * manager defines, such as ":Person" when a default prefix is set.
	 */
	public OWLClass getOWLCLass(String className, PrefixManager prefixManager)
	{
		return m_owlDataFactory.getOWLClass(className, prefixManager);
	}
	
	public OWLDataFactory getOWLDataFactory()
	{
		return m_owlDataFactory;
	}

	/**
	 * Uses the same naming scheme as getOWLClass: the ontology IRI, then "#", then the property
	 * name.
	 */
	public OWLDataProperty getOWLDataProperty(OWLOntology ontology, String property)
	{
		PrefixManager pm = new DefaultPrefixManager(m_ontologyManager.getOntologyIRI(ontology).toString() + "#");
		return m_owlDataFactory.getOWLDataProperty(":" + property, pm);
	}
	
	/**
	 * Resolves the individual the same way as getOWLClass, so the individual's IRI is the ontology
	 * IRI followed by "#" and the name.
	 */
	public OWLNamedIndividual getOWLNamedIndividual(OWLOntology ontology, String individualName)
	{
		PrefixManager pm = new DefaultPrefixManager(m_ontologyManager.getOntologyIRI(ontology).toString() + "#");
		return m_owlDataFactory.getOWLNamedIndividual(":" + individualName, pm);
	}

	/**
	 * Resolves the object property exactly as getOWLDataProperty does, so a name used for both
	 * kinds of property gets the same IRI.
	 */
	public OWLObjectProperty getOWLObjectProperty(OWLOntology ontology, String property)
	{
		PrefixManager pm = new DefaultPrefixManager(m_ontologyManager.getOntologyIRI(ontology).toString() + "#");
		return m_owlDataFactory.getOWLObjectProperty(":" + property, pm);
	}
	
}
