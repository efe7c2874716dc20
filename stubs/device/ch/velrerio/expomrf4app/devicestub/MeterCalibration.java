// Stand-in for the field-strength meter device, for runs and tests on this machine.
// This part is the meter's calibration: the twelve tables it serves (three bandwidths, RMS and
// peak, LNA on and off) and the detector that turns a field strength into the raw reading that
// the app's CalibrationProcessor maps back onto that field strength.
package ch.velrerio.expomrf4app.devicestub;

import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Calibration tables and detector of the meter.
 * <p>
 * Each table has a fixed frequency grid (columns), a power vector of field strengths in units of
 * 0.0001 V/m (rows) and the raw reading at every grid point. The tables come from a detector
 * model: the RMS detector is square-law (raw = offset + k * E^2) and the peak detector linear
 * (raw = offset + k * E), with a gain that varies smoothly with frequency, bandwidth and LNA, and
 * both fill the unsigned 32-bit range at the table's top level. Every column rises strictly with
 * the level.
 * <p>
 * A measurement does not use the detector model directly: it looks for the integer raw reading
 * whose calibration, by the same steps as the app (frequency column search, square-root
 * interpolation for RMS and linear for peak between levels, linear blend between two columns),
 * comes closest to the field at the detector. So the app gets back the field strength it was
 * given, up to the rounding of the raw reading.
 */
class MeterCalibration {

    static final int NUMBER_OF_TABLES = 12;
    static final int TYPE_RMS = 0;
    static final int TYPE_PEAK = 1;

    /** Frequency grid of every table, in kHz (80 MHz to 6 GHz). */
    private static final long[] FREQUENCIES_KHZ = {
            80000L, 100000L, 200000L, 400000L, 700000L, 800000L, 1000000L, 1500000L,
            2000000L, 2500000L, 3000000L, 4000000L, 5000000L, 6000000L};

    /** Levels per decade of the power vector. */
    private static final int LEVELS_PER_DECADE = 10;
    /** Lowest and highest level in 0.0001 V/m: LNA on covers the 6 V/m range, off the 20 V/m. */
    private static final long LNA_ON_LOWEST = 20L;        // 0.002 V/m
    private static final long LNA_ON_HIGHEST = 80000L;    // 8 V/m
    private static final long LNA_OFF_LOWEST = 100L;      // 0.01 V/m
    private static final long LNA_OFF_HIGHEST = 250000L;  // 25 V/m

    /** Raw reading of the detector with no field, and at the top level with full gain. */
    private static final long RMS_OFFSET = 1200L;
    private static final long PEAK_OFFSET = 800L;
    private static final long RAW_FULL_SCALE = 3900000000L;
    private static final long RAW_MAX = 0xFFFFFFFFL;

    /**
     * One calibration table, laid out as the app's CalibrationTable reads it.
     */
    static class Table {
        final int tableId;
        final int type;
        final int bandwidthId;
        final boolean lnaOn;
        final long[] frequencies;
        final long[] powerUnits;
        /** Field strength of each level, computed as the app computes it from powerUnits. */
        final double[] powers;
        /** raw[level][column]. */
        final long[][] raw;
        /** Detector model: raw = offset + gain[column] * E^exponent. */
        final long offset;
        final double[] gain;

        Table(int tableId, int type, int bandwidthId, boolean lnaOn) {
            this.tableId = tableId;
            this.type = type;
            this.bandwidthId = bandwidthId;
            this.lnaOn = lnaOn;
            this.frequencies = FREQUENCIES_KHZ.clone();
            this.powerUnits = levels(lnaOn ? LNA_ON_LOWEST : LNA_OFF_LOWEST, lnaOn ? LNA_ON_HIGHEST : LNA_OFF_HIGHEST);
            this.powers = new double[powerUnits.length];
            for (int i = 0; i < powerUnits.length; i++) {
                powers[i] = powerUnits[i] * 0.0001;
            }
            this.offset = type == TYPE_RMS ? RMS_OFFSET : PEAK_OFFSET;
            this.gain = new double[frequencies.length];
            double top = powers[powers.length - 1];
            for (int c = 0; c < frequencies.length; c++) {
                double relativeGain = relativeGain(frequencies[c], bandwidthId, lnaOn, type);
                gain[c] = (RAW_FULL_SCALE - offset) * relativeGain / detectorLaw(top);
            }
            this.raw = new long[powers.length][frequencies.length];
            for (int level = 0; level < powers.length; level++) {
                for (int c = 0; c < frequencies.length; c++) {
                    raw[level][c] = detector(c, powers[level]);
                    if (level > 0 && raw[level][c] <= raw[level - 1][c]) {
                        throw new IllegalStateException("Calibration table " + tableId + " does not rise");
                    }
                }
            }
        }

