package fr.lanrenix.asnsdk.jrnt.exer;

import org.xmlpull.v1.XmlPullParser;

/**
 * A fake minimal XmlPullParser created to read the value of an attribute.
 * <br>
 * It returns an array of 3 elements :<br>
 *    XmlPullParser.START_DOCUMENT
 *    XmlPullParser.TEXT
 *    XmlPullParser.END_DOCUMENT
 * followed by an infinity of END_DOCUMENT
 */
public class ExerParserAttribute extends ExerXmlParser {
	
	private ExerXmlAttribute attribute;
	private int parserState = 0;
	private int[] parserEvent = {
			XmlPullParser.START_DOCUMENT,
			XmlPullParser.TEXT,
			XmlPullParser.END_DOCUMENT
	};
	
	//-----------------------------------------------------------------------/
	// methods to be supplied
	//-----------------------------------------------------------------------/
	
	public void setProperty(String property, Object value) {
		// The property name is ignored; the value must be an ExerXmlAttribute, and the event
		// sequence restarts from START_DOCUMENT.
		attribute = (ExerXmlAttribute)value;
		parserState = 0;
	}
	public String getText() {return attribute.getValue();}
	public String getNamespace() {return attribute.getNamespace();}
	public String getName() {return attribute.getName();}
	public int getEventType() {
		// After the third event the state keeps growing, so every later call reports END_DOCUMENT.
		return (parserState>=parserEvent.length) ? XmlPullParser.END_DOCUMENT : parserEvent[parserState];
	}
	public int next() {
		parserState++;
		return getEventType();
	}

}
