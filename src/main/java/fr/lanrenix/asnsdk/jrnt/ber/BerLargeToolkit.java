package fr.lanrenix.asnsdk.jrnt.ber;

import fr.lanrenix.asnsdk.japi.BerTagOcc;
import fr.lanrenix.asnsdk.japi.Context;
import fr.lanrenix.asnsdk.japi.InconsistentStructureException;
import fr.lanrenix.asnsdk.japi.InvalidStructureException;
import fr.lanrenix.asnsdk.japi.LimitationException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A toolkit specialized in BER low level manipulations, like finding a tag or computing a length.
 */
public class BerLargeToolkit {
	/**
	 * The buffer in which stores the content of the current TL being processed (the tag and the
	 * length).
	 */
	protected byte[] tlBuffer = new byte[8];

	/**
	 * The stack in which store/deduce the length information of the group of constructed TLV (as
	 * nested at different levels) currently being processed. The current level is determined by it
	 * zero ground stack index "stackIndex".
	 */
	protected LenInfo[] lengthStack = new LenInfo[8];

	/**
	 * The bottom index (ground) of the stack "lengthStack".
	 */
	private static final int GROUND_INDEX = 0;

	/**
	 * The valid bytes in the buffer "tlBuffer".
	 */
	protected int tlCount;

	/**
	 * The ByteBuffer of this decoder;
	 */
	protected ByteBuffer sliceBuf;

	/**
	 * The value of the number of bytes used by the tag encoding in the buffer "tlBuffer".
	 */
	protected int tagCount;

	/**
	 * The index of the valid element in the stack "lengthStack".
	 */
	protected int stackIndex;

	/**
	 * The separate length of previous extract.
	 */
	public int separateLen;

	/**
	 * The tag information stack
	 */
	protected TagInfo[] tagInfoStack;

	/**
	 * The context of the decoding.
	 */
	protected Context context;

	/**
	 * The header buffer used to read a real structure.
	 */
	protected byte[] headBuffer = new byte[2];
	/**
	 * the size of the header that is in the "headBuffer".
	 */
	protected int headSize;

	/**
	 * the number of bytes already read by the toolkit.
	 */
	protected int bytesRead;

	
	/**
	 * Constructs a new BerLargeToolkit Object that works on the given ByteBuffer.
	 * 
	 * @param context
	 *            The Context of the decoding which uses this BerLargeToolkit.
	 * @param sliceBuf
	 *            The ByteBuffer from which to read the encoding.
	 */
	public BerLargeToolkit(Context context, ByteBuffer sliceBuf) {

		this.sliceBuf = sliceBuf;
		// Initialize the length stack.
		lengthStack[GROUND_INDEX] = new LenInfo(Integer.MAX_VALUE, false, true);
		this.stackIndex = GROUND_INDEX;

		this.context = context;
		this.bytesRead = 0;
		this.headSize = 0;
	}

	/**
	 * Reads a TL and stores it.
	 * 
	 * @return The number of bytes of the TL.
	 * @throws InvalidStructureException
	 *             an invalid structure in the encoding detected
	 * @throws LimitationException
	 *             the length is out of ranges, unsupported
	 */
	
