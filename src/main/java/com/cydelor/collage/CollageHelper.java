/*
 * Adds nothing to CollageBase and serves only as a parent type.
 */
package com.cydelor.collage;

public class CollageHelper extends CollageBase {

}
