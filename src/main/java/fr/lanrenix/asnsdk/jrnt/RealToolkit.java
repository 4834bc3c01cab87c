package fr.lanrenix.asnsdk.jrnt;

import fr.lanrenix.asnsdk.japi.ConfigurationManager;
import fr.lanrenix.asnsdk.japi.DysfunctionException;
import fr.lanrenix.asnsdk.japi.InvalidValueException;
import fr.lanrenix.asnsdk.japi.si.IDoubleSupport;

/**
 * Toolkit for the ASN1 REAL encoding. The content of a REAL is either empty (+0),
 * a base 2 value, a base 10 value (ISO 6093) or a special value.<br>
 *<br>
 * For the base 2, the first byte is separated as follow :<br>
 *<ul>
 *<li>Bit 8 = 1 --> base 2</li>
 *<li>Bit 7 = sign of the mantisse (= 1, Mantisse < 0 ; =0, Mantisse > 0)</li>
 *<li>Bits 6,5 = base of the exponent (00 = 2, 01 = 8, 10 = 16)</li>
 *<li>Bit 4,3 = scaling factor of the mantisse</li>
 *<li>Bit 2,1 = length of the exponent minus one</li>
 *</ul>
 * If the bits 2,1 are 1,1 then the length of the exponent is on the following byte.<br>
 *<br>
 * For the base 10, the bits 8,7 are 0,0 and the first byte gives the ISO 6093 form (1, 2 or 3).<br>
 *<br>
 * For the specials values, the first byte can have the following values :<br>
 *<ul>
 *<li>0x40 : +INF</li>
 *<li>0x41 : -INF</li>
 *<li>0x42 : NaN</li>
 *<li>0x43 : -0</li>
 *</ul>
 */
public class RealToolkit {

	/**
	 * Extract the type of the REAL encoding from its first byte: 0 (empty, +0), 10
	 * (base 10), 2 (base 2), -1 (+INF), -2 (-INF), -3 (NaN) or -4 (-0).
	 */
	public static short getType(byte[] berValue) throws InvalidValueException {
		if (berValue.length == 0) {
			return (short) 0; // +0
		} else if ((berValue[0] & 0x80) == 0) {
			// base 10
			if ((berValue[0] & 0x40) == 0) {
				return (short) 10; // base 10, ISO 6093
			} else {
				// Only 0x40 to 0x43 are special values; any other value with bit 7 set is
				// rejected.
				switch (berValue[0] & 0x3F) {
				case 0:
					return -1; // 0x40, PlusInfinity
				case 1:
					return -2; // 0x41, MinusInfinity
				case 2:
					return -3; // 0x42, NaN
				case 3:
					return -4; // 0x43, -0
				default:
					throw new InvalidValueException("the REAL encoding is invalid");
				}
			}
		} else {
			// base 2
			return (short) 2;
		}
	}

	/**
	 * Check the BER format of teh REAL value, if the first byte describe a base 10
	 * encoded value, the method check that the string numeric part is done
	 * according to the ISO 6093 norm.<br>
	 * Exemple : "01,5E-2".
	 *
	 * @return a boolean,<br>
	 *         <i>true if the bytes are in BER format</i><br>
	 */
	public static boolean checkBerFormat(byte[] berValue) {
		if (berValue.length == 0) {
			return true; // valeur nulle
		} else {
			int header = (berValue[0] & 0xFF);
			if ((header & 0x80) == 0) {
				// base 10
				if ((header & 0x40) == 0) {
					// For base 10, the header must be an ISO 6093 form from 1 to 3.
					if (header < 1 || header > 3) {
						return false;
					}
					/*
					 * Recopie la chaine après l'octet d'encodage en base 10.
					 */
					String stringValue = UnicodeStringValue.convertAsciiBytesToString(berValue, 1, berValue.length - 1);
					// Contrôle de la qualité numérique de la chaine.
					int format = checkIso6093(stringValue);
					if (format <= 0) {
						return false;
					} else if (format <= berValue[0]) {
						return true;
					} else {
						return false;
					}

				} else if (header <= 0x43 && berValue.length == 1) {
					return true; // Les valeurs valides sont réduites à 1 octet
				} else {
					return false;
				}
			} else {
				// base 2
				if ((header & 0x30) == 0x30 || berValue.length < 3) {
					return false; // bits 6,5 = 11 ---> base réservée
				} else {
					int expOffset = 1;
					int ee = (header & 3) + 1; // longueur de l'exposant sur #ee octets
					if (ee == 4) { // 11 --> longueur sur l'octet suivant, non signée
						// With ee = 11 the length comes from the next octet and is read unsigned,
						// so a length of 0 is caught below.
						ee = berValue[expOffset++] & 0xFF; // évite la propagation du signe
					}
					/*
					 * L'exposant doit être suivi d'au moins un octet de mantisse.
					 */
					if (ee < 1 || expOffset + ee >= berValue.length) {
						// Longueur demandée pour l'exposant incohérente.
						return false;
					}
					if (ee > 1) {
						// Le premier octet de l'exposant ne doit pas être une simple extension
						// du bit de signe de l'octet suivant.
						byte b0 = berValue[expOffset];
						byte b1 = berValue[expOffset + 1];
						// Rejects an exponent that is not minimal, meaning its first octet only
						// repeats the sign of the second.
						if (b1 < 0 && b0 == -1 || b1 >= 0 && b0 == 0) {
							/*
							 * Si b1 est négatif, l'octet b0 ne peut être -1 ; si b1 est positif,
							 * l'octet b0 ne peut être 0.
							 */
							return false;
						}
					}
					// Le reste de l'information doit être différent de 0.
					for (int i = expOffset + ee; i < berValue.length; i++) {
						if (berValue[i] != 0) {
							return true;
						}
					}
					return false; // Valeur nulle sans format base 10.
				}
			}

		}
	}

