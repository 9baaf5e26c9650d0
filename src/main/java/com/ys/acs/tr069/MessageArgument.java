/*
 * Builds and serialises a tree of XML elements for CWMP messages: each node has a name, an
 * optional text value, attributes in insertion order, and children in the order added. write
 * appends the node to a shared StringBuilder and recurses into children. getChild and
 * getChildValue do first-match lookups when a parsed message is read.
 */
package com.ys.acs.tr069;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a message: a value, or child arguments in document order.
 */
public class MessageArgument implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private String value;

	/**
	 * LinkedHashMap keeps attributes in the order set, so write emits them in that order; setting
	 * a name again replaces its value but keeps its place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	private final List<MessageArgument> children = new ArrayList<>();

	public MessageArgument(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttribute(String attribute, String attributeValue) {
		attributes.put(attribute, attributeValue);
	}

	/**
	 * The first child of that name, or null when there is none.
	 */
	public MessageArgument getChild(String childName) {
		for (MessageArgument child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The value of the first child of that name, or null when there is none.
	 */
	public String getChildValue(String childName) {
		MessageArgument child = getChild(childName);
		return child == null ? null : child.getValue();
	}

	public Iterator<MessageArgument> childIterator() {
		return children.iterator();
	}

	/**
	 * Returns the argument it was given so callers can chain setValue on the new child.
	 */
	public MessageArgument addMessageArgument(MessageArgument argument) {
		children.add(argument);
		return argument;
	}

	/**
	 * Subclasses override this to change the tag that is written, such as adding a namespace
	 * prefix; getChild still matches on the bare name.
	 */
	protected String elementName() {
		return name;
	}

	public void write(StringBuilder xml) {
		xml.append('<').append(elementName());
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		xml.append('>');
		// Text is written before children; a null value with no children gives an empty element
		// such as <x></x>.
		if (value != null) {
			xml.append(escape(value));
		}
		for (MessageArgument child : children) {
			child.write(xml);
		}
		xml.append("</").append(elementName()).append('>');
	}

	private static String escape(String text) {
		// & is replaced first so the entities added afterwards are not escaped twice; for example
		// a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
