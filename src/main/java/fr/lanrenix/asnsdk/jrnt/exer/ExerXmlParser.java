package fr.lanrenix.asnsdk.jrnt.exer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An abstract class with most of the methods of XmlPullParser
 * throwing an exception if called and so "unsupported action".<br>
 * Several classes derives from this one and implements some specific methods
 * and a few aspects to simulate the necessary aspects of an XmlPullParser
 * required for reading XER data.
 * 
 * @see org.xmlpull.v1.XmlPullParser
 * @see fr.lanrenix.asnsdk.jrnt.exer.ExerParserAttribute
 * @see fr.lanrenix.asnsdk.jrnt.exer.ExerParserList
 */
public abstract class ExerXmlParser implements XmlPullParser {
	
	private static final String UNSUPPORTED_ACTION = "unsupported action";
	
	/**
	 * Shared with subclasses: ExerParserList writes it in setProperty and getText, while
	 * ExerParserAttribute tracks its events in its own counter.
	 */
	protected int eventType;
	
	//-----------------------------------------------------------------------/
	// default methods
	//-----------------------------------------------------------------------/
	// methods of XmlPullParser which throws exceptions
	
	public void setProperty(String name, Object value) throws XmlPullParserException {
		// Throws unless overridden, because subclasses take their data through this call.
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public Object getProperty(String name) {return null;}
	
	public void setFeature(String name, boolean state) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public boolean getFeature(String name) {return false;}
	
	/**
	 * Both setInput forms throw, so a subclass can only get data through setProperty.
	 */
	public void setInput(Reader in) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public String getInputEncoding() {return null;}
	
	public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	/**
	 * The namespace-stack queries throw rather than return empty results, since these parsers keep
	 * no namespace declarations.
	 */
	public int getNamespaceCount(int depth) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public String getNamespacePrefix(int pos) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public String getNamespaceUri(int pos) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public String getNamespace(String prefix) {return null;}
	
	/**
	 * Always reports depth 0, because these parsers never open nested elements.
	 */
	public int getDepth() {return 0;}

	public String getPositionDescription() {return null;}
	
	/**
	 * -1 here and in getColumnNumber means no position is known.
	 */
	public int getLineNumber() {return -1;}
	
	public int getColumnNumber() {return -1;}
	
	public boolean isWhitespace() throws XmlPullParserException {return false;}
	
	public char[] getTextCharacters(int[] holderForStartAndLength) {return null;}
	
	public String getPrefix() {return null;}
	
	public boolean isEmptyElementTag() throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	/**
	 * -1 is the value XmlPullParser defines for "not on a start tag", which matches these parsers
	 * never producing START_TAG.
	 */
	public int getAttributeCount() {return -1;}
	
	public String getAttributeNamespace(int index) {return null;}
	
	public String getAttributeName(int index) {return null;}
	
	public String getAttributePrefix(int index) {return null;}
	
	public String getAttributeType(int index) {return null;}
	
	public boolean isAttributeDefault(int index) {return false;}

	public String getAttributeValue(int index) {return null;}
	
	public String getAttributeValue(String namespace,String name) {return null;}
	
	public int nextToken() throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	/**
	 * Throws, so callers must test getEventType themselves instead of relying on require.
	 */
	public void require(int type, String namespace, String name) throws XmlPullParserException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	/**
	 * nextText and nextTag throw as well: navigation is limited to next() and the subclass's own
	 * getText.
	 */
	public String nextText() throws XmlPullParserException, IOException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}
	
	public int nextTag() throws XmlPullParserException, IOException {
		throw new XmlPullParserException(UNSUPPORTED_ACTION);
	}

}