	/**
	 * Vérifie le format ISO6093 de la chaine. On a le choix du caractère décimal
	 * entre "," et ".". Les espaces en début de chaine sont tolérés.
	 *
	 * @param stringValue
	 *            chaine à vérifier.
	 * @return -2 (mauvais format), -1 (valeur négative égale à0), 0 (réel = 0), 1
	 *         (mantisse entière), 2 (mantisse décimale), 3 (valeur avec exposant).
	 */
	public static int checkIso6093(String stringValue) {
		int state = 0;
		boolean isNegative = false; // un signe '-' a été rencontré
		boolean dotSeen = false;
		boolean mantissaDigitSeen = false;
		boolean notZeroDigitSeen = false;
		for (int i = 0; i < stringValue.length(); i++) {
			int charType = 0;
			switch (stringValue.charAt(i)) {
			case ' ':
				charType = 5;
				break;
			case '0':
				charType = 0;
				break;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				charType = 1;
				break;
			case '+':
				charType = 2;
				break;
			case '-':
				isNegative = true;
				charType = 2;
				break;
			case '.':
			case ',':
				charType = 3;
				break;
			case 'e':
			case 'E':
				charType = 4;
				break;
			default:
				return -2; // mauvais format
			}

			switch (state) { // Etat courant.
			case 0: // précède signe et mantisse, ou mantisse.
				if (charType == 5) {
					// espace de tête ignoré
				} else if (charType == 0) {
					// 0 précédant la mantisse
					mantissaDigitSeen = true;
					state++;
				} else if (charType == 1) {
					// digit précédant la mantisse
					mantissaDigitSeen = true;
					notZeroDigitSeen = true;
					state++;
				} else if (charType == 2) {
					// signe (+ ou -) devant la mantisse
					state++;
				} else if (charType == 3) {
					// séparateur sans digit devant
					dotSeen = true;
					state++;
				} else {
					return -2;
				}
				break;

			case 1: // dans la mantisse
				if (charType == 0) {
					// 0 dans la mantisse
					mantissaDigitSeen = true;
				} else if (charType == 1) {
					// digit dans la mantisse
					mantissaDigitSeen = true;
					notZeroDigitSeen = true;
				} else if (charType == 3 && !dotSeen) {
					// séparateur première occurence dans la mantisse
					dotSeen = true;
				} else if (charType == 4) {
					// commence l'exposant
					state++;
				} else {
					return -2;
				}
				break;

			case 2: // précède le signe dans l'exposant
				if (charType > 2) {
					return -2;
				} else {
					state++;
				}
				break;

			case 3: // dans l'exposant
				if (charType > 1) {
					return -2;
				}
				break;

			default:
				return -2; // mauvaise valeur dans l'état
			}
		}
		if (state == 1 || state == 3) {
			// A string made only of a sign, a separator or spaces has no digit and is rejected.
			if (mantissaDigitSeen) {
				if (!notZeroDigitSeen) {
					// Tous les digits utilisés sont nuls.
					return isNegative ? -1 : 0;
				} else if (state == 3) {
					return 3;
				} else if (dotSeen) {
					return 2;
				} else {
					return 1;
				}
			}
		}
		return -2;
	}

	/**
	 * Convert a string to its ASN representation (byte[]) in the best readable
	 * representation. NaN, Infinity and exponent are detected and convert in appropriate format.
	 */
	public static byte[] javaStringToBer(String stringValue) throws InvalidValueException {
		stringValue = stringValue.trim();
		// The sign for NaN is accepted but dropped, since there is a single NaN encoding.
		if (stringValue.endsWith("NaN")) { // NaN, -NaN ou +NaN
			char sign = stringValue.charAt(0);
			if (stringValue.length() == 3 || stringValue.length() == 4 && (sign == '-' || sign == '+')) {
				return (new byte[] {66});
			} else {
				throw new InvalidValueException("the REAL encoding is invalid");
			}
		} else if (stringValue.endsWith("Infinity")) { // Infinity, -Infinity ou +Infinity
			if (stringValue.length() == 8) {
				return (new byte[] {64});
			} else if (stringValue.length() == 9) {
				char sign = stringValue.charAt(0);
				if (sign == '-') {
					return (new byte[] {65});
				} else if (sign == '+') {
					return (new byte[] {64});
				}
			}
			throw new InvalidValueException("the REAL encoding is invalid");
		}
		// Vérification qu'on accepte le format ISO 6093.
		int format = checkIso6093(stringValue);
		if (format <= 0) {
			if (format == 0) {
				return new byte[0]; // nul
			} else if (format == -1) {
				return (new byte[] {67}); //-0
			}
			throw new InvalidValueException("the REAL encoding is invalid");
		} else {
			byte[] berValue = UnicodeStringValue.convertStringToAsciiBytes(stringValue);
			// Ajoute de format 6093 comme premier octet de la chaine d'octets.
			byte[] b = new byte[berValue.length + 1];
			// The header is the ISO 6093 form found by checkIso6093, from 1 to 3.
			b[0] = (byte) format;
			System.arraycopy(berValue, 0, b, 1, berValue.length);
			return b;
		}
	}

