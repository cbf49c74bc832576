/*
 * Declares an empty public class with no fields or methods; instances carry no data.
 */
package com.rallevex.portalmobile.entity.event;

public class AppKillEvent {
}
