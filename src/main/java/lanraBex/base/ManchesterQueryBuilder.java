/*
 * Builds Manchester-syntax class expressions as plain strings. The constants supply keywords,
 * datatype names and facet symbols, and the methods join fragments with spaces, commas, brackets,
 * braces or parentheses. The class keeps no state, so results can be passed into other calls, for
 * example buildManchesterQuery("hasPart", some("A", "B")) gives "hasPart some [A, B]". Inputs are
 * inserted as given, with no escaping or checking, except that constant() wraps a value in double
 * quotes. Identifiers come from the fragment part of an IRI.
 */
package lanraBex.base;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLNamedObject;

/**
 * Has only static constants and no instance fields, so a single instance can be shared among
 * callers.
 */
public class ManchesterQueryBuilder 
{
	
	/*
	 * Manchester syntax keywords.
	 */
	
	public static final String AND 	= "and";
	public static final String OR 	= "or";
	public static final String NOT 	= "not";
	
	public static final String SOME 	= "some";
	public static final String ONLY 	= "only";
	public static final String MIN 	= "min";
	public static final String MAX 	= "max";
	public static final String EXACTLY = "exactly";
	public static final String VALUE 	= "value";
	public static final String SELF 	= "Self";
	/**
	 * Has the same value as SELF, so either constant writes the Self keyword.
	 */
	public static final String THIS 	= "Self";

	/*
	 * Advanced Manchester syntax keywords.
	 */
	
	public static final String ONLYSOME 		= "onlysome";

	/*
	 * OWL API format keywords.
	 */
	
	public static final String INTERSECTION_OF 	= "and";
	/**
	 * These aliases hold exactly the same strings as the Manchester keywords above, so both sets
	 * produce identical text.
	 */
	public static final String UNION_OF 		= "or";
	public static final String COMPLEMENT_OF 	= "not";
	public static final String SOME_VALUES_FROM = "some";
	public static final String ALL_VALUES_FROM 	= "only";
	public static final String MIN_CARDINALITY 	= "min";
	public static final String MAX_CARDINALITY 	= "max";
	public static final String CARDINALITY 		= "exactly";
	public static final String HAS_VALUE 		= "value";
	
	/*
	 * Literals - Datatypes.
	 */
	
	public static final String TYPE_LITERAL = "Literal";
	/**
	 * Datatype names are bare local names with no namespace prefix. For example, TYPE_INT is "int"
	 * rather than "xsd:int".
	 */
	public static final String TYPE_NCNAME = "NCName";
	public static final String TYPE_NMTOKEN = "NMTOKEN";
	public static final String TYPE_NAME = "Name";
	public static final String TYPE_PLAIN_LITERAL = "PlainLiteral";
	public static final String TYPE_XML_LITERAL = "XMLLiteral";
	public static final String TYPE_URI = "anyURI";
	public static final String TYPE_BINARY_BASE64 = "base64Binary";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_BYTE = "byte";
	public static final String TYPE_DATETIME = "dateTime";
	public static final String TYPE_DATETIME_STAMP = "dateTimeStamp";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_FLOAT = "float";
	public static final String TYPE_HEX_BINARY = "hexBinary";
	public static final String TYPE_INT = "int";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LANGUAGE = "language";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_NEGATIVE_INTEGER = "negativeInteger";
	public static final String TYPE_NON_NEGATIVE_INTEGER = "nonNegativeInteger";
	public static final String TYPE_NON_POSITIVE_INTEGER = "nonPositiveInteger";
	public static final String TYPE_NORMALIZED_STRING = "normalizedString";
	public static final String TYPE_POSITIVE_INTEGER = "positiveInteger";
	public static final String TYPE_RATIONAL = "rational";
	public static final String TYPE_REAL = "real";
	public static final String TYPE_SHORT = "short";
	public static final String TYPE_STRING = "string";
	public static final String TYPE_TOKEN = "token";
	public static final String TYPE_UNSIGNED_BYTE = "unsignedByte";
	public static final String TYPE_UNSIGNED_INT = "unsignedInt";
	public static final String TYPE_UNSIGNED_LONG = "unsignedLong";
	public static final String TYPE_UNSIGNED_SHORT = "unsignedShort";