	/**
	 * transform a value in REAL ber encoding (byte[]) to his alphanumerical Java readable representation (String)
	 */
	public static String berToJavaString(byte[] berValue) throws InvalidValueException {
		short type = getType(berValue);
		if (type == 10) { // base 10
			StringBuffer buffer = new StringBuffer(berValue.length - 1);
			for (int i = 1; i < berValue.length; i++) {
				char c = (char) berValue[i];
				// The decimal comma is turned into a dot so the result reads as a Java number.
				if (c == ',') {
					c = '.';
				}
				buffer.append(c);
			}
			return buffer.toString();
		} else if (type == 2) { // base 2
			TSME tsme = TSME.fromBer(berValue);
			if (tsme.type == 2) { // valeur binaire
				long rawValue = tsme.toLongBits();
				IDoubleSupport service = (IDoubleSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_DOUBLE_SUPPORT);
				return service.longBitsToString(rawValue);
			} else { // valeur spéciale
				type = tsme.type;
			}
		}
		switch (type) { // valeur spéciale
		case -4:
			return "-0";
		case -3:
			return "NaN";
		case -2:
			return "-Infinity";
		case -1:
			return "Infinity";
		case 0:
			return "0";
		default:
			throw new InvalidValueException("the REAL encoding is invalid");
		}
	}

	/**
	 * transform a value (byte[]) encoded from a base 10 or base 2 to his value
	 * encoded in the other base.
	 */
	public static byte[] changeBase(byte[] berValue, int forbiddenBase) throws InvalidValueException {
		// Base à ne pas utiliser pour le résultat.
		String stringValue = berToJavaString(berValue);
		// forbiddenBase 2 turns the value into base 10; any other value turns it into base 2
		// through the double bits.
		if (forbiddenBase == 2) {
			return javaStringToBer(stringValue);
		} else {
			IDoubleSupport service = (IDoubleSupport) ConfigurationManager.getService(ConfigurationManager.SERVICE_DOUBLE_SUPPORT);
			long longBits = service.stringToLongBits(stringValue);
			return longBitsToBer(longBits);
		}
	}

	/**
	 * transform a long value to his ASN representation (byte[])
	 *
	 * @param longBits
	 *            the long value to transform
	 * @return the ASN representation
	 */
	public static byte[] longBitsToBer(long longBits) {
		TSME tsme = TSME.fromLongBits(longBits);
		return (tsme.toBer());
	}

	/**
	 * transform an ASN representation (byte[]) to his long value
	 *
	 * @param berValue
	 *            the ASN representation
	 * @return the long value transformed
	 */
	public static long berToLongBits(byte[] berValue) throws InvalidValueException {
		TSME tsme = TSME.fromBer(berValue);
		return tsme.toLongBits();
	}

	/**
	 * Converts a BER encoded value to it's DER encoded value
	 * 
	 * @param encoding
	 *            the BER value
	 * @return the DER value
	 */
	public static byte[] berToDer(byte[] encoding) throws InvalidValueException {
		switch (RealToolkit.getType(encoding)) {
		case 2: // Normalizes the base 2 encoding
			return base2BerToDer(encoding);
		case 10: // Convert base 10 value to the ISO 6093 NR3 form
			return base10BerToDer(encoding);
		default:
			// NaN, +INF, -INF, +0, -0 already special DER values.
			// Already DER value, not need to convert.
			return encoding;
		}
	}

	/**
	 * Reads a base 10 exponent, made of an optional sign followed by digits.
	 * The reading stops when the value does not fit in an int.
	 *
	 * @param bytes
	 *            array in which we read the string.
	 * @param length
	 *            number of octets in the string.
	 * @param index
	 *            rank in [bytes] from which one must try to recognize a number.
	 * @param overflow
	 *            set to true if number out of bound; the caller's value is not changed.
	 * @return the number recognized up to the end of the string or the overflow.
	 */
	public static int readBerBase10Exponent(byte[] bytes, int length, int index, boolean overflow) {
		int i = index;
		int number = 0;
		/*
		 * Accepte signe (optional) puis les digits.
		 */
		byte c = bytes[i];
		if (c == '-') {
			// Negative values are built by subtraction so that Integer.MIN_VALUE can be reached.
			for (i++; i < length + index; i++) {
				c = (byte) (bytes[i] - '0');
				if (number < (Integer.MIN_VALUE / 10)) {
					// overflow is a parameter passed by value, so setting it here has no effect
					// outside this method.
					overflow = true;
					return number;
				}
				number *= 10;
				if (number < (Integer.MIN_VALUE + c)) {
					overflow = true;
					return number;
				}
				number -= c;
			}
		} else {
			if (c == '+') {
				i++;
			}
			for (; i < length + index; i++) {
				c = (byte) (bytes[i] - '0');
				/*
				 * Teste si on aurait un overflow en multipliant par 10.
				 */
				if (number > (Integer.MAX_VALUE / 10)) {
					overflow = true;
					break;
				}
				number *= 10;
				if (number > (Integer.MAX_VALUE - c)) {
					overflow = true;
					break;
				}
				number += c;
			}
		}
		return number;
	}

