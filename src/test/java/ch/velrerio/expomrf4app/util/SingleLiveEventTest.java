/*
 * Checks that a SingleLiveEvent hands a value only to the observer registered when the value was
 * set, and not to one that subscribes later. Each observer gets a lifecycle owner that is already
 * resumed, so it is active as soon as it is registered.
 */
package ch.velrerio.expomrf4app.util;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEventTest {

    /**
     * LiveData delivers only to observers whose owner is at least STARTED, so without moving the
     * owner to RESUMED neither list would receive the value.
     */
    private static LifecycleOwner resumedOwner() {
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        return owner;
    }

    @Test
    public void valueReachesAnObserverOnceAndNotAgainOnResubscribe() {
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        event.observe(resumedOwner(), first::add);
        // The first observer is already active, so it receives the value at once.
        event.setValue("toast");
        // A plain LiveData replays its latest value to a new active observer; the empty second
        // list shows that the event was already used up by the first delivery.
        event.observe(resumedOwner(), second::add);
        assertEquals(List.of("toast"), first);
        assertEquals(List.of(), second);
    }
}
