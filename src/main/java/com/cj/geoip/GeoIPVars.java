/*
 * Tells the JSP translator about the tag's scripting variable: a new GeoIPBean named by the id
 * attribute or "geoip", visible after the end tag, when GeoIPTag sets it.
 */
package com.cj.geoip;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class GeoIPVars extends TagExtraInfo {

	public VariableInfo[] getVariableInfo(TagData data) {

		String name = data.getAttributeString("id");
		if (name == null)
			name = "geoip";
		VariableInfo info = new VariableInfo(name, "com.cj.geoip.GeoIPBean",
				true, VariableInfo.AT_END);
		return new VariableInfo[] { info };

	}

}
