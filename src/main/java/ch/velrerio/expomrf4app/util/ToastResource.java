/*
 * Immutable description of a toast message: a string resource id, a display duration and format
 * arguments.
 */
package ch.velrerio.expomrf4app.util;

public class ToastResource {

    //region Properties

    private final int stringResourceId;
    public int getStringResourceId() { return stringResourceId; }

    private final String[] arguments;
    public String[] getArguments() { return arguments; }

    private final int duration;
    public int getDuration() { return duration; }

    //endregion

    //region Constructor

    public ToastResource(int stringResourceId, int duration, String... arguments){
        this.stringResourceId = stringResourceId;
        this.duration = duration;
        // The varargs array is cloned, so later changes by the caller do not alter the stored
        // arguments.
        this.arguments = arguments.clone();
    }

    //endregion
}
