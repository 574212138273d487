package lanraBex.example;

import jade.lang.acl.ACLMessage;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import lanraBex.base.ManchesterQueryBuilder;
import lanraBex.base.OntologyManager;
import lanraBex.base.QueryManager;
import lanraBex.base.messaging.ACLOWLMessage;

import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Example of a caller: one agent answers a Manchester class query over an ontology file and
 * sends the answer in an ACL message, which a second agent reads back.
 */
public class QueryExample
{
	
	/**
	 * @param args - The ontology file, then the words of a Manchester class expression.
	 * @throws Exception - if the ontology cannot be loaded, reasoned over or sent.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("Usage: QueryExample <ontology file> <Manchester class expression>");
			System.exit(2);
		}
		
		ManchesterQueryBuilder builder = new ManchesterQueryBuilder();
		String query = builder.buildManchesterQuery(Arrays.copyOfRange(args, 1, args.length));
		
		// The asking agent
		OntologyManager ontologyManager = new OntologyManager();
		QueryManager queryManager = ontologyManager.getQueryManager();
		OWLOntology ontology = ontologyManager.loadAndMapOntology(new File(args[0]));
		
		OWLOntology queryOntology;
		try
		{
			queryOntology = queryManager.getManchesterQueryOntology("Query", query, ontology);
		}
		catch (ParserException e)
		{
			System.err.println("The query does not parse: " + e.getMessage());
			System.exit(1);
			return;
		}
		
		Set<OWLNamedIndividual> instances = queryManager.getInstancesForClassQuery(queryOntology, ontology);
		System.out.println("Instances of " + query + ": " + names(builder, instances));
		
		ACLOWLMessage message = new ACLOWLMessage(ACLMessage.INFORM);
		message.setContentOntology(queryManager.prepareQueryAnswerFromInstances(instances, ontology));
		
		// The receiving agent
		OntologyManager receiver = new OntologyManager();
		OWLOntology answer = message.getContentOntology(receiver);
		System.out.println("Read back from the message: "
				+ names(builder, receiver.getQueryManager().filterAnswerSetInstances(answer)));
	}
	
	/**
	 * @param builder - Builder that gives each individual's Manchester identifier.
	 * @param individuals - Individuals to name.
	 * @return the sorted identifiers.
	 */
	private static Set<String> names(ManchesterQueryBuilder builder, Set<OWLNamedIndividual> individuals)
	{
		Set<String> names = new TreeSet<String>();
		for (OWLNamedIndividual individual : individuals)
			names.add(builder.fromIRI(individual));
		return names;
	}
	
}
