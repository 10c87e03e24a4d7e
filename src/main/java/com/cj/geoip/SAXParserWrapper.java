/*
 * SAX handler that turns an XML document into a flat list of element nodes in document order, each
 * holding its trimmed text. Elements nested inside an "image" element are left out of that list
 * and attached as sub-nodes of the image node instead. Each parse needs a fresh instance, because
 * the list keeps growing across calls and is returned as it stands.
 */
package com.cj.geoip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class SAXParserWrapper extends org.xml.sax.helpers.DefaultHandler
		implements org.xml.sax.EntityResolver {

	private Vector vector;
	private nodeData currentNode;
	private String nodeText;
	private nodeData imageNode;
	private boolean image;

	public SAXParserWrapper() {
		this.vector = new Vector();
		this.currentNode = null;
		this.image = false;
	}

	public Vector parseFile(String path) throws org.xml.sax.SAXException,
			java.io.IOException {

		org.xml.sax.XMLReader parser = new org.apache.xerces.parsers.SAXParser();
		parser.setContentHandler(this);
		parser.setEntityResolver(this);

		if (path.startsWith("http://") || path.startsWith("https://"))
			parser.parse(path);
		else
			parser.parse(new File(path).toURL().toString());

		return this.vector;
	}

	public Vector parseString(String xml) throws org.xml.sax.SAXException,
			java.io.IOException {

		
		org.xml.sax.XMLReader parser = new org.apache.xerces.parsers.SAXParser();
		parser.setContentHandler(this);
		parser.setEntityResolver(this);
		// getBytes uses the platform default charset.
		InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
		parser.parse(is);

		return this.vector;
	}

	// Every external entity resolves to an empty document, so nothing is fetched.
	public InputSource resolveEntity(String publicId, String systemId) {
		String xml = "<?xml version='1.0' encoding='UTF-8'?>";
		return new InputSource(new ByteArrayInputStream(xml.getBytes()));

	}

	public void startElement(String nameSpace, String localName,
			String qualifiedName, Attributes attrs) {
		this.currentNode = new nodeData(nameSpace, localName, qualifiedName,
				attrs);
		if (!this.image)
			this.vector.addElement(this.currentNode);
		// Resetting the text here means a parent loses its own text once a child starts. After the
		// child ends, currentNode is null, so later characters and the parent's endElement are
		// skipped, and only leaf elements get values.
		this.nodeText = "";
		if ("image".equals(this.currentNode.getLocalName())) {
			this.image = true;
			this.imageNode = this.currentNode;
		}
	}

	public void characters(char ch[], int start, int length) {
		if (this.currentNode == null) {
			return;
		}
		if (this.nodeText == null) {
			return;
		}
		String s = new String(ch, start, length);
		this.nodeText += s;
	}

	public void endElement(String uri, String localName, String qName) {
		if (this.currentNode != null && this.nodeText != null) {
			this.currentNode.setValue(this.nodeText.trim());
		}
		// The closing image tag ends the grouping without adding the image node to itself.
		if (this.image && "image".equals(localName)) {
			this.image = false;
		} else if (this.image) {
			this.imageNode.addSubNode(this.currentNode);
		}
		this.currentNode = null;
	}

}
