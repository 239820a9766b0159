/*
 * Serializable base type for model classes to extend; it declares no members.
 */
package com.ai.abc.core.model;

import java.io.Serializable;

public abstract class AbstractModel implements Serializable {
}
