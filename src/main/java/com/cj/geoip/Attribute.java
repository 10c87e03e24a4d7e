package com.cj.geoip;

/**
 * One attribute of an element recorded by nodeData: its local name and value.
 */
public class Attribute {

	private String name = null;
	private String value = null;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return this.name;
	}
	public String getValue() {
		return this.value;
	}
}