	/**
	 * Retourne le type de valeur spéciale (+0, -0, +INF, -INF), suivant le signe de
	 * l'exposant et de la mantisse ; si l'exposant est positif, +INF ou -INF si la
	 * mantisse est positive ou négative ; si l'exposant est négatif, +0 ou -0 si la
	 * mantisse est positive ou négative.
	 *
	 * @param mantissa
	 *            valeur positive ou négative de la mantisse.
	 * @param exponent
	 *            exposant.
	 * @return short -1 (+INF), -2 (-INF), 0 (+0) ou -4 (-0).
	 */
	public static short getOverflowType(int mantissa, int exponent) {
		if (exponent >= 0) {
			return mantissa >= 0 ? (short) -1 : (short) -2;
		} else {
			return mantissa >= 0 ? (short) 0 : (short) -4;
		}
	}

	/**
	 * Converts a base 2 BER encoded value to it's DER encoded value
	 * 
	 * @param encoding
	 *            the BER value
	 * @return the DER value
	 */
	private static byte[] base2BerToDer(byte[] encoding) {
		/*
		 * Computes the info in the first octet: base, scaling factor, exponent length.
		 */
		int bb = encoding[0] >> 4 & 0x03;
		int ff = encoding[0] >> 2 & 0x03;
		int ee = (encoding[0] & 0x03);
		int expOffset = 1;
		int expLength = ee + 1;
		if (expLength == 4) {
			// 11 ---> exponent length coded in the second octet
			expLength = encoding[1] & 0xFF; // mask to have a 8-bit unsigned value
			expOffset++;
		}
		int mantissaOffset = expOffset + expLength;
		int mantissaLength = encoding.length - mantissaOffset;

		// Exponent too long: the value becomes +0, -0, +infinity or -infinity
		if (expLength > 7) {
			int s = (encoding[0] >> 6 & 0x01);
			// When the exponent is too long to hold, a negative exponent gives +0 or -0 and a
			// positive one gives +INF or -INF.
			if ((encoding[expOffset] & 0x80) != 0) {
				return s == 0 ? new byte[0] : (new byte[] {67});
			} else {
				return s == 0 ? (new byte[] {64}) : (new byte[] {65});
			}
		}

		// Initialise the exponent value.
		long exp = encoding[expOffset];
		for (int i = 1; i < expLength; i++) {
			exp <<= 8; // << 8 bits
			exp |= encoding[expOffset + i] & 0xFF;
		}

		// Cherche le dernier bit non nul de la mantisse et fait les décalages (/2) sur
		// l'octet et-si besoin-les octets précédents, en concaténant les bits entre eux.
		int newMantissaLength = mantissaLength;
		int mantissaLastBitPos = mantissaOffset + mantissaLength;
		int bitShift;
		long shiftExp = 0; // décalages en bits, ajoutés à l'exposant en puissance de 2

		// Trailing zero octets are dropped, each adding 8 to the exponent. The first non-zero
		// octet sets the bit shift and ends the loop.
		loop: for (int i = mantissaLastBitPos - 1; i >= mantissaOffset; i--) {
			if (encoding[i] == 0) {
				// Octet de poids faible nul : retiré, l'exposant augmente de 8.
				newMantissaLength--;
				shiftExp += 8;
			} else {
				// Trouve le nombre de bits à 0 dans mant[i]. Le test (oct & 1) == 0 termine
				// forcément car oct est non-nul...
				bitShift = 0;
				int oct = encoding[i] & 0xFF;
				while ((oct & 0x01) == 0) {
					bitShift++;
					oct >>= 1;
				}
				/*
				 * Il y a bitShift bits à décaler à droite si non nul.
				 */
				if (bitShift != 0) {
					shiftExp += bitShift;
					byte subOct;
					// Duplique pour ne pas altérer le tableau initial et faire des opérations sur
					// tous les octets.
					byte[] tmp = new byte[encoding.length];
					System.arraycopy(encoding, 0, tmp, 0, encoding.length);
					encoding = tmp;
					mantissaLastBitPos = mantissaOffset + newMantissaLength;
					/*
					 * Enlève les bits à droite en les propageant sur les bits du même octet et des
					 * octets précédents.
					 */
					for (int j = mantissaLastBitPos - 1; j >= mantissaOffset; j--) {
						// Décalage à droite bitShift: enlève les bits à droite.
						encoding[j] = (byte) ((encoding[j] & 0xFF) >> bitShift);
						if (mantissaOffset != j) {
							// Bits de droite propagés sur le précédent.
							subOct = encoding[j - 1];
							// Les bitShift bits de poids faible de l'octet précédent passent en
							// poids fort de cet octet.
							encoding[j] |= ((subOct & (255 >> (8 - bitShift))) << (8 - bitShift));
						}
					}
					// Le 1er octet est nul: le supprime, utilise l'autre.
					if (encoding[mantissaOffset] == 0) {
						newMantissaLength--;
						mantissaOffset++;
					}
				}

				break loop;
			}
		}

		/*
		 * Convertit l'exposant en puissance de 2 suivant la base bb (x3 pour la base 8,
		 * x4 pour la base 16), puis ajoute le facteur d'échelle ff et les décalages.
		 */
		switch (bb) {
		case 0:
			break;
		case 1:
			exp *= 3;
			break;
		case 2:
			exp *= 4;
			break;
		case 3:
			break;
		}
		exp += ff + shiftExp;

		// Calcule de la longueur minimale de l'exposant en octets.
		int newExpLength = 1;
		// Counts the octets needed for a two's complement exponent. Example: 127 needs 1 octet and
		// 128 needs 2.
		long tmpVal = exp >> 7;
		if (tmpVal >= 0) {
			loop: while (true) {
				if (0 == tmpVal) {
					break loop;
				}
				tmpVal = tmpVal >> 8;
				newExpLength++;
			}
		} else {
			while (true) {
				if (-1 == tmpVal) {
					break;
				}
				tmpVal = tmpVal >> 8;
				newExpLength++;
			}
		}

		// Construction chaine
		byte[] expMantiss;
		int newee;
		if (newExpLength > 3) {
			newee = 3;
			expMantiss = new byte[2 + newMantissaLength + newExpLength];
		} else {
			newee = newExpLength - 1;
			expMantiss = new byte[1 + newMantissaLength + newExpLength];
		}

		int index = 0;
		// Keeps the base 2 flag and the sign, and clears bb and ff. The exponent is now a power of
		// 2 and the scaling factor is folded into it.
		expMantiss[0] = (byte) ((encoding[0] & 0xC0) | newee);
		index++;
		if (newee == 3) {
			expMantiss[index++] = (byte) newExpLength;
		}

		// Recopie de l'exposant sur le nombre d'octets calculé.
		index += newExpLength - 1;
		// Writes the exponent big-endian, taking the low octet of exp each time.
		for (int i = index; i >= index - newExpLength + 1; i--) {
			expMantiss[i] = (byte) exp;
			exp = exp >> 8;
		}
		// Recopie de la mantisse
		index++;
		System.arraycopy(encoding, mantissaOffset, expMantiss, index, newMantissaLength);

		return expMantiss;
	}

