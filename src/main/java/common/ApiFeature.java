package common;

/**
 * A feature that a call needs from its connection.
 */
public class ApiFeature {
}
