package com.oblarix.protecthor.repository.model;

/**
 * A download entry of a device config.
 */
public class Download {
}
