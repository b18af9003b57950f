/*
 * Declares no methods; MatchItemHalfView implements it, which gives that class this type.
 */
package com.cydelor.challenge.match;

public interface MatchItemMarker {
}