	/*
	 * Restrictions - Datatypes.
	 */
	
	public static final String FACET_LESS = "<";
	/**
	 * The comparison symbols are Manchester syntax's forms of the exclusive and inclusive minimum
	 * and maximum facets.
	 */
	public static final String FACET_LESS_OR_EQUAL = "<=";
	public static final String FACET_GREATER = ">";
	public static final String FACET_GREATER_OR_EQUAL = ">=";
	public static final String FACET_LENGTH = "length";
	public static final String FACET_MAX_LENGTH = "maxLength";
	public static final String FACET_MIN_LENGTH = "minLength";
	public static final String FACET_PATTERN = "pattern";
	public static final String FACET_TOTAL = "totalDigits";
	public static final String FACET_FRACTION = "fractionDigits";
	
	/*
	 * Primitive OWL classes/datatypes.
	 */
	
	public static final String OWL_THING = "Thing";
	public static final String OWL_NOTHING = "Nothing";
	
	public static final String OWL_LITERAL = "Literal";
	
	/**
	 * Same strings as OWL_THING and OWL_NOTHING. OWL_TOP_DATATYPE likewise equals OWL_LITERAL.
	 */
	public static final String OWL_TOP_CLASS = "Thing";
	public static final String OWL_BOTTOM_CLASS = "Nothing";
	
	public static final String OWL_TOP_DATATYPE = "Literal";
	
	/**
	 * Joins the arguments with single spaces. For example, ("hasPart", SOME, "Wheel") gives
	 * "hasPart some Wheel". No arguments give "", and a null element appears as "null".
	 */
	public String buildManchesterQuery(String... concepts)
	{
		
		StringBuilder restriction = new StringBuilder(); 
		
		for (int i = 0; i < concepts.length; i++)
			{
				restriction.append(concepts[i]);
				
				// Adding the separator only between elements keeps a trailing space off the
				// result.
				if (i != concepts.length - 1)
					{
						restriction.append(" ");
					}
				
			}
		
		return restriction.toString(); 
		
	}
	
	/**
	 * Returns only the restriction part after the property: ("A", "B") gives "onlysome [A, B]",
	 * and no arguments give "onlysome []". The property has to be placed in front by the caller.
	 */
	public String closedExistentialRestriction(String... conceptSet)
	{
		
		// The keyword is written here as literal text rather than through ONLYSOME, so a change to
		// one has to be repeated in the other.
		StringBuilder restriction = new StringBuilder("onlysome ["); 
		
		for (int i = 0; i < conceptSet.length; i++)
			{
				restriction.append(conceptSet[i]);
				
				if (i != conceptSet.length - 1)
					{
						restriction.append(", ");
					}
				
			}
		
		restriction.append("]");
		
		return restriction.toString(); 
		
	}
	
	/**
	 * A double quote inside the value is copied as is, so it ends the literal early.
	 */
	public String constant(String constant)
	{
		return "\"" + constant + "\"";
	}
	
	public String constant(String constant, String type)
	{
		// For example, constant("5", TYPE_INT) gives "5" in quotes followed by ^^int.
		return constant(constant) + "^^" + type;
	}
	
	public String createRestriction(String facet, String constant)
	{
		// Puts one space between the facet and the value. For example, (FACET_GREATER, "3") gives
		// "> 3".
		return facet + " " + constant;
	}
	
	public String enclose(String... concepts)
	{
		// Joins the arguments with spaces first. encloseQuery wraps a string that is already
		// complete.
		return "(" + buildManchesterQuery(concepts) + ")";
	}
	
	public String encloseQuery(String query)
	{
		return "(" + query + ")";
	}
	
	/**
	 * Uses the same comma-separated bracket list as closedExistentialRestriction, but with "some".
	 * For example, ("A", "B") gives "some [A, B]".
	 */
	public String existentialRestriction(String... conceptSet)
	{
		
		StringBuilder restriction = new StringBuilder("some ["); 
		
		for (int i = 0; i < conceptSet.length; i++)
			{
				restriction.append(conceptSet[i]);
				
				if (i != conceptSet.length - 1)
					{
						restriction.append(", ");
					}
				
			}
		
		restriction.append("]");
		
		return restriction.toString(); 
		
	}
	
