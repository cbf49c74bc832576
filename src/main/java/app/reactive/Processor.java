/*
 * A processing stage that subscribes to T items and publishes R items.
 */
package app.reactive;

public interface  Processor<T,R> extends Subscriber<T>,Publisher<R> {
}