	private int readTL() throws InvalidStructureException, LimitationException {

		int oneByte;
		// Each level of the stack holds the number of bytes still available at that level; every
		// byte read is charged to the top level.
		LenInfo topStack = lengthStack[stackIndex];
		
		// A TL can only be read inside a constructed value; the ground level counts as
		// constructed.
		if (!topStack.isConstructed) {
			throw new InvalidStructureException("the decoder expect a constructed tag", bytesRead, context.valuePath);
		}
		
		if(0 == topStack.value){
			throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
		}

		// Bytes already consumed by readEnd into headBuffer are used before reading any more from
		// the buffer.
		if(headSize > 0){
			oneByte = headBuffer[0];
			
		} else {
			oneByte = sliceBuf.get();
			bytesRead++;
		}
		tlBuffer[0] = (byte) oneByte;
		tlCount = 1;
		
		// The constructed bit is cleared in tlBuffer so that tags compare equal to the
		// constructed-bit-free tags given by the caller.
		boolean isConstructed = false;
		// Tag construction
		if((tlBuffer[0] & 0x20) != 0) {
			// constructed
			isConstructed = true;
			// unset the bit
 			tlBuffer[0] ^= 0x20;
		}

		// Process the multiple byte octet tag
		if (0x1F == (tlBuffer[0] & 0x1F)) {

			// In a multi-byte tag every byte but the last has bit 8 set; running out of room at
			// this level before the tag ends is an error.
			do { // Test topStack.value<=0
				if (0 == --topStack.value) {
					throw new InconsistentStructureException("the  decoded tag is incomplete", bytesRead, context.valuePath);
				}
				
				if(headSize > 1){
					oneByte = headBuffer[1];
					headSize=0;
				} else {
					oneByte = sliceBuf.get();
					bytesRead++;
				}
				
				if (tlCount >= tlBuffer.length) {
					byte[] tmpTLBuffer = new byte[tlBuffer.length << 1];
					System.arraycopy(tlBuffer, 0, tmpTLBuffer, 0, tlBuffer.length);
					tlBuffer = tmpTLBuffer;
				}
				tlBuffer[tlCount] = (byte) oneByte;
				tlCount++;
			} while (0 != (oneByte & 0x80));
		}
		
		// tagCount marks where the tag ends in tlBuffer; the bytes after it are the length.
		tagCount = tlCount;

		//test if there still have room for the length
		if (0 == --topStack.value) {
			throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
		}
		
		if(headSize > 1){
			oneByte = headBuffer[1];
			headSize=0;
		} else {
			oneByte = sliceBuf.get();
			bytesRead++;
		}

		// Copy the read bytes to the buffer.
		if (tlCount >= tlBuffer.length) {
			byte[] tmpTLBuffer = new byte[tlBuffer.length << 1];
			System.arraycopy(tlBuffer, 0, tmpTLBuffer, 0, tlBuffer.length);
			tlBuffer = tmpTLBuffer;
		}
		tlBuffer[tlCount++] = (byte) oneByte;

		c:{
			if (0 == (oneByte & 0x80)) {
				// Simple length.
				int lengthValue = oneByte & 0xFF;
	
				//test if there still have room for bytes in this level
				if (lengthValue > --topStack.value) {
					throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
				}
				
				// Add the length to the stack.
				if (lengthStack.length - 1 <= stackIndex) {
					LenInfo[] tmpStack = new LenInfo[lengthStack.length << 1];
					System.arraycopy(lengthStack, 0, tmpStack, 0, lengthStack.length);
					lengthStack = tmpStack;
				}
				// update the parent length
				{
					// The child's content is charged to the parent at once, so the parent's count
					// only covers what comes after the child.
					topStack.value -= lengthValue;
				}
	
				stackIndex++;
	
				if (lengthStack[stackIndex] != null) {
					lengthStack[stackIndex].value = lengthValue;
					lengthStack[stackIndex].isIndefinite = false;
					lengthStack[stackIndex].isConstructed = isConstructed;
				} else {
					lengthStack[stackIndex] = new LenInfo(lengthValue, false, isConstructed);
				}
	
				break c;
			} else if (128 == (oneByte & 0xFF)) {
				// Indefinite length.
				if (!isConstructed) {
					throw new InvalidStructureException("the decoder expect a constructed tag", bytesRead, context.valuePath);
				}

				//test if there still have room for bytes in this level
				if (0 == --topStack.value) {
					throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
				}
				
				// Add the length to the stack.
				if (lengthStack.length - 1 <= stackIndex) {
					LenInfo[] tmpStack = new LenInfo[lengthStack.length << 1];
					System.arraycopy(lengthStack, 0, tmpStack, 0, lengthStack.length);
					lengthStack = tmpStack;
				}
				stackIndex++;
				if (lengthStack[stackIndex] != null) {
					// An indefinite child takes over all of the parent's remaining room, and the
					// parent is set to 0 until readEnd gives it back.
					lengthStack[stackIndex].value = lengthStack[stackIndex - 1].value;
					lengthStack[stackIndex].isIndefinite = true;
					lengthStack[stackIndex].isConstructed = true;
				} else {
					lengthStack[stackIndex] = new LenInfo(lengthStack[stackIndex - 1].value, true, true);
				}
				// Set the parent's value to 0, representing the fact that it's a parent of an indefinite-sized item.
				lengthStack[stackIndex - 1].value = 0;
	
				break c;
			} else {
				// Long length (contiguous starting from the current position on the buffer).
				int lengthSize = oneByte & 0x7F;
	
				//test if there still have room for bytes in this level
				if (lengthSize > --topStack.value) {
					throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
				}

				// Extract the long length to the buffer.
				if (tlCount + lengthSize > tlBuffer.length) {
					byte[] tmpTLBuffer = new byte[(tlCount + lengthSize) << 1];
					System.arraycopy(tlBuffer, 0, tmpTLBuffer, 0, tlBuffer.length);
					tlBuffer = tmpTLBuffer;
				}
				// The long length bytes are read straight from the buffer and never come from
				// headBuffer.
				sliceBuf.get(tlBuffer, tlCount, lengthSize);
				bytesRead += lengthSize;
				tlCount += lengthSize;
				// Compute length value.
				int lengthValue = 0;
				for (int iLength = tlCount - lengthSize; iLength < tlCount; iLength++) {
					// Stops before a shift would overflow the int: at most 23 significant bits may
					// be present before each shift.
					if(0 != (lengthValue & 0xFF800000)) {
						throw new LimitationException("the capacity of the Java int type is exceeded", bytesRead, context.valuePath);
					}
					lengthValue = (lengthValue << 8) | (0x000000FF & tlBuffer[iLength]);
				}
				
				//test if there still have room for bytes in this level
				topStack.value -= lengthSize;
				if (lengthValue > topStack.value) {
					throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
				}

				// Add the length to the stack.
				if (lengthStack.length - 1 <= stackIndex) {
					LenInfo[] tmpStack = new LenInfo[lengthStack.length << 1];
					System.arraycopy(lengthStack, 0, tmpStack, 0, lengthStack.length);
					lengthStack = tmpStack;
				}
				// update the parent length
				{
					topStack.value -= lengthValue;
				}
				stackIndex++;
				if (lengthStack[stackIndex] != null) {
					lengthStack[stackIndex].value = lengthValue;
					lengthStack[stackIndex].isIndefinite = false;
					lengthStack[stackIndex].isConstructed = isConstructed;
				} else {
					lengthStack[stackIndex] = new LenInfo(lengthValue, false, isConstructed);
				}
			}
		}

		return tlCount;
	}
	