	/**
	 * Converts a base 10 BER encoded value to it's DER encoded value (ISO 6093 NR3 form)
	 * 
	 * @param encoding
	 *            the BER value
	 * @return the DER value
	 */
	private static byte[] base10BerToDer(byte[] encoding) {
		StringBuffer result = new java.lang.StringBuffer();
		result.append((char) 0x03); // forme NR3 de la norme 6093
		byte c;
		boolean overflow = false;
		boolean isNegative = false;
		int mark = 1;
		boolean inFraction = false;
		int i;

		/*
		 * Read the leading spaces, the sign and the leading zeroes
		 */
		for (i = 1; encoding[i] == ' '; i++) {
		} // Ignore any leading whitespace (ref ISO6093)
		if ((c = encoding[i]) == '-') {
			isNegative = true;
			result.append('-');
			i++;
		} else if (c == '+')
			i++;
		for (; encoding[i] == '0'; i++) {
		} // Ignore any leading zeros

		/*
		 * Read the digits of the mantissa. <BR>
		 * expCorr: correction of the exponent for the digits after the decimal
		 * separator and for the removed trailing zeros; <BR>
		 * mark: size of the buffer after the last non-zero digit.
		 */

		int expCorr = 0;
		for (; i < encoding.length; i++) {
			c = encoding[i];
			if (c == 'e' || c == 'E') {
				i++;
				break;
			} else if (c == '.' || c == ',')
				inFraction = true;
			else if (c == '0' && mark == 1) {
				// zéro de tête après le séparateur : seul l'exposant est corrigé
				if (inFraction)
					expCorr--;
			} else {
				result.append((char) c);
				if (inFraction)
					expCorr--;
				if (c != '0')
					mark = result.length();
			}
		}
		// Trailing zeros are moved into the exponent. Example: "1200" becomes "12.E2".
		expCorr += result.length() - mark; // les zéros de fin sont reportés sur l'exposant
		result.setLength(mark); // supprime les zéros de fin
		result.append('.');
		result.append('E');

		/*
		 * Read the exponent; a value out of the long range is an overflow.
		 */
		long expLongue = 0;
		if (i < encoding.length) {
			try {
				if (encoding[i] == '+')
					i++;
				String exponent = UnicodeStringValue.convertAsciiBytesToString(encoding, i, encoding.length - i);
				expLongue = Long.parseLong(exponent);
			} catch (NumberFormatException e) {
				// A failed parse is treated as an overflow. Only the exponent sign is kept, and it
				// decides between 0 and infinity.
				overflow = true; // Récupère forcément un exposant positif ou négatif
				expLongue = encoding[i] == '-' ? -1 : 1;
			}
		}
		if (!overflow && expCorr != 0) { // Applique la correction à l'exposant.
			// Checks that adding expCorr does not overflow the long before the sum is made.
			if (expCorr > 0 ? expLongue > Long.MAX_VALUE - expCorr : expLongue < Long.MIN_VALUE - expCorr)
				overflow = true;
			else
				expLongue += expCorr;
		}
		if (overflow) // Valeur hors des limites.
			if (expLongue < 0)
				return isNegative ? (new byte[] {67}) : new byte[0];
			else
				return isNegative ? (new byte[] {65}) : (new byte[] {64});
		else if (expLongue == 0)
			result.append('+').append('0');
		else
			result.append(expLongue);
		return UnicodeStringValue.convertStringToAsciiBytes(result.toString());
	}

	/**
	 * Decomposed REAL value: type, sign, mantissa and base 2 exponent. The presence
	 * of the components depends of the value of [type] : <br>
	 * - for a special value, only [type] is meaningful, the other components are
	 * zero. <br>
	 * - for a base 2 value (type 2), all the components are present.
	 *
	 */
	private static class TSME {
		short type;
		long sign;
		long mantissa;
		long exponent;

