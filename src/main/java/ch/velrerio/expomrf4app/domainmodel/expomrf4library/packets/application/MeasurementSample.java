package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The MeasurementSample class represents a single measurement sample.
 * It contains the data type, length, and a list of MeasurementData objects.
 */
public class MeasurementSample {
    private int dataType;
    private int length;
    private List<MeasurementData> measurementDataList;

    /**
     * Sets the data type of the measurement sample.
     *
     * @param dataType The data type to set.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets the length of the measurement sample.
     *
     * @param length The length to set.
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Sets the list of MeasurementData objects.
     *
     * @param bandList The list of MeasurementData objects to set.
     */
    public void setMeasurementDataList(List<MeasurementData> bandList) {
        this.measurementDataList = bandList;
    }

    /**
     * Gets the data type of the measurement sample.
     *
     * @return The data type of the measurement sample.
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Gets the length of the measurement sample.
     *
     * @return The length of the measurement sample.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the list of MeasurementData objects.
     *
     * @return The list of MeasurementData objects.
     */
    public List<MeasurementData> getMeasurementDataList() {
        return measurementDataList;
    }

    /**
     * Extracts measurement sample data from the given packet.
     *
     * @param payload The packet containing the measurement sample data.
     * @param rxpt    The current read position in the packet.
     */
    public void extract(byte[] payload, AtomicInteger rxpt) {
        // The header is dataType then body length, both unsigned shorts. rxpt moves past the 4
        // header bytes.
        UnsignedByteBuffer unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(payload, rxpt.get(), rxpt.addAndGet(4)));

        dataType = unsignedByteBuffer.getUnsignedShort();
        length = unsignedByteBuffer.getUnsignedShort();

        // rxpt moves past the whole body, so the caller carries on after this sample. If the
        // payload is shorter than the declared length, copyOfRange pads the copy with zeros.
        unsignedByteBuffer = new UnsignedByteBuffer(Arrays.copyOfRange(payload, rxpt.get(), rxpt.addAndGet(length)));
        measurementDataList = new ArrayList<>();

        // The body is a run of 16-byte records, one per band. A length of 48 gives three entries,
        // and 0 gives an empty list.
        while (unsignedByteBuffer.position() < unsignedByteBuffer.capacity()) {
            MeasurementData measurementData = new MeasurementData();
            measurementData.extract(unsignedByteBuffer.getUnsignedByteArray(16));
            measurementDataList.add(measurementData);
        }
    }
}
