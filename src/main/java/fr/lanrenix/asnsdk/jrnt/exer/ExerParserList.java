/*
 * Splits a whitespace-separated string into tokens, handing out one token per getText call.
 * setProperty stores the string and skips leading space, tab, LF and CR; each getText returns the
 * next token and moves past the whitespace after it. next() does not advance, so the caller drives
 * reading through getText alone.
 */
package fr.lanrenix.asnsdk.jrnt.exer;

import org.xmlpull.v1.XmlPullParser;

/**
 * a parser of an XmlPullParser like class used when getting a list of elements
 */
public class ExerParserList extends ExerXmlParser {
	
	private String listValues;
	private int debPos;
	private int valueLength;
	
	//-----------------------------------------------------------------------/
	// methods to be supplied
	//-----------------------------------------------------------------------/
	
	public void setProperty(String property, Object value) {
		eventType = XmlPullParser.TEXT;
		listValues = (String)value;
		valueLength = listValues.length();
		// Leaves debPos at the first token, or at valueLength for an all-whitespace string.
		for (debPos=0;debPos<valueLength;debPos++) {
			char c = listValues.charAt(debPos);
			if (c!=0x20 && c!=9 && c!=0xa && c!=0xd) break;
		}
	}
	
	public String getText() {
		int start = debPos;
		int end;
		for (end=debPos;end<valueLength;end++) {
			char c = listValues.charAt(end);
			if (c==0x20 || c==9 || c==0xa || c==0xd) break;
		}
		for (debPos=end;debPos<valueLength;debPos++) {
			char c = listValues.charAt(debPos);
			if (c!=0x20 && c!=9 && c!=0xa && c!=0xd) break;
		}
		// Example: "a b" gives "a", then "b", both with TEXT; a third call returns "" and switches
		// the event to END_TAG.
		if (end>start) eventType = XmlPullParser.TEXT;
		else eventType = XmlPullParser.END_TAG;
		return listValues.substring(start,end);
	}
	
	public String getNamespace() {return null;}
	public String getName() {return null;}
	public int next() {return getEventType();}

	@Override
	public int getEventType() {
		return eventType;
	}

}
