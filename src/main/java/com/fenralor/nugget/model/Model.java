package com.fenralor.nugget.model;

import java.io.Serializable;

/**
 * Marker interface for serializable model classes.
 */

public interface Model extends Serializable {

}
