// Stand-in for the field-strength meter device, for runs and tests on this machine.
// This part is the meter itself: what it holds (system settings, measurement settings,
// calibration) and how it answers each application request, laid out as the app's packet classes
// read them and computed from its settings.
package ch.velrerio.expomrf4app.devicestub;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.Packet;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Date;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.DeviceName;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.PeripheralPowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.PowerSettings;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Preamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Wifi;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State and application replies of the meter. Requests are answered one at a time by the
 * stand-in's connection thread; the getters may be called from any thread.
 */
class MeterDevice {

    /** Data type of a single sample's and of a scan's measurement data. */
    static final int DATA_TYPE_SINGLE_SAMPLE = 0;
    static final int DATA_TYPE_SCAN = 1;

    private static final int SYSTEM_STATUS_SIZE = 156;
    private static final int SYSTEM_SETTINGS_SIZE = 188;
    private static final int MEASUREMENT_HEADER_SIZE = 68;
    private static final int MEASUREMENT_RECORD_SIZE = 16;
    private static final int BAND_NAME_SIZE = 32;
    private static final int MAX_MEASUREMENT_RECORDS = 0xFFFF / MEASUREMENT_RECORD_SIZE;
    private static final Charset BAND_NAME_CHARSET = Charset.forName("ISO-8859-1");

    private final MeterConfig config;
    private final MeterCalibration calibration = new MeterCalibration();
    private final long startTimeMillis = System.currentTimeMillis();

    // System settings, replaced by a settings write
    private DeviceName deviceName = new DeviceName();
    private long clockOffsetMillis = 0;
    private int systemTimeOptions = 0;
    private PowerSettings powerSettings = new PowerSettings();
    private PeripheralPowerSettings peripheralPowerSettings = new PeripheralPowerSettings();
    private Wifi wifi = new Wifi();

    // Measurement settings, replaced by a measurement settings write
    private long sampleInterval;
    private int loggerSettingsType = 0;
    private int loggerMode = 0;
    private List<BandMeasurementSetting> bandSettings = new ArrayList<>();

    private long sequenceNumber = 0;

    MeterDevice(MeterConfig config) {
        this.config = config;
        deviceName.setName(config.deviceName);
        peripheralPowerSettings.setEnableGps(config.gpsEnabled);
        peripheralPowerSettings.setEnableWiFi(true);
        wifi.setSsid(config.wifiSsid);
        wifi.setSsidSize(Math.min(config.wifiSsid.getBytes().length, 32));
        sampleInterval = config.sampleInterval;
        for (MeterConfig.Band band : config.bands) {
            BandMeasurementSetting setting = new BandMeasurementSetting();
            setting.setCenterFrequency(band.centerFrequencyKHz);
            setting.setBandwidth(band.bandwidthId);
            setting.setSensitivity(band.sensitivity);
            bandSettings.add(withRange(setting, false));
        }
    }

    //region Held state

    synchronized boolean isGpsEnabled() {
        return peripheralPowerSettings.isEnableGps();
    }

    synchronized long getSampleInterval() {
        return sampleInterval;
    }

    synchronized List<BandMeasurementSetting> getBandSettings() {
        List<BandMeasurementSetting> copies = new ArrayList<>();
        for (BandMeasurementSetting setting : bandSettings) {
            copies.add(copy(setting));
        }
        return copies;
    }

    synchronized long getSequenceNumber() {
        return sequenceNumber;
    }

    //endregion

    //region Requests