		public TSME(short type) {
			super();
			this.type = type;
		}

		public TSME(short type, long sign, long mantissa, long exponent) {
			super();
			this.type = type;
			this.sign = sign;
			this.mantissa = mantissa;
			this.exponent = exponent;
		}

		public static TSME fromBer(byte[] berValue) throws InvalidValueException {
			short type = getType(berValue);
			switch (type) {
			case 0:
			case -4:
			case -1:
			case -2:
			case -3:
				return new TSME(type, 0, 0, 0);

			case 2: // base 2
			{
				/********* BER encoding to TSME encoding conversion part ***********/
				int s = (berValue[0] >> 6 & 0x01);
				int bb = (berValue[0] >> 4 & 0x03);
				int ff = (berValue[0] >> 2 & 0x03);
				int ee = (berValue[0] & 0x03);

				int expOffset = 1;
				int expLength = ee + 1;
				if (expLength == 4) {
					// 11 ---> exponent length coded in the second octet
					expLength = berValue[1] & 0xFF; // mask to have a 8-bit unsigned value
					expOffset++;
				}
				int mantOffset = expOffset + expLength;
				int mantLength = berValue.length - mantOffset;

				// More than 7 exponent octets cannot fit in the long. The exponent sign alone
				// picks 0 or infinity, and s picks the sign.
				if (expLength > 7) {
					if ((berValue[expOffset] & 0x80) != 0) {
						return new TSME(s == 0 ? (short) 0 : (short) -4);
					} else {
						return new TSME(s == 0 ? (short) -1 : (short) -2);
					}
				}

				/*
				 * Lit l'exposant sur le nombre d'octets calculé. La boucle Java transforme
				 * l'octet en int, c'est-à-dire étend le signe, le masque perd ce signe étendu.
				 */
				long exp = berValue[expOffset];
				for (int i = 1; i < expLength; i++) {
					exp = exp << 8; // << 8 bits
					exp |= berValue[expOffset + i] & 0xFF;
				}
				/*
				 * L'exposant est converti en puissance de 2 suivant la base bb (x3 pour la
				 * base 8, x4 pour la base 16).
				 */
				switch (bb) {
				case 0:
					break;
				case 1:
					exp *= 3;
					break;
				case 2:
					exp *= 4;
					break;
				case 3:
					break;
				}

				/*
				 * Initialise la mantisse.
				 */
				long mantissa = 0;
				/*
				 * Lit la mantisse ; au-delà de 7 octets, bit par bit jusqu'au débordement,
				 * l'exposant compensant les bits ignorés.
				 */
				loop: for (int i = 0; i < mantLength; i++) {
					int b = (berValue[mantOffset + i]) & 0xFF; // Prend l'octet sans signe d'extension possible.
					// The first 7 octets are taken whole; from the 8th on, bits are added one at a
					// time so the overflow can be caught.
					if (i >= 7) {
						for (int j = 7; j >= 0; j--) {
							mantissa = mantissa << 1;
							// A set sign bit after the shift means the mantissa no longer fits in
							// 63 bits, so the last shift is undone.
							if (mantissa < 0) {
								/*
								 * Ferme le bit de signe de la mantisse après le décalage.
								 */
								mantissa = mantissa >>> 1;
								// Bits past the 63-bit limit are dropped; each dropped bit raises
								// the exponent by one. Example with mantLength 10, overflow at i
								// 8, j 5: 2*8 - 2 = 14 bits are compensated.
								exp += (mantLength - i) * 8 - (7 - j);
								break loop;
							}
							mantissa |= (b >>> j) & 0x01;
						}
					} else {
						mantissa <<= 8;
						mantissa |= b;
					}
				}

				/*
				 * Applique le facteur d'échelle ff à la mantisse ; en cas de débordement,
				 * l'exposant compense.
				 */
				for (; ff > 0; ff--) {
					mantissa <<= 1;
					if (mantissa < 0) {
						mantissa >>>= 1;
						// Once the mantissa is full, the remaining ff steps go on the exponent;
						// the mantissa is not shifted again.
						exp += ff;
						break;
					}
				}

				return new TSME((short) 2, s, mantissa, exp);
			}
			default:
				throw new DysfunctionException("base 10 RealToolkit.TMSE.fromBer non supported");
			}
		}

		/**
		 * Conversion of the IEEE 754 double bits into the TSME encoding, the inverse of
		 * toLongBits; the mantissa of a finite value is made odd, as DER requires.
		 *
		 * @param longBits the bits of a Java double
		 * @return the equivalent TSME
		 */
		public static TSME fromLongBits(long longBits) {
			long sign = longBits >>> 63;
			long eee = (longBits >> 52) & 0x7FF;
			long mmm = longBits & 0xFFFFFFFFFFFFFL;
			if (eee == 0x7FF) {
				if (mmm != 0)
					return new TSME((short) -3);
				return new TSME(sign == 0 ? (short) -1 : (short) -2);
			}
			if (eee == 0 && mmm == 0)
				return new TSME(sign == 0 ? (short) 0 : (short) -4);
			if (eee == 0) {
				// subnormal: no hidden bit, the exponent is that of the smallest normal value
				eee = 1;
			} else {
				mmm |= 0x10000000000000L;
			}
			long exp = eee - 1075;
			while ((mmm & 1) == 0) {
				mmm >>>= 1;
				exp++;
			}
			return new TSME((short) 2, sign, mmm, exp);
		}

