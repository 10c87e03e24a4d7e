/*
 * Tests the JSP tag and its variable declaration with a mocked PageContext and request, using the
 * shared GeoIP and local HTTP server from GeoIPTest. endTag runs doEndTag and returns the bean the
 * tag stored as a page attribute, so each test only checks that bean.
 */
package com.cj.geoip;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class GeoIPTagTest {

	/**
	 * Runs the tag for a visitor at remote and checks it returns EVAL_PAGE. It then returns the
	 * bean set under name; verify fails unless setAttribute was called exactly once with that
	 * name.
	 */
	private GeoIPBean endTag(GeoIPTag tag, String remote, String name) throws Exception {
		PageContext page = mock(PageContext.class);
		ServletRequest request = mock(ServletRequest.class);
		when(page.getRequest()).thenReturn(request);
		when(request.getRemoteAddr()).thenReturn(remote);
		tag.setPageContext(page);
		assertEquals(GeoIPTag.EVAL_PAGE, tag.doEndTag());
		ArgumentCaptor<GeoIPBean> bean = ArgumentCaptor.forClass(GeoIPBean.class);
		verify(page).setAttribute(eq(name), bean.capture());
		return bean.getValue();
	}

	@Test
	public void looksUpTheVisitorUnderGeoipThroughTheProxy() throws Exception {
		// Must run before port(), which reads the address of the server that geo() creates.
		GeoIPTest.geo();
		GeoIPTest.serve("text/xml", GeoIPTest.BOTH);
		GeoIPTag tag = new GeoIPTag();
		tag.setProxyHost("127.0.0.1");
		tag.setProxyPort(GeoIPTest.port());
		// No ip attribute is set, so the remote address is expected to be looked up and stored
		// under the default name; 51.5 comes from the BOTH reply.
		GeoIPBean b = endTag(tag, "10.0.4.1", "geoip");
		assertEquals("10.0.4.1", b.getIP());
		assertTrue(b.getStatus());
		assertEquals(51.5, b.getLatitude(), 0);
	}

	@Test
	public void storesTheIpAttributeUnderIdAndForgetsBoth() throws Exception {
		GeoIPTest.geo().addInfo("10.0.4.2", 7.5, 8.5);
		GeoIPTag tag = new GeoIPTag();
		tag.setId("other");
		tag.setIp("10.0.4.2");
		// The remote address differs from the ip attribute, so getting longitude 8.5 shows that
		// the attribute took precedence.
		GeoIPBean b = endTag(tag, "10.0.4.3", "other");
		assertEquals(8.5, b.getLongitude(), 0);
		// Reuses the same tag: the bean is expected under "geoip" for the remote address, so
		// doEndTag must have cleared id and ip.
		GeoIPTest.geo().addInfo("10.0.4.4", 1, 2);
		assertEquals("10.0.4.4", endTag(tag, "10.0.4.4", "geoip").getIP());
	}

	@Test
	public void varsDeclareTheBeanUnderIdOrGeoip() {
		VariableInfo v = new GeoIPVars().getVariableInfo(new TagData(new Object[][] { { "id", "other" } }))[0];
		assertEquals("other", v.getVarName());
		assertEquals("com.cj.geoip.GeoIPBean", v.getClassName());
		assertEquals(VariableInfo.AT_END, v.getScope());
		// An empty TagData has no id, so the default name applies.
		assertEquals("geoip", new GeoIPVars().getVariableInfo(new TagData(new Object[0][]))[0].getVarName());
	}
}