        int numberOfBands() {
            return frequencies.length;
        }

        int numberOfPowerLevels() {
            return powers.length;
        }

        double lowest() {
            return powers[0];
        }

        double highest() {
            return powers[powers.length - 1];
        }

        private double detectorLaw(double fieldStrength) {
            return type == TYPE_RMS ? fieldStrength * fieldStrength : fieldStrength;
        }

        /** Raw reading of the detector model in a column, clipped to 32 bits. */
        long detector(int column, double fieldStrength) {
            double value = offset + gain[column] * detectorLaw(Math.max(0.0, fieldStrength));
            return Math.min(RAW_MAX, Math.round(value));
        }

        /**
         * The table data after the packet header: frequencies, powers, then one row per level.
         */
        byte[] encode() {
            int count = frequencies.length + powerUnits.length + powerUnits.length * frequencies.length;
            UnsignedByteBuffer buffer = new UnsignedByteBuffer(4 * count);
            for (long frequency : frequencies) {
                buffer.putUnsignedInt(frequency);
            }
            for (long power : powerUnits) {
                buffer.putUnsignedInt(power);
            }
            for (long[] row : raw) {
                for (long value : row) {
                    buffer.putUnsignedInt(value);
                }
            }
            return buffer.array();
        }

        /**
         * Field strength that the app's calibration gives for a raw reading at a frequency,
         * before the attenuation is undone: column search, interpolation between levels, then
         * between the two neighbouring columns.
         */
        double calibrate(long rawReading, long frequency) {
            int indexFreq = 0;
            double deltaFrequency = 0;
            for (int i = 0; i < frequencies.length; i++) {
                indexFreq = i;
                if (frequencies[i] < frequency) continue;
                deltaFrequency = indexFreq == 0 ? 0 : frequencies[indexFreq] - frequency;
                break;
            }
            double value = calibrateInColumn(rawReading, indexFreq);
            if (deltaFrequency != 0) {
                double lowerValue = calibrateInColumn(rawReading, indexFreq - 1);
                double deltaColumns = frequencies[indexFreq] - frequencies[indexFreq - 1];
                value = value - (value - lowerValue) * (deltaFrequency / deltaColumns);
            }
            return value;
        }

        private double calibrateInColumn(long rawReading, int column) {
            int last = powers.length - 1;
            if (rawReading >= raw[last][column]) {
                return powers[last];
            }
            if (rawReading <= raw[0][column]) {
                return powers[0];
            }
            int level = 0;
            for (int i = 0; i < powers.length; i++) {
                level = i;
                if (raw[i][column] < rawReading) continue;
                break;
            }
            double deltaRaw1 = raw[level][column] - rawReading;
            if (deltaRaw1 == 0) {
                return powers[level];
            }
            double deltaRaw2 = raw[level][column] - raw[level - 1][column];
            double ratio = deltaRaw1 / deltaRaw2;
            if (type == TYPE_RMS) {
                ratio = Math.sqrt(ratio);
            }
            return powers[level] - ratio * (powers[level] - powers[level - 1]);
        }

