package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.DysfunctionException;

import java.io.IOException;
import java.io.Writer;

/**
 * internal class, not intended to be instantiated by users.<p>
 * Serializes a DOM trace tree as XML text into a writer.
 * */
public class DomTraceSerializer {
	private boolean isAsciiMode = false;
	private boolean isIndentedMode = false;
	private int indentationShift = 2;
	private int maxLineWidth = 500;
	private int maxTextSize = Integer.MAX_VALUE;
	
	
	private Writer writer;	
	private int currentShift = 0;
	
/**
 * 	Sets the ascii mode.<p>
 * if the ascii mode is set to "true", the characters of text nodes outside the
 * range 0x0020-0x007E are replaced by a character reference to their hex value.<p>
 * Default value is "false".
 */
	public void setAsciiMode(boolean flag) {
		isAsciiMode = flag;
	}
	
/**
 * Sets the indentation mode.
 * @param flag if set to "true", the serialized output is indented as following:
 * each markup element begins on a new line and parent/children elements
 * are indented.
 */
	public void setIndentedMode(boolean flag) {
		isIndentedMode = flag;
	}
	
/**
 * sets the indentation size
 * @param shift, number of spaces for each text indentation level. (if the indented mode is not On
 * this call is useless). Default: 2.
 */
	public void setIndentationShift(int shift) {
		indentationShift = shift;
	}
	
/**
 * indent the text at the current shift width if the indentation mode is on.
 */	
	private void indent() throws IOException {
		if (isIndentedMode) {
			for (int i = 0; i < currentShift; i++) {
				writer.write( ' ' );
			}
		}
	}

/**
 * Writes the configured End Of Line sequence if the indentation mode is on.
 */
	private void writeEndOfLine() throws IOException {
		if (isIndentedMode) {
			writer.write( ConfigurationManager.getEndOfLine());
		}
	}
	

/**
 * Set the maximum number of characters per line when the tree is serialized.
 * <BR/> When the max is reached, a simple carriage return is inserted
 * to avoid to overload the display.
 * <BR/> default value is 500 columns.
 * */
	public void setMaxLineWidth(int width) {
		this.maxLineWidth = width;
	}
	
/**
 * Set the maximum number of serialized characters for a text node
 * <BR/> When the max is reached, a comment <code><!--...--></code> is inserted to signal
 * the truncation.
 * <BR/> default value is Integer.MAX_VALUE.
 * */
	public void setMaxTextSize(int size) {
		this.maxTextSize = size;
	}
	
	

	/**
	 *  <FR> Cette méthode sérialise l'arbre XML passé en argument dans le writer,
	 * puis appelle flush sur le writer.
	 * <BR/>
	 */
	public void serialize(DOMDocument document, Writer writer) throws IOException {
		// The indentation is reset, so a serializer instance can be used again for another
		// document.
		currentShift = 0;
		this.writer = writer;
		writeDocument( document );
		writer.flush();
	}
	

	private void writeNode(DOMNode node) throws IOException {
	    if (node instanceof DOMDocument)
	        writeDocument((DOMDocument) node );
	    else if (node instanceof DOMElement)
	        writeElement((DOMElement) node );
	    else if (node instanceof DOMEncodedAttribute)
	        writeEncodedAttribute((DOMEncodedAttribute) node );
	    else if (node instanceof DOMAttribute)
	        writeAttribute((DOMAttribute) node );
	    else if (node instanceof DOMComment)
	        writeComment((DOMComment) node );
	    else if (node instanceof DOMText)
	        writeText((DOMText) node, true );
	    else if (node instanceof DOMEncoded)
	        writeEncoded((DOMEncoded) node );
	    else
	        throw new DysfunctionException("unknown kind of DOMNode");
	}
	
	
	private void writeDocument(DOMDocument doc) throws IOException {
	    final int sonsCount = doc.getSonsCount();
	    for(int i = 0 ; i < sonsCount ; i++) {
	        writeNode(doc.getSon(i));
	    }
	}

	private void writeElement( DOMElement elem) throws IOException {		
		indent();
				
		writer.write('<');
		if (elem.hasPrefix()) {
			writer.write( elem.getPrefix() );
			writer.write( ':' );
		}
		writer.write( elem.getName() );
		
		int attributeCount = elem.getAttributeCount();
		for (int i = 0; i < attributeCount; i++) {
			writer.write( ' ' );
			writeNode( elem.getAttribute( i ));
		}
		int childrenCount = elem.getNbrSons();
		if (childrenCount == 0) {
			writer.write("/>");
		} else {
			boolean wrapLine = false;
			// calcul wrapLine;
			if (isIndentedMode) {
				DOMNode firstSon = elem.getSon( 0 );
				// With indentation on, the content goes on its own lines unless the element has
				// just one text child that fits within maxLineWidth.
				if ((elem.getNbrSons() > 1) || ( ! (firstSon instanceof DOMText) ) ) {
					wrapLine = true;
				} else {
					if ((firstSon instanceof DOMText) 
							&&  ( ((DOMText)firstSon).getValue() ).length() > maxLineWidth) {
						wrapLine = true;
					}
				}
			}

			writer.write('>');
			if ( (!wrapLine) && (isIndentedMode) ) {
				// single short text son: written on the same line as the markup
				writeText( (DOMText)elem.getSon( 0 ), false );
			} else {
				writeEndOfLine();

				currentShift += indentationShift;
				for (int i = 0; i < childrenCount; i++) {
					writeNode( elem.getSon( i ) );
				}
				currentShift -= indentationShift;

				indent();
			}
		
			writer.write("</");
					
			if (elem.hasPrefix())
			{
				writer.write( elem.getPrefix() );
				writer.write( ':' );
			}
			
			writer.write( elem.getName() );					
			writer.write( '>' );

		}
		// The end of line follows the closing tag, and also follows an empty element written as
		// "/>".
		writeEndOfLine();
	}
	
	

