/*
 * Holds the SDK build number as a mutable static integer.
 */
package dranozo.sdk;

class SdkConstants {
    public static int buildNumber = 619;
}
