package app.logging;

import androidx.annotation.NonNull;

public abstract class ReleaseGuard {


    public ReleaseGuard() {
    }

    /**
     * Always returns a new ReleaseGuardImpl, so each caller gets its own flag, which starts
     * unreleased.
     */
    public static @NonNull
    ReleaseGuard create() {
        return new ReleaseGuardImpl();
    }

    /**
     * Sets the released flag to the specified value.
     *
     * @param released new value of the released state
     */
    public abstract void setReleased(boolean released);

    /**
     * Checks if the resource has been released
     *
     * @throws IllegalStateException if the resource has been released
     */
    public abstract void checkReleased();

    public static class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * Volatile so a flag set on one thread is seen by checkReleased on another.
         */
        public volatile boolean released;

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void checkReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

}
