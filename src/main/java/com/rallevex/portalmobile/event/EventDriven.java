/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package com.rallevex.portalmobile.event;

public interface EventDriven {
}