	private void writeAttribute( DOMAttribute attr) throws IOException {
		if (attr.hasPrefix()) {
			writer.write( attr.getPrefix() );
			writer.write( ':');
		}
		
		writer.write( attr.getName() );
		writer.write( '=');
		writer.write( '"' );
		String value = attr.getValue();
		int max = value.length(); 
		for (int i = 0; i < max ; i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&' :
				writer.write("&amp;");
				break;
			case '<' :
			    writer.write("&lt;");
				break;
			case '>' :
			    writer.write("&gt;");
				break;
			case '"' :
			    writer.write("&quot;");
				break;
			default :
				writer.write( c );
			}
		}
		writer.write('"');
		// Each attribute flushes the writer, unlike the other node kinds.
		writer.flush();
	}
	
	private void writeEncodedAttribute( DOMEncodedAttribute attr) throws IOException {
		if (attr.hasPrefix()) {
			writer.write( attr.getPrefix() );
			writer.write( ':');
		}
		
		writer.write( attr.getName() );
		writer.write( '=');
		// The value of an encoded attribute is written as it is, with no escaping and no quotes
		// added.
		writer.write( attr.getValue() );
	}
	
	
	
	private void writeComment( DOMComment comment ) throws IOException {
	    indent();
	    writer.write("<!--");
		// The comment text is written as it is, with no check for "--".
		writer.write(comment.getValue());
	    writer.write("-->");
		writeEndOfLine();
	}
	
	
	private void writeText(DOMText text, boolean wrapLine) throws IOException {
	    if (wrapLine)
	        indent();
	    String textValue   = text.getValue();

	    int count = textValue.length();
	    int lineWidth = 0; 
	    
	    char c;
	    for (int i = 0 ; i < count; i++) {
			if (wrapLine) {
				// The line width counts output characters, so a reference such as "&amp;" counts
				// as 5. Text is wrapped only when wrapLine is true.
				if (lineWidth >= maxLineWidth) {
					writeEndOfLine();
					indent();
					lineWidth = 0;
				}
				// Truncation happens only when wrapLine is true, so the short text written inline
				// is never truncated. The limit counts input chars, and a surrogate pair counts as
				// 2.
				if (i >= maxTextSize) {
					writer.write("<!--...-->");
					break;
				}
			}
	        c = textValue.charAt(i);
	        switch(c)
	        {
	        case '&': lineWidth += 5; writer.write("&amp;"); break;
	        case '<': lineWidth += 4; writer.write("&lt;"); break;
	        case '>': lineWidth += 4; writer.write("&gt;"); break;
	        default:
	        	// Surrogate test
	        	if (c >= '\ud800' && c <= '\udbff' 
	        	&& i+1 < count 
	        	&& textValue.charAt(i+1) >= '\udc00' 
	        	&& textValue.charAt(i+1) <= '\udfff') {
	        		if( isAsciiMode ) {
	        			// Gives the code point of the surrogate pair. For example, D83D DE00 gives
	        			// 0x3D*1024 + 0x200 + 0x10000 = 0x1F600, written as "&#x1F600;".
	        			int value = (c - 0xD800) * 1024 + 
	        					(textValue.charAt(i+1) - 0xDC00) + 0x10000;
	        			
	        			String hex = Integer.toHexString(value).toUpperCase();
	        			lineWidth += hex.length() + 4;	        				
	        			writer.write("&#x");
	        			writer.write(hex);
	        			writer.write(';');
	        		} else {	        			
	        			lineWidth += 2;		        			        			
	        			// The pair is written together so it is never split across a line break.
	        			// An unpaired surrogate falls through to the one-char path below.
	        			writer.write ( textValue , i,2) ;
	        		}
		        	// in anycase
		        	i++;	
	        		
	        	} else {	        	
	        		// ASCII mode
	        		if (   isAsciiMode && ( (c < ' ') || (c > '~') )    ) { 
	        			String hex = Integer.toHexString(c).toUpperCase();
	        			lineWidth += hex.length() + 4;
	        			writer.write("&#x");
	        			writer.write(hex);
	        			writer.write(';');
	        		} else {
	        			lineWidth++;	        				        			
	        			writer.write( c);
	        		}
	        	}
	        }
	    }
	    if (wrapLine)
	        writeEndOfLine();
	}
	

	private void writeEncoded(DOMEncoded enc) {
	    // Encoded nodes cannot be shown as text, so they always make the serialization fail.
	    throw new DysfunctionException("the trace doesn't work with an encoded value");
	}

}
