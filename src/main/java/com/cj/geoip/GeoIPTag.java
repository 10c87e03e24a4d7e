/*
 * JSP tag that, at its end tag, puts a GeoIPBean for an IP address into page scope. It reuses a
 * GeoIP stored in application scope, creating one on first use, and clears its attributes after
 * each use.
 */
package com.cj.geoip;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GeoIPTag extends BodyTagSupport {
	
	private String id = null;
	private String ip = null;
	private static String DEFAULT_NAME = "geoip";
	private static String GEOIP = "geoipcj2007";
	private PageContext pageContext;
	private String proxyHost;
	private String proxyPort;
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getIp() {
		return this.ip;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return this.id;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public String getProxyHost() {
		return this.proxyHost;
	}
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}
	public String getProxyPort() {
		return this.proxyPort;
	}
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public int doEndTag() throws JspException {
		if (this.id == null) {
			this.id = DEFAULT_NAME;
		}
		if (ip == null) {
			// Without an ip attribute, the address of the client making the request is looked up.
			this.ip = this.pageContext.getRequest().getRemoteAddr();
		}		
		
        // The proxy attributes matter only while no instance is in application scope yet, and
        // GeoIP.getInstance itself keeps whichever settings came first.
        GeoIP geoip = (GeoIP) this.pageContext.getAttribute(GEOIP, PageContext.APPLICATION_SCOPE);
        if (geoip == null) {
        	geoip = GeoIP.getInstance(this.proxyHost, this.proxyPort);
        	this.pageContext.setAttribute(GEOIP, geoip, PageContext.APPLICATION_SCOPE);
        }			
					
		GeoIPBean bean = geoip.getInfo(this.ip);
		// The two-argument setAttribute stores in page scope, under the same name that GeoIPVars
		// declares.
		this.pageContext.setAttribute(this.id, bean);
		// Reset so that a pooled tag instance does not carry this use's attributes into its next
		// use.
		this.dropData();
		return EVAL_PAGE;
	}
	public void release() {
		this.dropData();
	}
	private void dropData() {
		this.id = null;
		this.ip = null;
		this.proxyHost = null;
		this.proxyPort = null;
	}
}
