/*
 * Interface for any object that reports a String name.
 */
package app.callback;

public interface Labeled {

  String getName();
}
