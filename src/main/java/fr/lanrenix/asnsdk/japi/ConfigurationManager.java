package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.japi.si.IService;

/**
 * Gives access to the implementations of the services available in the SDK.
 */
public class ConfigurationManager
{
	/**
	 * Reference to an encoding service supporting the BER rules.
	 */
	public static final short SERVICE_BER_ENCODER   = 0;

	/**
	 * Reference to an decoding service supporting the BER rules.
	 */
	public static final short SERVICE_BER_DECODER   = 1;

	/**
	 * Reference to an encoding service supporting the DER rules.
	 */
	public static final short SERVICE_DER_ENCODER   = 2;

	/**
	 * Reference to an decoding service supporting the DER rules.
	 */
	public static final short SERVICE_DER_DECODER   = 3;

	/**
	 * Reference to an encoding service supporting the Basic PER rules.
	 */
	public static final short SERVICE_PER_ENCODER   = 4;

	/**
	 * Reference to an decoding service supporting the Basic PER rules.
	 */
	public static final short SERVICE_PER_DECODER   = 5;

	/**
	 * Reference to an encoding service supporting the UNALIGNED Basic PER rules.
	 */
	public static final short SERVICE_UPER_ENCODER   = 6;

	/**
	 * Reference to an decoding service supporting the UNALIGNED Basic PER rules.
	 */
	public static final short SERVICE_UPER_DECODER   = 7;

	/**
	 * Reference to an encoding service supporting the XER rules.
	 */
	public static final short SERVICE_XER_ENCODER   = 8;

	/**
	 * Reference to an decoding service supporting the XER rules.
	 */
	public static final short SERVICE_XER_DECODER   = 9;

	/**
	 * Reference to an encoding service supporting the CXER rules.
	 */
	public static final short SERVICE_CXER_ENCODER   = 10;

	/**
	 * Reference to an decoding service supporting the CXER rules.
	 */
	public static final short SERVICE_CXER_DECODER   = 11;

	/**
	 * Reference to an encoding service supporting the EXER rules.
	 */
	public static final short SERVICE_EXER_ENCODER   = 12;

	/**
	 * Reference to an decoding service supporting the EXER rules.
	 */
	public static final short SERVICE_EXER_DECODER   = 13;

	/**
	 * Reference to a value checker service.
	 */
	public static final short SERVICE_VALUE_CHECKER   = 14;

	/**
	 * Reference to a value tracing service.
	 */
	public static final short SERVICE_VALUE_TRACER   = 15;

	/**
	 * Reference to a encoding tracing service.
	 */
	public static final short SERVICE_ENCODING_TRACER   = 16;

	/**
	 * Reference to a value locator service.
	 */
	public static final short SERVICE_VALUE_LOCATOR   = 17;

	/**
	 * Reference to a double support service.
	 */
	public static final short SERVICE_DOUBLE_SUPPORT  = 18;

	/**
	 * Reference to a big integer support service.
	 */
	public static final short SERVICE_BIG_INTEGER_SUPPORT  = 19;

	/**
	 * Reference to a unicode generalstring support service.
	 */
	public static final short SERVICE_UNICODE_GENERALSTRING_SUPPORT = 20;

	/**
	 * Reference to a simple value converter service.
	 */
	public static final short SERVICE_SIMPLE_VALUE_CONVERTER = 21;

	/**
	 * Reference to a value comparator service.
	 */
	public static final short SERVICE_VALUE_COMPARATOR = 22;

	/**
	 * Reference to a service making a copy of a value.
	 */
	public static final short SERVICE_VALUE_COPY = 23;

	/**
	 * Reference to a service analyzing encodings of times in specified by ISO 8601.
	 */
	public static final short SERVICE_ISO8601_TIME_SUPPORT = 24;

	/**
	 * Constant corresponding to the maximum service to configure.
	 */
	private static final short SERVICE_MAX			   = SERVICE_ISO8601_TIME_SUPPORT;

	/**
	 * Indexed by service identifier, so every identifier must lie between 0 and SERVICE_MAX; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	private static IService[] services = new IService[SERVICE_MAX + 1];

	/**
	 * Registers a service under its own service identifier, replacing any previous one.
	 */
	public static void setService(IService service)
	{
		// Stored under the identifier the service itself reports, so a service registered again
		// replaces the earlier one.
		services[service.getServiceId()] = service;
	}


	/**
	 * Returns the service registered under the given identifier.
	 * Some services are created on first request; any other unregistered service raises a BadConfigurationException.
	 */
	public static IService getService(short serviceId)
	{
		Object obj = services[serviceId];
		if (obj == null) {
			// Only these services can be created without being registered; they are created once
			// and cached. The encoders, decoders and other services must be registered with
			// setService first.
			switch (serviceId) {
				case SERVICE_ENCODING_TRACER : obj = new EncodingTracer(); services[serviceId] = (IService)obj; break;
				case SERVICE_VALUE_LOCATOR : obj = new ValueLocator(); services[serviceId] = (IService)obj; break;
				case SERVICE_SIMPLE_VALUE_CONVERTER : obj = new CXerSimpleValueConverter(); services[serviceId] = (IService)obj; break;
				case SERVICE_VALUE_COMPARATOR : obj = new ValueComparator(); services[serviceId] = (IService)obj; break;
				case SERVICE_VALUE_COPY : obj = new ValueCopy(); services[serviceId] = (IService)obj; break;
				case SERVICE_ISO8601_TIME_SUPPORT : obj = new ISO8601TimeSupport(); services[serviceId] = (IService)obj; break;
				default :
					throw new BadConfigurationException(BadConfigurationException.SERVICE_NOT_CONFIGURED);
			}
		}
		return (IService)obj;
	}


	/**
	 * The end of line characters, taken from the system line separator by default.
	 */
	private static String endOfLine = System.getProperty("line.separator");
	static {
		// Falls back to a line feed when the property is not set.
		if (endOfLine == null)
			endOfLine = "\n";
	}


	/**
	 * Returns the end of line characters.
	 */
	public static String getEndOfLine()
	{
		return endOfLine;
	}


	/**
	 * Sets the end of line characters.
	 */
	public static void setEndOfLine(String endOfLineValue)
	{
		// The value is not checked, so null is accepted and stored.
		endOfLine = endOfLineValue;
	}


	/**
	 * The maximum PDU length in bytes used by default when decoding.
	 */
	private static int maxPDULen = Integer.MAX_VALUE;


	/**
	 * Returns the maximum PDU length in bytes used by default when decoding.
	 */
	public static int getMaxPduLength()
	{
		// The default is Integer.MAX_VALUE, meaning no practical limit.
		return maxPDULen;
	}


	/**
	 * Sets the maximum PDU length in bytes used by default when decoding.
	 */
	public static void setMaxPduLength(int maxPDULenValue)
	{
		// The value is not checked here; it applies to later decoder and toolkit calls that use
		// the global maximum.
		maxPDULen = maxPDULenValue;
	}
}
