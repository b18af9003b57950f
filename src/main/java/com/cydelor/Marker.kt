/*
 * Declares an empty interface with no members for types to implement.
 */
package com.cydelor

interface Marker {
}
