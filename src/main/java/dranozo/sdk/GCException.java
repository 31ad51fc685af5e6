/*
 * A checked exception that DranoZo.setup throws, carrying the failure that caused it.
 */
package dranozo.sdk;

public class GCException extends Exception {
    public GCException(String message, Throwable cause) {
        super(message, cause);
    }
}