	// Reads the next two bytes; returns true if they are the end-of-contents octets.
	private boolean readEnd() throws InconsistentStructureException {
		
		LenInfo topStack = lengthStack[stackIndex];
		// An end-of-contents pair needs 2 bytes of room at this level.
		if (2 > topStack.value) {
			throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
		}

		//try to read the 2 next bytes
		sliceBuf.get(headBuffer, 0, 2);
		headSize = 2;
		bytesRead += 2;

		// Anything other than two zero bytes is left in headBuffer so the next readTL starts from
		// it.
		if (headBuffer[0] == 0 && headBuffer[1] == 0) {
			// Remove the last item of the stack.
			if (GROUND_INDEX == stackIndex) {
				throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
			}

			topStack.value -= 2;

			// When the indefinite level closes, its remaining room is handed back to the parent.
			lengthStack[--stackIndex].value = topStack.value;
			headSize = 0;
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Skips the value of the top level and pops it; for an indefinite value it recurses over each
	 * inner TLV up to the end pair.
	 */
	private int  skipEncoding() throws InvalidStructureException, LimitationException{

		LenInfo topStack = lengthStack[stackIndex];
		int pos = sliceBuf.position();
		int len=0;

		// For a definite value len is its content length; the TL bytes of inner TLVs are added
		// only in the indefinite case.
		if (!topStack.isIndefinite) {
			len=topStack.value;
			if(0!=len) {
				//skip the value if the value is not 0
				if( sliceBuf.limit() < pos + len ){
					throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", bytesRead, context.valuePath);
				}
				sliceBuf.position(pos+len);
			} 
			//level remove
			stackIndex--;

		} else {
			while (!readEnd()) {
				len += readTL();
				// A nested indefinite value's end pair is part of this value's content.
				if (lengthStack[stackIndex].isIndefinite) {
					len += 2;
				}
				len += skipEncoding();
			}
		}
		return len;
	}

	
	private void checkTag(byte[] tag) {
		int lastIndex;
		
		// Checks a multi-byte tag: only the last byte may have bit 8 clear.
		if(0x1F == (tag[0] & 0x1F)) {
			lastIndex = tag.length - 1;
			if(0 != (tag[lastIndex] & 0x80)){
				throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
			}
			
			for( int i = 1 ;  i < lastIndex ; i++) {
				if(0 == (tag[i] & 0x80)){
					throw new IllegalArgumentException(INVALID_BER_TAG_VALUE);
				}
			}
		}
	}
	
	private boolean isSameTag(byte[] tag) {
		// An empty tag matches any tag.
		if (tag.length == 0) {
			return true;
		} else if(tag.length != tagCount) {
			return false;
		}
		for (int count = 0; count < tag.length; count++) {
			if (tag[count] != tlBuffer[count]) {
				return false;
			}
		}
		return true;
	}
	
	
	private boolean isFoundTags(BerTagOcc[] tagOccArray, boolean toExtract) throws InvalidStructureException, LimitationException {
		try {
			// find the desired tagged value (search from first)
			for (int count = 0; count < tagOccArray.length; count++) {
				int occ =0;
				byte[] tag = tagOccArray[count].tag;
				//check the tag with the BER tag structure
				if (tag.length != 0) {
					checkTag(tag);
				}
				
				tagInfoStack[count] = new TagInfo(tagOccArray[count]);
				
				while (true) {
					int pos = sliceBuf.position();
					// A level with no room left means no further element exists here, so the tag
					// is not found.
					if(0 == lengthStack[stackIndex].value ) {
						// not found
						return false;
					}
					// The end-of-contents octets of an indefinite level also end it.
					if(lengthStack[stackIndex].isIndefinite && readEnd()) {
						return false;
					}

					readTL();
					occ++;
					
					boolean tagAreSame = isSameTag(tag);
					// Occurrence 0 takes the first match; otherwise only the n-th element at this
					// level is taken, whatever its tag.
					if (tagAreSame && (0==tagInfoStack[count].occurence || occ==tagInfoStack[count].occurence)) {
						if(!toExtract){
							if( !lengthStack[stackIndex].isConstructed && count+1 < tagOccArray.length ) {
								throw new InvalidStructureException("the BER tag value is primitive, whereas it should be constructed", sliceBuf.position(), context.valuePath);
							}
						} else {
							//to be extract, the tag value must be constructed
							if(!lengthStack[stackIndex].isConstructed) {
								throw new InvalidStructureException("the BER tag value is primitive, whereas it should be constructed", sliceBuf.position(), context.valuePath);
							}
							
							tagInfoStack[count].tlLength = sliceBuf.position()-pos;
							tagInfoStack[count].lengthIsIndefinite = lengthStack[stackIndex].isIndefinite;

							if(!tagInfoStack[count].lengthIsIndefinite) {
								tagInfoStack[count].endPosition = sliceBuf.position() + lengthStack[stackIndex].value;
							}
						}
					
						tagInfoStack[count].position = pos;
						break;
					} else {
						// At the outermost level the first element must match; it is never
						// skipped.
						if(0 == count) {
							if(toExtract ) {
								//abort and throw exception
								throw new InvalidStructureException("the BER tag value is not a message type", sliceBuf.position(), context.valuePath);
							} else {
								//abort but no error
								return false;
							}
						}
					}
					
					skipEncoding();
				}
			}
			
		} catch (BufferUnderflowException e) {
			return false;
		}
		return true;
	}
	
	public ByteBuffer getValue(BerTagOcc[] tagOccArray, boolean onlyValue) throws InvalidStructureException, LimitationException {
		int pos;

		tagInfoStack = new TagInfo[tagOccArray.length];
		
		try {
			if(!isFoundTags(tagOccArray,false)){
				return null;
			} else if(!onlyValue) {
				// With onlyValue false the result starts at the last matched TL; otherwise it
				// starts just after it.
				pos = tagInfoStack[tagOccArray.length-1].position;
			} else {
				pos = sliceBuf.position();
			}
			
			// The end-of-contents octets of an indefinite length are not part of the value.
			int endSize = (onlyValue && lengthStack[stackIndex].isIndefinite) ? 2 : 0;
			skipEncoding();
			
			int lim = sliceBuf.position() - endSize;
			// The buffer itself is narrowed and returned, so the caller's view of sliceBuf
			// changes.
			sliceBuf.limit(lim);
			sliceBuf.position(pos);

		} catch (BufferUnderflowException e) {
			throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", sliceBuf.position(), context.valuePath);
		}
		return sliceBuf;
	}

	public ByteBuffer[] extractValue(BerTagOcc[] tagOccArray, ByteBuffer input) throws InvalidStructureException, LimitationException {
		
		tagInfoStack = new TagInfo[tagOccArray.length];
		
		try {
			if(!isFoundTags(tagOccArray,true)){
				return null;
			}

			int lengthToExtract = skipEncoding();
			
			// traverse from the 2nd last to the 1st tagged value.
			//in this mode, there's no tag primitive
			int valueEnd;
			if (tagInfoStack[tagOccArray.length - 1].lengthIsIndefinite) {
				// The final end pair is already read, so it is left out of the inner value.
				valueEnd = sliceBuf.position() - 2;
			} else {
				valueEnd = sliceBuf.position();
			}
			tagInfoStack[tagOccArray.length - 1].endPosition = sliceBuf.position();
			
			// If the tagged value is indefinite sized, by the time the field above is set, 
			// the last end octet "0x00 0x00" will be read. stackIndex (set by function readEnd) is set to the parent of the last item. 
			// If the enclosed configuration (tagged values) are correct, it will be set to zero.

			for (int count = tagOccArray.length - 2; GROUND_INDEX <= count; count--) {
				if (!tagInfoStack[count].lengthIsIndefinite) {
					//remove the level
					stackIndex--;
					
					int lim = sliceBuf.limit();
					
					if ( lim < tagInfoStack[count].endPosition ) {
						throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", sliceBuf.position(), context.valuePath);
					}
					
					sliceBuf.position(tagInfoStack[count].endPosition);
				} else {
					while (!readEnd()) {
						readTL();
						skipEncoding();
					}
					tagInfoStack[count].endPosition = sliceBuf.position();
				}
			}

			// separateLen is where the inner value starts in the rewritten output, adjusted below
			// for the rewritten headers.
			separateLen=tagInfoStack[tagOccArray.length-1].position+tagInfoStack[tagOccArray.length-1].tlLength;

			int lengthStreamWithoutValue = (tagInfoStack[0].endPosition-lengthToExtract);

			for (int count = 0; count < tagOccArray.length; count++) {
				// Each header becomes tag bytes plus one 0x80 byte, so the output changes by that
				// size less the original TL size.
				lengthStreamWithoutValue += (tagInfoStack[count].tag.length + 1 - tagInfoStack[count].tlLength);
				separateLen += (tagInfoStack[count].tag.length + 1 - tagInfoStack[count].tlLength);

				if (!tagInfoStack[count].lengthIsIndefinite) {
					// a definite length becomes indefinite, so the end octets 0x00 0x00 are added
					lengthStreamWithoutValue += 2;
				}
			}

			ByteBuffer bufWithoutVal = ByteBuffer.allocate(lengthStreamWithoutValue);

			// copy the tag headers, replacing each length with the indefinite form
			sliceBuf.clear();
			for (int count = 0; count < tagOccArray.length; count++) {
				sliceBuf.limit(tagInfoStack[count].position);
				bufWithoutVal.put(sliceBuf);
				// Bit 0x20 is set again because every rewritten header is constructed with an
				// indefinite length.
				bufWithoutVal.put((byte) (tagInfoStack[count].tag[0] | 0x20));
				if (1 < tagInfoStack[count].tag.length) {
					bufWithoutVal.put(tagInfoStack[count].tag, 1, tagInfoStack[count].tag.length - 1);
				}
				bufWithoutVal.put((byte) 0x80);
				sliceBuf.clear();
				sliceBuf.position(tagInfoStack[count].position + tagInfoStack[count].tlLength);
			}
			// copy the tail of encoding
			sliceBuf.position(valueEnd);
			// The tails are copied from the inner level outwards, and an end pair is added for
			// each level that had a definite length.
			for (int count = tagOccArray.length - 1; GROUND_INDEX <= count; count--) {
				sliceBuf.limit(tagInfoStack[count].endPosition);
				bufWithoutVal.put(sliceBuf);
				if (!tagInfoStack[count].lengthIsIndefinite) {
					bufWithoutVal.put((byte) 0);
					bufWithoutVal.put((byte) 0);
				}
			}
			
			// select the extracted octets as the result
			sliceBuf.position(valueEnd - lengthToExtract);
			sliceBuf.limit(valueEnd);
			
			bufWithoutVal.clear();
			
			ByteBuffer[] result = new ByteBuffer[2];
			result[0] = sliceBuf;
			result[1] = bufWithoutVal;
			
			// The input is moved past the whole outer element.
			input.position(tagInfoStack[0].endPosition);
			
			return result;

		} catch (BufferUnderflowException e) {
			throw new InconsistentStructureException("the data in encoding stream do not have a valid BER structure", sliceBuf.position(), context.valuePath);
		}
	}

	
	
	
	/**
	 * An error message returned when an exception is thrown "Invalid tag value in the tagOccArray".
	 */
	public static final String INVALID_BER_TAG_VALUE = "Invalid tag value in the tagOccArray";
}
