/*
 * Base class for handlers that turn an Outcome, a flag and a Bundle into a T.
 */
package app.state;

import android.os.Bundle;

public abstract class StateHandler<T> {

    public PendingState state;

    public abstract T handle(Outcome outcome, boolean enabled, Bundle extra);

}