        /**
         * Raw reading for a field strength at the detector. Inside the table's range it is the
         * integer reading whose calibration comes closest to the field (the calibration rises
         * with the reading, so a bisection finds it); below the range it is the detector model's
         * reading, which the app reads as the lowest level; above the range it is the top
         * reading of the frequency's columns, which the app reads as the highest level.
         */
        long rawReading(double fieldStrength, long frequency) {
            int upper = columnAtOrAbove(frequency);
            int lower = Math.max(0, upper - 1);
            if (fieldStrength < lowest()) {
                return Math.min(detector(lower, fieldStrength), detector(upper, fieldStrength));
            }
            long low = Math.min(raw[0][lower], raw[0][upper]);
            long high = Math.max(raw[powers.length - 1][lower], raw[powers.length - 1][upper]);
            if (fieldStrength >= highest()) {
                return high;
            }
            // Smallest reading whose calibration reaches the field.
            while (low < high) {
                long middle = low + (high - low) / 2;
                if (calibrate(middle, frequency) >= fieldStrength) {
                    high = middle;
                } else {
                    low = middle + 1;
                }
            }
            long reading = low;
            if (reading > 0) {
                double above = calibrate(reading, frequency) - fieldStrength;
                double below = fieldStrength - calibrate(reading - 1, frequency);
                if (below < above) {
                    reading = reading - 1;
                }
            }
            return reading;
        }

        private int columnAtOrAbove(long frequency) {
            for (int i = 0; i < frequencies.length; i++) {
                if (frequencies[i] >= frequency) {
                    return i;
                }
            }
            return frequencies.length - 1;
        }
    }

    private final List<Table> tables = new ArrayList<>();

    MeterCalibration() {
        for (int tableId = 1; tableId <= NUMBER_OF_TABLES; tableId++) {
            int index = tableId - 1;
            int bandwidthId = index / 4;
            boolean lnaOn = (index / 2) % 2 == 1;
            int type = index % 2;
            tables.add(new Table(tableId, type, bandwidthId, lnaOn));
        }
    }

    /**
     * Table by id 1 to 12: id - 1 = 4 * bandwidth id + 2 * (LNA on) + type, type 0 RMS, 1 peak.
     */
    Table table(int tableId) {
        if (tableId < 1 || tableId > NUMBER_OF_TABLES) {
            return null;
        }
        return tables.get(tableId - 1);
    }

    Table table(int bandwidthId, boolean lnaOn, int type) {
        int clampedBandwidth = Math.max(0, Math.min(2, bandwidthId));
        return tables.get(4 * clampedBandwidth + (lnaOn ? 2 : 0) + type);
    }

    /**
     * Factor by which the app multiplies the calibrated value for an attenuation id
     * (CalibrationProcessor.addAttenuationOffset): 1, 2, 4 or 8 for 0, 6, 12 or 18 dB. The
     * stand-in's attenuator divides the field by the same factor, so that the app's result is the
     * field in front of it.
     */
    static double attenuationFactor(int attenuationId) {
        return 1L << Math.max(0, Math.min(3, attenuationId));
    }

    /**
     * Relative detector gain (at most 1): an antenna and filter response that varies smoothly
     * with frequency, a little lower for wider bandwidths, and a separate scale for peak.
     */
    private static double relativeGain(long frequencyKHz, int bandwidthId, boolean lnaOn, int type) {
        double decadesFromOneGigahertz = Math.log10(frequencyKHz / 1000000.0);
        double gain = 0.78 + 0.18 * Math.cos(2.4 * decadesFromOneGigahertz + 0.3);
        gain *= 1.0 - 0.03 * bandwidthId;
        gain *= lnaOn ? 1.0 : 0.97;
        gain *= type == TYPE_RMS ? 1.0 : 0.95;
        return gain;
    }

    /**
     * Levels from lowest to highest (in 0.0001 V/m), evenly spaced on a log scale, strictly rising,
     * the highest level included exactly.
     */
    private static long[] levels(long lowest, long highest) {
        List<Long> values = new ArrayList<>();
        for (int step = 0; ; step++) {
            long value = Math.round(lowest * Math.pow(10.0, (double) step / LEVELS_PER_DECADE));
            if (value >= highest) {
                break;
            }
            if (values.isEmpty() || value > values.get(values.size() - 1)) {
                values.add(value);
            }
        }
        values.add(highest);
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
