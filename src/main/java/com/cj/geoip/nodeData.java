/*
 * Holds one parsed XML element: its names, its trimmed text value, its attributes copied as
 * local-name/value pairs, and the child nodes added by the SAX handler. Lookups by name scan
 * linearly and return the first match.
 */
package com.cj.geoip;

import java.util.Vector;

import org.xml.sax.Attributes;

public class nodeData {
	
	String nameSpace = null;
	String localName = null;
	String qualifiedName = null;
	String value = null;
	/**
	 * Starts as an empty array rather than null, so callers can loop over it when the element has
	 * no attributes.
	 */
	Attribute[] attributes = new Attribute[0];
	Vector subNodes;
		
	public nodeData(String nameSpace, String localName, String qualifiedName, Attributes attrs) {
	
		this.nameSpace = nameSpace;
		this.localName = localName;
		this.qualifiedName = qualifiedName;
		if (attrs != null) {
                  int len = attrs.getLength();
                  if (len > 0) {
			this.attributes = new Attribute[len];
			for (int i=0; i< this.attributes.length; i++) {
				this.attributes[i] = new Attribute(attrs.getLocalName(i),attrs.getValue(i));
			}
                    }
		}	
		subNodes = new Vector();
	}
	
	public void setValue(String value) {	
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public String getNameSpace() {
		return this.nameSpace;
	}
	
	public String getLocalName() {
		return this.localName;
	}
	
	public String getQualifiedName() {
		return this.qualifiedName;
	}
	
	public Attribute[] getAttributes() {
		return this.attributes;
	}
	
	public Attribute getNamedItem(String name) {
		for (int i=0; i<this.attributes.length; i++) {
			Attribute attr = this.attributes[i];
			if (name.equals(attr.getName()))
				return attr;
		}
		return null;
	}
	
	public void addSubNode(nodeData m) {
		this.subNodes.addElement(m);
	}
	
	/**
	 * Searches only direct sub-nodes, comparing by local name, and returns null when none matches.
	 * The name must not be null.
	 */
	public nodeData getNamedNode(String name) {
		for (int i=0; i< this.subNodes.size(); i++) {
			nodeData t = (nodeData)this.subNodes.elementAt(i);
			if (name.equals(t.getLocalName())) {
				return t;
			}
		}
		return null;
	}
	
}
