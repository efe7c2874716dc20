package ch.velrerio.expomrf4app.view;

/**
 * An entry of the devices spinner, holding the device id and the label shown for it.
 */
public class DeviceSpinnerItem {

    private final long id;
    private final String label;

    /**
     * Constructor
     *
     * @param id    the id of the device
     * @param label the text shown in the spinner
     */
    public DeviceSpinnerItem(long id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * @return the id of the device
     */
    public long getId() {
        return id;
    }

    /**
     * The spinner's ArrayAdapter shows this text for the entry.
     *
     * @return the label
     */
    @Override
    public String toString() {
        return label;
    }
}