	public String fromIRI(IRI iri)
	{
		return getManchesterIdentifier(iri);
	}

	public String fromIRI(OWLNamedObject owlNamedObject)
	{
		return getManchesterIdentifier(owlNamedObject);
	}

	/**
	 * Keeps only the fragment, so two IRIs in different namespaces with the same fragment give the
	 * same identifier.
	 */
	public String getManchesterIdentifier(IRI iri)
	{
		return iri.getFragment();
	}
	
	public String getManchesterIdentifier(OWLNamedObject owlNamedObject)
	{
		return getManchesterIdentifier(owlNamedObject.getIRI());
	}

	public String oneOf(String... constants)
	{
		
		// Members are inserted unquoted, so literal values need constant() first. For example,
		// oneOf(constant("a"), constant("b")) gives {"a", "b"}, and no arguments give "{}".
		StringBuilder restriction = new StringBuilder("{"); 
		
		// Members are separated by commas, as the query parser needs. ("a", "b") becomes "{a, b}".
		for (int i = 0; i < constants.length; i++)
			{
				restriction.append(constants[i]);
				
				if (i != constants.length - 1)
					{
						restriction.append(", ");
					}
				
			}
		
		restriction.append("}");
		
		return restriction.toString(); 
		
	}
	
	public String onlySome(String... conceptSet)
	{
		return closedExistentialRestriction(conceptSet);
	}
	
	/**
	 * For example, restrict(TYPE_INT, createRestriction(FACET_GREATER, "0"),
	 * createRestriction(FACET_LESS, "10")) gives "int[> 0, < 10]". With no facets the result is
	 * "int[]".
	 */
	public String restrict(String type, String... facetsAndValues)
	{

		StringBuilder restriction = new StringBuilder(type + "["); 
		
		for (int i = 0; i < facetsAndValues.length; i++)
		{
			restriction.append(facetsAndValues[i]);
			
			if (i != facetsAndValues.length - 1)
				{
					restriction.append(", ");
				}
			
		}
		
		restriction.append("]");
		
		return restriction.toString(); 

	}
	
	public String restrictFractionDigits(String type, int value)
	{
		// Each single-facet shortcut writes its int value with Integer.toString. For example, a
		// value of -3 with type "decimal" gives "decimal[fractionDigits -3]".
		return type + "[" + createRestriction(FACET_FRACTION, Integer.toString(value)) + "]";
	}
	
	public String restrictGreater(String type, int value)
	{
		// For example, restrictGreater(TYPE_INT, 5) gives "int[> 5]".
		return type + "[" + createRestriction(FACET_GREATER, Integer.toString(value)) + "]"; 
	}
	
	public String restrictGreaterOrEqual(String type, int value)
	{
		return type + "[" + createRestriction(FACET_GREATER_OR_EQUAL, Integer.toString(value)) + "]"; 
	}
	
	public String restrictLength(String type, int value)
	{
		return type + "[" + createRestriction(FACET_LENGTH, Integer.toString(value)) + "]";
	}
	
	public String restrictLess(String type, int value)
	{
		return type + "[" + createRestriction(FACET_LESS, Integer.toString(value)) + "]"; 
	}

	public String restrictLessOrEqual(String type, int value)
	{
		return type + "[" + createRestriction(FACET_LESS_OR_EQUAL, Integer.toString(value)) + "]"; 
	}	
	
	public String restrictMaxLength(String type, int value)
	{
		return type + "[" + createRestriction(FACET_MAX_LENGTH, Integer.toString(value)) + "]";
	}
	
	public String restrictMinLength(String type, int value)
	{
		return type + "[" + createRestriction(FACET_MIN_LENGTH, Integer.toString(value)) + "]";
	}
	
	public String restrictPattern(String type, String regexp)
	{
		// The pattern is inserted as given, so any quoting the parser needs must already be
		// present, for example by passing it through constant().
		return type + "[" + createRestriction(FACET_PATTERN, regexp) + "]";
	}
	
	public String restrictTotalDigits(String type, int value)
	{
		return type + "[" + createRestriction(FACET_TOTAL, Integer.toString(value)) + "]";
	}
	
	public String some(String... conceptSet)
	{
		return existentialRestriction(conceptSet);
	}

}
