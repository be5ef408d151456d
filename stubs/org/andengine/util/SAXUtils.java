// Stand-in for the engine's SAXUtils, written for this project.
package org.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	public static String getAttribute(Attributes pAttributes, String pName, String pDefault) {
		String value = pAttributes.getValue(pName);
		return value != null ? value : pDefault;
	}
	public static int getIntAttribute(Attributes pAttributes, String pName, int pDefault) {
		String value = pAttributes.getValue(pName);
		return value != null ? Integer.parseInt(value) : pDefault;
	}
}