    /**
     * Answers one application packet. Returns the replies in order (a scan has two, with the
     * scan's duration between them); writes and unknown requests get none.
     */
    synchronized List<IPacket> answer(IPacket request) {
        List<IPacket> replies = new ArrayList<>();
        byte[] payload = request.getPayload() == null ? new byte[0] : request.getPayload();
        int packetId = (int) request.getPacketId();
        switch (packetId) {
            case PacketIds.PACKET_ID_REQUEST_SYSTEM_STATUS:
                replies.add(packet(PacketIds.PACKET_ID_SYSTEM_STATUS, systemStatus()));
                break;
            case PacketIds.PACKET_ID_REQUEST_SYSTEM_SETTINGS:
                replies.add(packet(PacketIds.PACKET_ID_SYSTEM_SETTINGS, systemSettings()));
                break;
            case PacketIds.PACKET_ID_SET_SYSTEM_SETTINGS:
                storeSystemSettings(payload);
                break;
            case PacketIds.PACKET_ID_REQUEST_CALIBRATION: {
                int tableId = payload.length > 0 ? payload[0] & 0xFF : 0;
                MeterCalibration.Table table = calibration.table(tableId);
                if (table != null) {
                    replies.add(packet(PacketIds.PACKET_ID_CALIBRATION_DATA_READ_OUT, calibrationTable(table)));
                }
                break;
            }
            case PacketIds.PACKET_ID_REQUEST_MEASUREMENT_SETTINGS:
                replies.add(packet(PacketIds.PACKET_ID_MEASUREMENT_SETTINGS_READ_OUT, measurementSettings()));
                break;
            case PacketIds.PACKET_ID_MEASUREMENT_SETTINGS:
                storeMeasurementSettings(payload);
                break;
            case PacketIds.PACKET_ID_REQUEST_ACTIVE_LIST_OF_BAND_NAMES:
                // Older firmware does not know this request and leaves it unanswered.
                if (supportsBandNames()) {
                    replies.add(packet(PacketIds.PACKET_ID_LIST_OF_BAND_NAMES, bandNames()));
                }
                break;
            case PacketIds.PACKET_ID_REQUEST_SINGLE_SAMPLE:
                replies.add(packet(PacketIds.PACKET_ID_MEASUREMENT_DATA, singleSample()));
                break;
            case PacketIds.PACKET_ID_REQUEST_SCAN:
                replies.add(packet(PacketIds.PACKET_ID_SCAN_REQUEST_ACK, new byte[0]));
                replies.add(packet(PacketIds.PACKET_ID_MEASUREMENT_DATA, scan()));
                break;
            default:
                break;
        }
        return replies;
    }

    boolean supportsBandNames() {
        return config.firmwareMajor > 3 || (config.firmwareMajor == 3 && config.firmwareMinor >= 4);
    }

    private static IPacket packet(long packetId, byte[] payload) {
        IPacket packet = new Packet();
        packet.setPacketId(packetId);
        packet.setPayload(payload);
        return packet;
    }

    //endregion

    //region System status and settings

    /**
     * System status (1101): preamble, length, firmware, hardware, options, name, operating
     * minutes, marker count, clock, reserved, battery, peripheral power, USB, temperature,
     * reserved, GPS status, Wi-Fi status and calibration date.
     */
    private byte[] systemStatus() {
        byte[] data = new byte[SYSTEM_STATUS_SIZE];
        AtomicInteger txpt = new AtomicInteger(0);
        new Preamble8("SYSSTATE").addToArray(data, txpt);

        UnsignedByteBuffer buffer = new UnsignedByteBuffer(16);
        buffer.putUnsignedInt(SYSTEM_STATUS_SIZE);
        buffer.putUnsignedShort(config.firmwareMajor);
        buffer.putUnsignedShort(config.firmwareMinor);
        buffer.putUnsignedShort(config.hardwareMajor);
        buffer.putUnsignedShort(config.hardwareMinor);
        buffer.putUnsignedInt(0L); // no installation options
        put(data, txpt, buffer.array());

        deviceName.addToArray(data, txpt);

        buffer = new UnsignedByteBuffer(8);
        long upMinutes = (System.currentTimeMillis() - startTimeMillis) / 60000L;
        buffer.putUnsignedInt(config.operationTimeMinutes + upMinutes);
        buffer.putUnsignedInt(0L); // marker button not pressed
        put(data, txpt, buffer.array());

        clock().addToArray(data, txpt);
        txpt.getAndIncrement(); // reserved

        put(data, txpt, battery());

        int peripheralPower = 0;
        peripheralPower |= peripheralPowerSettings.isEnableGps() ? 0x01 : 0x00;
        peripheralPower |= peripheralPowerSettings.isEnableWiFi() ? 0x02 : 0x00;
        data[txpt.getAndIncrement()] = (byte) peripheralPower;

        int usb = 0;
        if (config.usbPlugged) {
            usb |= 0x01;
            usb |= config.batteryStateOfCharge < 100 ? 0x02 : 0x00;
        }
        data[txpt.getAndIncrement()] = (byte) usb;

        data[txpt.getAndIncrement()] = (byte) config.temperature;
        txpt.getAndIncrement(); // reserved

        // GPS status: flags (bit 1 power), fix byte, satellites in view
        buffer = new UnsignedByteBuffer(4);
        if (peripheralPowerSettings.isEnableGps()) {
            buffer.putUnsignedByte(0x02);
            buffer.putUnsignedByte(gpsFixByte());
            buffer.putUnsignedShort(config.gpsSatellites);
        }
        put(data, txpt, buffer.array());

        // Wi-Fi status: connected flag, two padding bytes, SSID length and a 32-byte SSID field
        byte[] ssid = wifi.getSsid().getBytes();
        int ssidSize = Math.min(ssid.length, 32);
        data[txpt.getAndIncrement()] = (byte) 0x01;
        txpt.getAndAdd(2);
        data[txpt.getAndIncrement()] = (byte) ssidSize;
        System.arraycopy(ssid, 0, data, txpt.get(), ssidSize);
        txpt.getAndAdd(32);

        // The app's Date holds the month as Calendar does (January = 0), as its clock does.
        new Date(config.calibrationYear, config.calibrationMonth - 1, config.calibrationDay).addToArray(data, txpt);
        return data;
    }

