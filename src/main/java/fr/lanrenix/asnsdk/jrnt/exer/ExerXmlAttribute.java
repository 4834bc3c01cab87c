/*
 * Copies an attribute's name, namespace and value out of the parser at index i, so they stay
 * available after the parser moves on.
 */
package fr.lanrenix.asnsdk.jrnt.exer;

import org.xmlpull.v1.XmlPullParser;

/**
 * A "struct" like class to contain the description of an attribute.
 */
public class ExerXmlAttribute {
	
	public ExerXmlAttribute(XmlPullParser parser, int i) {
		this.name = new String(parser.getAttributeName(i));
		this.namespace = new String(parser.getAttributeNamespace(i));
		this.value = new String(parser.getAttributeValue(i));
	}
	
	String name;
	String namespace;
	String value;
	/**
	 * Starts false and is only set by setUsed, which lets a caller mark attributes it has
	 * consumed.
	 */
	boolean used = false;
	
	public String getName() {return name;}
	public String getNamespace() {return namespace;}
	public String getValue() {return value;}
	public boolean isUsed() {return used;}
	public void setUsed() {used = true;}

}