		/**
		 * Conversion of the TSME encoding into the IEEE 754 double bits: at top the
		 * sign, below the 11-bit unsigned exponent, and under this the 52 bits of the mantissa.
		 *
		 * @return the bits of the equivalent Java double
		 */
		public long toLongBits() {
			switch (type) {
			case -2:
				return -4503599627370496L;
			case -1:
				return 9218868437227405312L;
			case -3:
				return 9221120237041090560L;
			case -4:
				return Long.MIN_VALUE;
			case 0:
				return 0L;
			case 2:
				long eee = exponent;
				long mmm = mantissa;

				// IEEE 754 bias (1023) plus the 52 bits of the mantissa
				eee += 1075;

				// Adjust the mmm and eee value to handle the information by bits:
				while (mmm >= 0x20000000000000L && eee < 0x7FF) {
					mmm = mmm >>> 1;
					eee += 1;
				}

				// The eee > 0 guard stops the shift at the subnormal range instead of letting eee
				// go below 0.
				while (mmm < 0x10000000000000L && eee > 0) {
					mmm = mmm << 1;
					eee -= 1;
				}

				// An exponent at or above 0x7FF overflows to a signed infinity.
				if (eee >= 0x7FF)
					return sign << 63 | 0x7FF0000000000000L;
				else if (eee < -0x36) // Too little to show small bits
					return sign << 63;
				else {
					// Subnormal: the mantissa is shifted right by 1 - eee and the exponent field
					// is set to 0.
					if (eee <= 0) {
						mmm = mmm >> -eee + 1;
						eee = 0;
					}
					// Cleaning the Mantissa, to reset the big bit
					mmm = mmm & 0xFFFFFFFFFFFFFL;
					return sign << 63 | eee << 52 | mmm;
				}
			default:
				throw new DysfunctionException("base 10 RealToolkit.TMSE.toLongBits non supported");
			}
		}

		/**
		 * Conversion the TSME encoding to its BER encoding.
		 * 
		 * @return BER value of this TSME
		 * @throws DysfunctionException
		 *             if called on a base 10 instance
		 */
		public byte[] toBer() {
			switch (type) {
			case 0: // 0 value return empty array
				return new byte[0];

			case -4: // -0 value return one-byte array
				byte minusZero[] = { 67 };
				return minusZero;

			case -1: // +INF return one-byte array
				byte plusInf[] = { 64 };
				return plusInf;

			case -2: // -INF return one-byte array
				byte minusInf[] = { 65 };
				return minusInf;

			case -3: // NaN return one-byte array
				byte notANumber[] = { 66 };
				return notANumber;

			case 2: // All bits valued, convert TSME into an byte array
				byte[] array = null;

				/********* TSME encoding to BER encoding conversion part ***********/
				if (-128L <= exponent && exponent <= 127L) {
					// Reserv space for the header, a one-byte exponent and the mantissa
					array = new byte[9];

					// Construct the first byte: base 2 flag and bit of sign.
					array[0] = (byte) (0x80L | sign << 6);

					// Fill the second byte with the exponent.
					array[1] = (byte) exponent;

				} else {
					// Reserv space for the header, a two-byte exponent and the mantissa
					array = new byte[10];

					// Construct the first byte: base 2 flag, bit of sign and two-byte exponent.
					array[0] = (byte) (0x81L | sign << 6);

					// Fill the second and third byte with the exponent
					array[1] = (byte) (exponent >> 8);
					array[2] = (byte) (exponent & 255);
				}
				long tmp = mantissa;

				// Fill the mantissa on the last 7 bytes
				for (int i = 1; i < 8; i++) {
					array[array.length - i] = (byte) tmp;
					tmp = tmp >> 8;
				}

				return array;
			default:
				throw new DysfunctionException("base 10 RealToolkit.TMSE.toBer non supported");
			}
		}
	}