    /**
     * System settings (1102), the same layout as the app's settings write (11103).
     */
    private byte[] systemSettings() {
        byte[] data = new byte[SYSTEM_SETTINGS_SIZE];
        AtomicInteger txpt = new AtomicInteger(0);
        new Preamble8("SYSSETTS").addToArray(data, txpt);
        deviceName.addToArray(data, txpt);
        clock().addToArray(data, txpt);
        data[txpt.getAndIncrement()] = (byte) systemTimeOptions;
        powerSettings.addToArray(data, txpt);
        peripheralPowerSettings.addToArray(data, txpt);
        txpt.getAndAdd(3); // dummy bytes
        wifi.addToArray(data, txpt);
        return data;
    }

    /**
     * A settings write replaces the name, clock, time options, power, peripheral power and Wi-Fi
     * settings. A payload with a wrong preamble is ignored.
     */
    private void storeSystemSettings(byte[] payload) {
        if (payload.length < SYSTEM_SETTINGS_SIZE) {
            return;
        }
        AtomicInteger rxpt = new AtomicInteger(0);
        try {
            new Preamble8("SYSSETTS").extract(payload, rxpt);
        } catch (Preamble8.PreambleException e) {
            return;
        }
        DeviceName newName = new DeviceName();
        newName.extract(payload, rxpt);
        Rtc newClock = new Rtc();
        newClock.extractPacket(payload, rxpt);
        int newTimeOptions = payload[rxpt.getAndIncrement()] & 0xFF;
        PowerSettings newPower = new PowerSettings();
        newPower.extract(payload, rxpt);
        PeripheralPowerSettings newPeripheralPower = new PeripheralPowerSettings();
        newPeripheralPower.extract(payload, rxpt);
        rxpt.getAndAdd(3); // dummy bytes
        Wifi newWifi = new Wifi();
        newWifi.extractSettingsPacket(payload, rxpt);

        deviceName = newName;
        clockOffsetMillis = newClock.getDateTime().getTimeInMillis() - System.currentTimeMillis();
        systemTimeOptions = newTimeOptions;
        powerSettings = newPower;
        peripheralPowerSettings = newPeripheralPower;
        wifi = newWifi;
    }

