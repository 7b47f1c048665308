package access;

/**
 * What a successful call gives access to.
 */
public class AccessHandle {
}
