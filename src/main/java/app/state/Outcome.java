/*
 * Result holder that exposes an error field and a value accessor.
 */
package app.state;

public class Outcome {

    public Throwable error;

    public Object getValue(){
        throw null;
    }
}
