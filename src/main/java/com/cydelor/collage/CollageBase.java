/*
 * Empty abstract base type with no members of its own.
 */
package com.cydelor.collage;

public abstract class CollageBase {
}
