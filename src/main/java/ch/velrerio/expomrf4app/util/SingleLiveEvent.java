package ch.velrerio.expomrf4app.util;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link MutableLiveData} that hands each value set or posted to an observer only once. A toast
 * or a back event is therefore not delivered again when a screen subscribes anew, for example
 * after a rotation or a fragment swap.
 *
 * @param <T> the type of the event value
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * True while a value has been set that no observer has received yet.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * Wraps the observer so it only receives a value that is still pending. The first observer
     * to receive the value clears the flag, so with several observers only one gets it.
     *
     * @param owner    the lifecycle owner of the observer
     * @param observer the observer to notify
     */
    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    /**
     * Marks the value as pending before dispatching it. postValue also ends up here, on the main
     * thread.
     *
     * @param t the new value
     */
    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }
}
