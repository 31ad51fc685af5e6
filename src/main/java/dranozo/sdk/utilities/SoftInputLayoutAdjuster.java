package dranozo.sdk.utilities;

/**
 * Adjusts a scene's layout to the soft keyboard. No scene here takes text, so none creates one.
 */
public class SoftInputLayoutAdjuster {
}