	/**
	 * Generates the CXER encoding of a REAL.
	 * <ul>
	 * <li>If the base is binary, it is first transformed in decimal base.
	 * <li>A decimal value is written with one digit before the '.' and an exponent.
	 * <li>Special values are written as XML tags, or "0" and "-0".
	 * </ul>
	 * 
	 * @param encoding
	 * @return the CXER encoding
	 * @throws InvalidValueException
	 */
	public static String berToCxer(byte[] encoding) throws InvalidValueException {
		String retCode = "0";
		short type = getType(encoding);
		if (type == 2) {
			// base 2
			encoding = changeBase(encoding, 2);
			type = getType(encoding);
		}
		if (type == 10) {
			// base 10
			StringBuffer result = new StringBuffer(encoding.length + 4);
			int i;

			// Ignore spaces
			for (i = 1; encoding[i] == ' '; i++) {
			}
			// Check the sign of the number
			boolean isNegative = false;
			char c = (char) encoding[i];
			if (c == '-') {
				isNegative = true;
				result.append('-');
				i++;
			} else if (c == '+') {
				i++;
			}

			/*
			 * The mantissa is written with one digit before the '.'. expCorr: shift of the
			 * decimal separator; mark: size of the buffer after the last non-zero digit.
			 */
			int dotRead = 0;
			int dotWritten = 0;
			int expCorr = 0;
			int mark = 1;
			for (; i < encoding.length; i++) {
				c = (char) encoding[i];
				if (c == 'e' || c == 'E') {
					i++;
					break;
				}
				if (c == '.' || c == ',') {
					dotRead = 1;
				} else if (c != '0' || dotWritten != 0) {
					result.append(c);
					expCorr += dotWritten - dotRead;
					if (dotWritten == 0) {
						result.append('.');
						dotWritten = 1;
					}
					if (c != '0')
						mark = result.length();
				} else {
					// leading zero after the decimal separator
					expCorr -= dotRead;
				}
			}
			result.setLength(mark);
			// A single significant digit is followed by "0" so the mantissa keeps a digit after
			// the '.'.
			if (result.charAt(mark - 1) == '.')
				result.append('0'); // 4. -> 4.0

			// Read the exponent; a value out of the long range is an overflow.
			boolean overflow = false;
			long exponent = 0;
			if (i < encoding.length) {
				try {
					if (encoding[i] == '+')
						i++;
					String expString = UnicodeStringValue.convertAsciiBytesToString(encoding, i, encoding.length - i);
					exponent = Long.parseLong(expString);
				} catch (NumberFormatException e) {
					overflow = true;
					exponent = encoding[i] == '-' ? -1 : 1;
				}
			}
			if (!overflow && expCorr != 0) {
				if (expCorr > 0 ? exponent > Long.MAX_VALUE - expCorr : exponent < Long.MIN_VALUE - expCorr)
					overflow = true;
				else
					exponent += expCorr;
			}
			if (!overflow) {
				result.append('E');
				result.append(exponent);
				return result.toString();
			}
			// Value out of bounds: +0, -0, +INF or -INF
			if (exponent < 0) {
				type = isNegative ? (short) -4 : (short) 0;
			} else {
				type = isNegative ? (short) -2 : (short) -1;
			}
		}
		// NaN, +INF, -INF, +0, -0
		switch (type) {
		case -4: // -0
			retCode = "-0"; //$NON-NLS-1$
			break;

		case -3: // NaN
			retCode = "<NOT-A-NUMBER/>"; //$NON-NLS-1$
			break;

		case -2: // -INF
			retCode = "<MINUS-INFINITY/>"; //$NON-NLS-1$
			break;

		case -1: // +INF
			retCode = "<PLUS-INFINITY/>"; //$NON-NLS-1$
			break;

		default: // +0
			retCode = "0"; //$NON-NLS-1$
			break;
		}
		return retCode;
	}

	/**
	 * Checks the XER format a REAL value specified according to the ISO 6093 norm.<br>
	 * Only the '.' decimal separator is accepted and no space is allowed.
	 * 
	 * @param stringValue
	 *            la chaine formatée XML.
	 * @return code trouvé, -2: mauvais format, -1: valeur négative égale à0, 0:
	 *         valeur nulle, 1: mantisse entière, 2: mantisse
	 *         décimale, 3: valeur avec exposant.
	 */
	public static int checkXerFormat(String stringValue) {
		int state = 0;
		boolean isNegative = false; // un signe '-' a été rencontré
		boolean dotSeen = false;
		boolean mantissaDigitSeen = false;
		boolean notZeroDigitSeen = false;
		for (int i = 0; i < stringValue.length(); i++) {
			int charType = 0;
			switch (stringValue.charAt(i)) {
			case '0':
				charType = 0;
				break;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				charType = 1;
				break;
			case '+':
				charType = 2;
				break;
			case '-':
				isNegative = true;
				charType = 2;
				break;
			case '.':
				charType = 3;
				break;
			case 'e':
			case 'E':
				charType = 4;
				break;
			default:
				return -2; // mauvais format
			}

			switch (state) { // Etat courant.
			case 0: // précède signe et mantisse, ou mantisse.
				if (charType == 0) {
					// 0 précédant la mantisse
					mantissaDigitSeen = true;
					state++;
				} else if (charType == 1) {
					// digit précédant la mantisse
					mantissaDigitSeen = true;
					notZeroDigitSeen = true;
					state++;
				} else if (charType == 2) {
					// signe (+ ou -) devant la mantisse
					state++;
				} else {
					return -2;
				}
				break;

			case 1: // dans la mantisse
				if (charType == 0) {
					// 0 dans la mantisse
					mantissaDigitSeen = true;
				} else if (charType == 1) {
					// digit dans la mantisse
					mantissaDigitSeen = true;
					notZeroDigitSeen = true;
				} else if (charType == 4) {
					// commence l'exposant
					state = 2;
				} else if (charType == 3 && !dotSeen && mantissaDigitSeen) {
					// séparateur première occurence dans la mantisse
					dotSeen = true;
				} else {
					return -2;
				}
				break;

			case 2: // précède le signe dans l'exposant
				// After 'E', a lone "0" is allowed only as the last character; otherwise a digit
				// from 1 to 9 or a sign must follow.
				if ((charType == 1) || (charType == 2) || (charType == 0 && i + 1 == stringValue.length())) {
					state = 3;
				} else {
					return -2;
				}
				break;

			case 3: // dans l'exposant
				if (charType > 1) {
					return -2;
				}
				break;

			default:
				return -2; // mauvaise valeur dans l'état
			}
		}
		if (state == 1 || state == 3) {
			if (mantissaDigitSeen) {
				if (!notZeroDigitSeen) {
					// Tous les digits utilisés sont nuls.
					return isNegative ? -1 : 0;
				} else if (state == 3) {
					return 3;
				} else if (dotSeen) {
					return 2;
				} else {
					return 1;
				}
			}
		}
		return -2;
	}
}
