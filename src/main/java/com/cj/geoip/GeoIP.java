/*
 * Looks up latitude and longitude for an IP address and caches the results in one shared instance.
 * getInfo checks the in-memory table first. On a miss, getXml sets optional proxy system
 * properties and doGet fetches the XML reply over HTTP. parseXml then turns the reply into a flat
 * list of element nodes, and createBean picks the two coordinate elements out of that list. Only
 * lookups with both coordinates are cached, and addInfo can seed the table directly.
 */
package com.cj.geoip;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class GeoIP {
	
	private static GeoIP geo = null;
	/**
	 * Keyed by the IP string; Hashtable synchronizes each get and put.
	 */
	private Hashtable tbl = null;
	private String proxyHost = null;
	private String proxyPort = null;
	
	private GeoIP(String proxyHost, String proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.tbl = new Hashtable();		
	}
	
	public static synchronized GeoIP getInstance() {
		return GeoIP.getInstance(null,null);
	}
	
	/**
	 * Only the first call creates the instance, so proxy settings passed on later calls are
	 * ignored and the first caller's settings stay.
	 */
	public static synchronized GeoIP getInstance(String proxyHost, String proxyPort) {
		if (geo == null)
			geo = new GeoIP(proxyHost, proxyPort);
		return geo;
	}
	
	public void addInfo(String ip, double latitude, double longitude) {
		GeoIPBean b = new GeoIPBean();
		b.setIP(ip);
		b.setLatitude(latitude);
		b.setLongitude(longitude);
		addInfo(b);
	}
	
	public void addInfo(GeoIPBean geoip) {
		// Replaces any earlier entry for the same IP.
		tbl.put(geoip.getIP(), geoip);
	}
	
	public GeoIPBean getInfo(String ip) {
		Object o = tbl.get(ip);
		if (o != null)
			return (GeoIPBean) o;
		
		String xml = this.getXml(ip);
		// A null reply means the fetch failed or the content type was rejected. The failed bean is
		// not cached, so the next call for the same IP fetches again.
		if (xml == null) {
			GeoIPBean bean = new GeoIPBean();
			bean.setIP(ip);
			bean.setStatus(false);
			return bean;
		}
		GeoIPBean b = this.parseXml(xml,ip);
		if (b.getStatus())
			tbl.put(ip, b);
		return b;
	}
	
	public String getXml(String ip) {
		String url = "http://www.ippages.com/xml/?ip=" + ip;
		if (this.proxyHost != null && this.proxyPort != null) {
			// The proxy values go into the JVM-wide system properties, so they apply to every URL
			// connection opened afterwards, not only this one.
			Properties props = System.getProperties();
			props.put("proxySet", "true");
			props.put("proxyHost", this.proxyHost);
			props.put("proxyPort", this.proxyPort);
			System.setProperties(props);
		}
		return this.doGet(url);
	}
	
	public GeoIPBean parseXml(String xml, String ip) {
		GeoIPBean bean = new GeoIPBean();
		bean.setIP(ip);
		bean.setStatus(false);
		Vector v = null;
		try {
			SAXParserWrapper sax = new SAXParserWrapper();
			v = sax.parseString(xml);
		} catch (Exception e) {
			return bean;
		}
		return this.createBean(v,bean);
	}
	
	private GeoIPBean createBean(Collection nodes, GeoIPBean bean) {
		boolean latitudeFound = false;
		boolean longitudeFound = false;
		Iterator it = nodes.iterator();
		for (;it.hasNext();) {
			nodeData node = (nodeData) it.next();
			String localName = node.getLocalName();
			// Falls back to the qualified name when the parser gives a null or empty local name.
			localName = (localName == null)?node.getQualifiedName():(localName.length()==0)?node.getQualifiedName():localName;
			String val = node.getValue();
			// If a coordinate element repeats, the last valid value wins.
			if (localName.equals("lookup_latitude2")) {
				if (this.validDouble(val)) {
					latitudeFound = true;
					bean.setLatitude(Double.parseDouble(val));
				}					
			} else if (localName.equals("lookup_longitude2")) {
				if (this.validDouble(val)) {
					longitudeFound = true;
					bean.setLongitude(Double.parseDouble(val));
				}
			}					
		}
		// Example: a reply with latitude "12.5" and an empty longitude leaves status false, even
		// though the latitude is already set on the bean.
		if (latitudeFound && longitudeFound)
			bean.setStatus(true);
		return bean;
	}
	
	  private String doGet(String webPage) {
	      URL url = null;
	      URLConnection urlConn = null;
	      BufferedInputStream inputStream = null;
	      int i;
	      char ch;
	      StringBuffer sb = new StringBuffer("");
	      try {
	          url = new URL(webPage);
	          urlConn = url.openConnection();
	          urlConn.setDoInput(true);
	          urlConn.setUseCaches(false);
	      } catch (Exception error) {
	          return null;
	      }

			    // Reading the content type opens the connection, so network errors surface here
			    // and return null.
			    try {
			    	if (this.isTextType(urlConn.getContentType())==false)
			    		return null;
			    }
			    catch (Exception e) {
			    	return null;
			    }
			    
	      try {
	          inputStream = new BufferedInputStream(urlConn.
	              getInputStream());
	          // Each byte becomes one char, so the reply is taken byte by byte with no charset
	          // decoding.
	          while ( (i = inputStream.read()) >= 0) {
	              ch = (char) i;
	              sb.append(ch);
	          }
	      } catch (Exception error) {
	          return null;
	      } finally {
	          if (inputStream != null) {
	              try {
	                  inputStream.close();
	              } catch (IOException error) {
	                  return null;
	              }
	          }
	      }
	      return sb.toString();
	  }

	  private boolean isTextType(String type) {
		  // A missing content type is let through. "application/xml" passes through the "xml"
		  // check, while "image/png" fails.
		  if (type == null)
			  return true;
		    if (type.startsWith("text"))
		    	return true;
		    int idx = type.indexOf("json");
		    if (idx >= 0)
		    	return true;
		    idx = type.indexOf("xml");
		    if (idx >= 0)
		    	return true;
		    idx = type.indexOf("javascript");
		    if (idx >= 0)
		    	return true;
		    return false;
	  }
	
	private boolean validDouble(String s) {
		if (s==null)
			return false;
		if (s.length() == 0)
			return false;
		// Accepts whatever Double.parseDouble accepts, such as "NaN" or "1e3".
		try {
			Double.parseDouble(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
