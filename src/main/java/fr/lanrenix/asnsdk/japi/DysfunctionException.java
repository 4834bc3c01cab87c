package fr.lanrenix.asnsdk.japi;

import fr.lanrenix.asnsdk.jrnt.JavaVersion;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by SDK API when something goes wrong in the SDK internals.
 * This is generally a bug of the SDK.
 * 
 *
 */
public class DysfunctionException extends RuntimeException {
    /**
     * These message strings are the values passed as the exception message, so callers can compare
     * getMessage() against them; changing the text changes what such comparisons match.
     */
    public static final String JAVA_EXCEPTION = "a java.lang.Exception was thrown";

    public static final String UNEXPECTED_VISIT = "a runtime visitor reached an unexpected node";

    public static final String INCONSISTENT_ABSTRACT_SYNTAX = "the abstract syntax stream is inconsistent";

    public static final String INCONSISTENT_VALUE_PATH = "the value path is inconsistent";

    public static final String UNKNOWN_TYPE_VALUE = "the value is of an unknown type";

    public static final String NO_SUCH_FIELD = "the searched field does not match the class";

    public static final String INCONSISTENT_LENGTH_STACK = "the length stack is inconsistent";

    public static final String INVALID_CODING_PER = "the coding per value is invalid";

    public static final String INVALID_CODING_UPER = "the coding uper value is invalid";

    public static final String ADDING_DOMSON_FORBIDDEN = "try to add a son to a DOM node which can't have sons";

    public static final String APPENDING_VALUE_FORBIDDEN = "try to append a value to a DOM node which can't have multiple values";

    public static final String SEQUENCE_IS_NOT_CHAR_ENCODABLE = "sequence is not character-encodable except for QName";

    public static final String UNEXPECTED_CHECKING_MODE_VALUE = "Unexpected value of checking mode.";

    public static final String UNEXPECTED_PROCESS_ERROR_RETURNED_VALUE = "Unexpected value of the IErrorHandler.processError() method.";

    /**
     * @serial The exception that is related to this one.
     */
    protected Throwable cause;

    /**
     * Creates the exception with the given message.
     */
    public DysfunctionException(String message) {
        super(message);
    }

    /**
     * Initializes the cause of this exception with the argument value.
     * 
     * @param cause the cause of the exception
     */
    public Throwable initCause(Throwable cause) {
        // The cause is kept in this class's own field rather than handed to the inherited
        // mechanism, so getCause() and the printStackTrace overrides below read only this field.
        this.cause = cause;
        // Returns this exception, not the cause, so a call can be chained inside a throw
        // statement.
        return this;
    }

    /** 
     * Returns the cause of this exception.
     * 
     * @return the cause
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * Prints this throwable and its backtrace and the cause exception if any to the
     * standard error stream.
     */
    public void printStackTrace() {
        super.printStackTrace();
        // On runtimes at version 14 or above, the cause is not printed again here; below that
        // version, this class prints the "Caused by:" section itself.
        if (cause != null && JavaVersion.getVersion() < 14) {
            System.err.print("Caused by: ");
            cause.printStackTrace();
        }
    }

    /**
     * Prints this throwable and its backtrace and the cause exception if any to the
     * specified print stream.
     *
     * @param  s <code>PrintStream</code> to use for output
     */
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        // Same version rule as the no-argument form, written to the given stream so that the trace
        // and its cause stay together.
        if (cause != null && JavaVersion.getVersion() < 14) {
            s.print("Caused by: ");
            cause.printStackTrace(s);
        }
    }

    /**
     * Prints this throwable and its backtrace and the cause exception if any to the
     * specified print writer.
     *
     * @param  s <code>PrintWriter</code> to use for output
     */
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        // Same version rule as the other overloads, written to the given writer.
        if (cause != null && JavaVersion.getVersion() < 14) {
            s.print("Caused by: ");
            cause.printStackTrace(s);
        }
    }

}
