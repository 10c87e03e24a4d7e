/*
 * Tests that SAXParserWrapper flattens a document into a Vector of nodeData, one per element in
 * document order. The children of image are the exception: they are kept on the image node instead
 * of becoming entries of their own.
 */
package com.cj.geoip;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class SAXParserWrapperTest {

	@Test
	public void parseStringFlattensAndCollectsImageChildren() throws Exception {
		Vector v = new SAXParserWrapper().parseString(
				"<r><a k='v'> x </a><image><url> u.png </url><title>t</title></image><b>y</b></r>");
		// The entries are r, a, image and b; url and title are not counted because they sit inside
		// image.
		assertEquals(4, v.size());
		nodeData a = (nodeData) v.get(1);
		// The text " x " is expected back trimmed.
		assertEquals("x", a.getValue());
		assertEquals("v", a.getNamedItem("k").getValue());
		assertNull(a.getNamedItem("z"));
		nodeData image = (nodeData) v.get(2);
		assertEquals("image", image.getLocalName());
		assertEquals("u.png", image.getNamedNode("url").getValue());
		assertEquals("t", image.getNamedNode("title").getValue());
		assertNull(image.getNamedNode("b"));
		assertEquals("y", ((nodeData) v.get(3)).getValue());
		// The root has only child elements and no text, so its value is null.
		assertNull(((nodeData) v.get(0)).getValue());
	}

	@Test
	public void parseFileReadsAPath() throws Exception {
		File f = File.createTempFile("geoip", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), "<r><lookup_latitude2>3.5</lookup_latitude2></r>".getBytes("UTF-8"));
		Vector v = new SAXParserWrapper().parseFile(f.getPath());
		// Index 0 is the root r, so index 1 is lookup_latitude2.
		assertEquals("3.5", ((nodeData) v.get(1)).getValue());
	}
}
