package dranozo.sdk;

/**
 * Settings a game may hand to DranoZo.setup; null means the defaults.
 */
public class GCConfig {
    public static class GatesConfig {
        public enum Position {
            top_right
        }
    }
}