    /**
     * The meter's clock: this machine's time plus the offset set by the last settings write.
     */
    private Rtc clock() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        Rtc rtc = new Rtc();
        rtc.setDateTime(now);
        return rtc;
    }

    private byte[] battery() {
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedShort(config.batteryStateOfCharge);
        buffer.putUnsignedShort(config.batteryMilliVolt);
        return buffer.array();
    }

    /**
     * Fix byte: type in the low nibble (3 = 3D from four satellites, 2 = 2D from three, else no
     * fix) and quality in bits 4-5 (1 = GPS fix).
     */
    private int gpsFixByte() {
        int satellites = config.gpsSatellites;
        int fixType = satellites >= 4 ? 3 : (satellites == 3 ? 2 : 0);
        int fixQuality = fixType > 0 ? 1 : 0;
        return fixType | (fixQuality << 4);
    }

    /**
     * Horizontal dilution of precision, falling as more satellites are in view.
     */
    private String gpsHdop() {
        if (config.gpsSatellites < 3) {
            return "99.9";
        }
        return String.format(Locale.ROOT, "%.1f", Math.max(0.6, 7.2 / config.gpsSatellites));
    }

    //endregion

    //region Measurement settings and band names

    /**
     * Measurement settings (2101): interval, band count, settings type, logger mode, reserved,
     * then each band's 8-byte setting.
     */
    private byte[] measurementSettings() {
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(8 + 8 * bandSettings.size());
        buffer.putUnsignedInt(sampleInterval);
        buffer.putUnsignedByte(bandSettings.size());
        buffer.putUnsignedByte(loggerSettingsType);
        buffer.putUnsignedByte(loggerMode);
        buffer.putUnsignedByte(0);
        for (BandMeasurementSetting setting : bandSettings) {
            buffer.putUnsignedByteArray(copy(setting).concatenate());
        }
        return buffer.array();
    }

    /**
     * A measurement settings write (12101) replaces the interval, type, mode and bands.
     */
    private void storeMeasurementSettings(byte[] payload) {
        if (payload.length < 8) {
            return;
        }
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(payload, 0, 8));
        long newInterval = buffer.getUnsignedInt();
        int numberOfBands = buffer.getUnsignedByte();
        int newSettingsType = buffer.getUnsignedByte();
        int newLoggerMode = buffer.getUnsignedByte();
        if (payload.length < 8 + 8 * numberOfBands) {
            return;
        }
        List<BandMeasurementSetting> newBands = new ArrayList<>();
        AtomicInteger rxpt = new AtomicInteger(8);
        for (int i = 0; i < numberOfBands; i++) {
            BandMeasurementSetting setting = new BandMeasurementSetting();
            setting.extract(payload, rxpt);
            newBands.add(withRange(setting, false));
        }
        sampleInterval = newInterval;
        loggerSettingsType = newSettingsType;
        loggerMode = newLoggerMode;
        bandSettings = newBands;
    }

    /**
     * Band names (2109): logger start time, one skipped byte, band count, then 32 bytes per name.
     * A band keeps the name of the configured band at its frequency, else its frequency in MHz.
     */
    private byte[] bandNames() {
        byte[] data = new byte[8 + 4 + BAND_NAME_SIZE * bandSettings.size()];
        AtomicInteger txpt = new AtomicInteger(0);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTimeMillis + clockOffsetMillis);
        Rtc startTime = new Rtc();
        startTime.setDateTime(start);
        startTime.addToArray(data, txpt);
        txpt.getAndIncrement();
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedInt(bandSettings.size());
        put(data, txpt, buffer.array());
        for (BandMeasurementSetting setting : bandSettings) {
            byte[] name = bandName(setting).getBytes(BAND_NAME_CHARSET);
            System.arraycopy(name, 0, data, txpt.get(), Math.min(name.length, BAND_NAME_SIZE));
            txpt.getAndAdd(BAND_NAME_SIZE);
        }
        return data;
    }

    private String bandName(BandMeasurementSetting setting) {
        for (MeterConfig.Band band : config.bands) {
            if (band.centerFrequencyKHz == setting.getCenterFrequency()) {
                return band.name;
            }
        }
        return String.format(Locale.ROOT, "%.1f MHz", setting.getCenterFrequency() / 1000.0);
    }

    //endregion

    //region Measurements

    /**
     * Field strength (RMS and peak, V/m) that a band filter centred at a frequency finds: the
     * configured bands whose centre lies within half the filter's bandwidth, added as powers, or
     * the noise floor where there is none.
     */
    double[] fieldAt(long centerFrequencyKHz, int bandwidthId) {
        long halfBandwidth = MeterConfig.bandwidthKHz(bandwidthId) / 2;
        double rmsSquares = 0;
        double peakSquares = 0;
        boolean found = false;
        for (MeterConfig.Band band : config.bands) {
            if (Math.abs(band.centerFrequencyKHz - centerFrequencyKHz) <= halfBandwidth) {
                rmsSquares += band.rmsFieldStrength * band.rmsFieldStrength;
                peakSquares += band.peakFieldStrength * band.peakFieldStrength;
                found = true;
            }
        }
        if (!found) {
            return new double[]{config.noiseFloor, config.noiseFloor};
        }
        return new double[]{Math.sqrt(rmsSquares), Math.sqrt(peakSquares)};
    }

    /**
     * One 16-byte record: the band setting (with its over-range flag), then the raw RMS and peak
     * readings. The attenuator divides the field by the factor the app multiplies back.
     */
    private byte[] measurementRecord(BandMeasurementSetting setting) {
        BandMeasurementSetting withRange = withRange(setting, false);
        double[] field = fieldAt(withRange.getCenterFrequency(), withRange.getBandwidth());
        double attenuation = MeterCalibration.attenuationFactor(withRange.getAttenuation());
        MeterCalibration.Table rmsTable = calibration.table(withRange.getBandwidth(), withRange.isLnaOn(), MeterCalibration.TYPE_RMS);
        MeterCalibration.Table peakTable = calibration.table(withRange.getBandwidth(), withRange.isLnaOn(), MeterCalibration.TYPE_PEAK);
        double rmsAtDetector = field[0] / attenuation;
        double peakAtDetector = field[1] / attenuation;
        boolean overRange = rmsAtDetector > rmsTable.highest() || peakAtDetector > peakTable.highest();

        UnsignedByteBuffer buffer = new UnsignedByteBuffer(MEASUREMENT_RECORD_SIZE);
        buffer.putUnsignedByteArray(withRange(withRange, overRange).concatenate());
        buffer.putUnsignedInt(rmsTable.rawReading(rmsAtDetector, withRange.getCenterFrequency()));
        buffer.putUnsignedInt(peakTable.rawReading(peakAtDetector, withRange.getCenterFrequency()));
        return buffer.array();
    }

    private byte[] singleSample() {
        List<byte[]> records = new ArrayList<>();
        for (BandMeasurementSetting setting : bandSettings) {
            records.add(measurementRecord(setting));
        }
        return measurementData(DATA_TYPE_SINGLE_SAMPLE, records);
    }

    /**
     * A scan measures from the scan start to its stop frequency in steps, with the scan
     * bandwidth and the range of the first band (the app applies one range to all bands).
     */
    private byte[] scan() {
        BandMeasurementSetting.SENSITIVITY range = bandSettings.isEmpty()
                ? BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6 : bandSettings.get(0).getSensitivity();
        List<byte[]> records = new ArrayList<>();
        long step = Math.max(1L, config.scanStepKHz);
        for (long frequency = config.scanStartKHz; frequency <= config.scanStopKHz
                && records.size() < MAX_MEASUREMENT_RECORDS; frequency += step) {
            BandMeasurementSetting setting = new BandMeasurementSetting();
            setting.setCenterFrequency(frequency);
            setting.setBandwidth(config.scanBandwidthId);
            setting.setSensitivity(range);
            records.add(measurementRecord(setting));
        }
        return measurementData(DATA_TYPE_SCAN, records);
    }

    /**
     * Measurement data (2103): preamble, sequence number, clock, one skipped byte, 40 bytes of GPS
     * data, battery, temperature, marker, two skipped bytes, then the sample: data type, length
     * and the 16-byte records.
     */
    private byte[] measurementData(int dataType, List<byte[]> records) {
        sequenceNumber++;
        int length = MEASUREMENT_RECORD_SIZE * records.size();
        byte[] data = new byte[MEASUREMENT_HEADER_SIZE + 4 + length];
        AtomicInteger txpt = new AtomicInteger(0);
        new Preamble8("MEASDATA").addToArray(data, txpt);
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedInt(sequenceNumber);
        put(data, txpt, buffer.array());
        clock().addToArray(data, txpt);
        txpt.getAndIncrement();
        put(data, txpt, gpsData());
        put(data, txpt, battery());
        data[txpt.getAndIncrement()] = (byte) config.temperature;
        data[txpt.getAndIncrement()] = 0; // marker sequence number
        txpt.getAndAdd(2);
        buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedShort(dataType);
        buffer.putUnsignedShort(length);
        put(data, txpt, buffer.array());
        for (byte[] record : records) {
            put(data, txpt, record);
        }
        return data;
    }

    /**
     * GPS data block of 40 bytes: fix byte, latitude (10), longitude (11), altitude (5), HDOP (5),
     * satellites, speed (5) and one trailing byte, in NMEA notation. All zero while GPS is off.
     * The position is sent even without a fix, as the fix byte tells the app whether to trust it.
     */
    private byte[] gpsData() {
        byte[] data = new byte[40];
        if (!peripheralPowerSettings.isEnableGps()) {
            return data;
        }
        AtomicInteger txpt = new AtomicInteger(0);
        data[txpt.getAndIncrement()] = (byte) gpsFixByte();
        putText(data, txpt, nmeaCoordinate(config.latitude, 2, 'N', 'S'), 10);
        putText(data, txpt, nmeaCoordinate(config.longitude, 3, 'E', 'W'), 11);
        putText(data, txpt, String.format(Locale.ROOT, "%.1f", config.altitude), 5);
        putText(data, txpt, gpsHdop(), 5);
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(2);
        buffer.putUnsignedShort(config.gpsSatellites);
        put(data, txpt, buffer.array());
        putText(data, txpt, "0.0", 5); // speed: the meter stands still
        return data;
    }

    /**
     * Degrees as NMEA ddmm.mmmmH or dddmm.mmmmH.
     */
    private static String nmeaCoordinate(double degrees, int degreeDigits, char positive, char negative) {
        double absolute = Math.abs(degrees);
        int wholeDegrees = (int) absolute;
        double minutes = (absolute - wholeDegrees) * 60.0;
        String format = "%0" + degreeDigits + "d%07.4f%c";
        return String.format(Locale.ROOT, format, wholeDegrees, minutes, degrees < 0 ? negative : positive);
    }

    //endregion

    //region Helpers

    /**
     * Calibration table (2001): preamble, table id and three filling bytes, device id, type,
     * bandwidth, LNA flag, one skipped byte, band and level counts, then the table data.
     */
    private byte[] calibrationTable(MeterCalibration.Table table) {
        byte[] tableData = table.encode();
        byte[] data = new byte[8 + 4 + 4 + 8 + tableData.length];
        AtomicInteger txpt = new AtomicInteger(0);
        new Preamble8("CALIBDAT").addToArray(data, txpt);
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(16);
        buffer.putUnsignedByte(table.tableId);
        buffer.putUnsignedByteArray(new byte[]{0, 0, 0});
        buffer.putUnsignedInt(config.deviceId);
        buffer.putUnsignedByte(table.type);
        buffer.putUnsignedByte(table.bandwidthId);
        buffer.putUnsignedByte(table.lnaOn ? 0x01 : 0x00);
        buffer.putUnsignedByte(0);
        buffer.putUnsignedShort(table.numberOfBands());
        buffer.putUnsignedShort(table.numberOfPowerLevels());
        put(data, txpt, buffer.array());
        put(data, txpt, tableData);
        return data;
    }

    /**
     * A copy of a band setting with its LNA and attenuation following its sensitivity (as
     * BandMeasurementSetting.concatenate sets them) and the given over-range flag.
     */
    private static BandMeasurementSetting withRange(BandMeasurementSetting setting, boolean overRange) {
        BandMeasurementSetting result = copy(setting);
        result.concatenate();
        result.setOverRange(overRange);
        return result;
    }

    private static BandMeasurementSetting copy(BandMeasurementSetting setting) {
        BandMeasurementSetting result = new BandMeasurementSetting();
        result.setCenterFrequency(setting.getCenterFrequency());
        result.setBandwidth(setting.getBandwidth());
        result.setLnaOn(setting.isLnaOn());
        result.setAttenuation(setting.getAttenuation());
        result.setSensitivity(setting.getSensitivity());
        result.setOverRange(setting.isOverRange());
        result.setAnt1Inactive(setting.isAnt1Inactive());
        result.setAnt2Inactive(setting.isAnt2Inactive());
        result.setAnt3Inactive(setting.isAnt3Inactive());
        result.setAnt4Inactive(setting.isAnt4Inactive());
        return result;
    }

    private static void put(byte[] data, AtomicInteger txpt, byte[] bytes) {
        System.arraycopy(bytes, 0, data, txpt.getAndAdd(bytes.length), bytes.length);
    }

    private static void putText(byte[] data, AtomicInteger txpt, String text, int size) {
        byte[] bytes = text.getBytes(BAND_NAME_CHARSET);
        System.arraycopy(bytes, 0, data, txpt.get(), Math.min(bytes.length, size));
        txpt.getAndAdd(size);
    }

    //endregion
}
