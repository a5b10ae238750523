/*
 * Abstract base class that declares no fields or methods of its own.
 */
package com.belrebex.framework;

public abstract class AbstractBase {
}
