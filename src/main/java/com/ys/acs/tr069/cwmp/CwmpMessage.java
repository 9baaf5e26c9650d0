/*
 * Turns CWMP messages into SOAP envelopes and back. toEnvelope asks the subclass to fill a fresh
 * body through configureBody, then wraps it in the namespace declarations and a cwmp:ID header
 * that carries the message id. parse works the other way: it builds a namespace-aware DOM and
 * takes the first element inside Body. It creates the matching rpc class by reflection through its
 * no-argument constructor and copies the header ID. It then turns the body element into a
 * MessageArgument tree and passes it to configureParse.
 */
package com.ys.acs.tr069.cwmp;

import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A CWMP method carried in a SOAP 1.1 envelope. A subclass writes its arguments in configureBody
 * and reads them in configureParse; the class that reads an envelope is the one in the rpc package
 * named like the element in its Body.
 */
public abstract class CwmpMessage extends Message {

	private static final long serialVersionUID = 1L;

	private static final String NS_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_CWMP = "urn:dslforum-org:cwmp-1-0";

	private static final String RPC_PACKAGE = "com.ys.acs.tr069.rpc.";

	/**
	 * One shared factory with no state, passed to every configureBody call.
	 */
	private static final ArgumentFactory ARGUMENT_FACTORY = new ArgumentFactory();

	private final String name;

	protected CwmpMessage(String name) {
		this.name = name;
	}

	protected abstract void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory);

	protected abstract void configureParse(MessageBody messageBody);

	/**
	 * The message as a SOAP envelope, with its id in the cwmp:ID header.
	 */
	public String toEnvelope() {
		MessageBody body = new MessageBody(name);
		// configureBody runs before any XML is written, so a subclass fills only the body and
		// never touches the envelope.
		configureBody(body, ARGUMENT_FACTORY);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<soap-env:Envelope xmlns:soap-env=\"").append(NS_SOAP_ENV)
				.append("\" xmlns:soap-enc=\"http://schemas.xmlsoap.org/soap/encoding/\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:cwmp=\"").append(NS_CWMP).append("\">");
		xml.append("<soap-env:Header>");
		// A plain MessageArgument with the prefix inside its name, because only MessageBody adds
		// the cwmp prefix by itself.
		MessageArgument id = new MessageArgument("cwmp:ID");
		id.setAttribute("soap-env:mustUnderstand", "1");
		id.setValue(getId());
		id.write(xml);
		xml.append("</soap-env:Header><soap-env:Body>");
		body.write(xml);
		xml.append("</soap-env:Body></soap-env:Envelope>");
		return xml.toString();
	}

	/**
	 * Reads an envelope into the message class its Body names.
	 *
	 * @throws IOException when the envelope cannot be read or names no known CWMP message
	 */
	public static CwmpMessage parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Needed for getLocalName below: a DOM built without namespace awareness returns null
			// local names, and every lookup by name would fail.
			factory.setNamespaceAware(true);
			// Rejects any DOCTYPE, which also shuts out external entities. A parser that does not
			// support this Xerces feature name throws ParserConfigurationException, which is
			// reported as IOException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("invalid envelope: " + e.getMessage(), e);
		}

		Element envelope = doc.getDocumentElement();
		// Header and Body are matched by local name only, so any prefix or namespace URI is
		// accepted.
		Element header = firstChild(envelope, "Header");
		Element body = firstChild(envelope, "Body");
		// The first element child of Body is taken as the method, whatever its name; any later
		// siblings are ignored.
		Element method = body == null ? null : firstChild(body, null);
		if (method == null) {
			throw new IOException("envelope has no body");
		}

		CwmpMessage message;
		try {
			// The local name picks the class directly, e.g. <cwmp:GetParameterValuesResponse>
			// loads com.ys.acs.tr069.rpc.GetParameterValuesResponse. A class with no public
			// no-argument constructor, such as GetParameterValues, fails here and becomes an
			// IOException.
			Class<?> type = Class.forName(RPC_PACKAGE + method.getLocalName());
			if (!CwmpMessage.class.isAssignableFrom(type)) {
				// This IOException is not a ReflectiveOperationException, so the catch below lets
				// it pass unchanged.
				throw new IOException("not a CWMP message: " + method.getLocalName());
			}
			message = (CwmpMessage) type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("unknown CWMP message: " + method.getLocalName(), e);
		}

		Element id = header == null ? null : firstChild(header, "ID");
		if (id != null) {
			// Without an ID header the message keeps the ACS-n id given when it was constructed.
			message.setId(id.getTextContent());
		}
		MessageBody messageBody = new MessageBody(method.getLocalName());
		readChildren(method, messageBody);
		message.configureParse(messageBody);
		return message;
	}

	/**
	 * An element with any element child gets only children, and its own text (such as whitespace
	 * between tags) is dropped; a leaf gets its text content as value. For example <Name>X</Name>
	 * gives value X, and an empty <Value/> gives "".
	 */
	private static void readChildren(Element element, MessageArgument argument) {
		boolean hasChild = false;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				hasChild = true;
				MessageArgument child = argument.addMessageArgument(new MessageArgument(n.getLocalName()));
				readChildren((Element) n, child);
			}
		}
		if (!hasChild) {
			argument.setValue(element.getTextContent());
		}
	}

	/**
	 * A null localName matches the first element of any name; text and comment nodes are skipped.
	 */
	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
