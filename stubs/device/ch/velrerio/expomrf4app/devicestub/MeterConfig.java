// Stand-in for the field-strength meter device, for runs and tests on this machine.
// This part holds the settings the stand-in starts from: where to connect, who the meter is, its
// status values and the field strengths it "measures". Every reply is computed from these.
package ch.velrerio.expomrf4app.devicestub;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application.BandMeasurementSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings of one meter stand-in. Fields are public and preset to usable defaults; change them
 * before MeterStandIn.start(). Frequencies are in kHz, as on the wire (900 MHz is 900000).
 */
public class MeterConfig {

    /**
     * One band of the meter: where it measures and what field it finds there.
     */
    public static class Band {
        /** Centre frequency in kHz. */
        public long centerFrequencyKHz;
        /** BandMeasurementSetting.BANDWIDTH_35MHZ, _75MHZ or _100MHZ (0, 1, 2). */
        public int bandwidthId;
        /** Sensitivity range: 6 V/m (LNA on), 20 V/m (LNA off) or 50 V/m (LNA off, 18 dB). */
        public BandMeasurementSetting.SENSITIVITY sensitivity;
        /** Band name, at most 32 ISO-8859-1 bytes (served from firmware 3.4 on). */
        public String name;
        /** RMS field strength in V/m found in this band. */
        public double rmsFieldStrength;
        /** Peak field strength in V/m found in this band. */
        public double peakFieldStrength;

        public Band(long centerFrequencyKHz, int bandwidthId, BandMeasurementSetting.SENSITIVITY sensitivity,
                    String name, double rmsFieldStrength, double peakFieldStrength) {
            this.centerFrequencyKHz = centerFrequencyKHz;
            this.bandwidthId = bandwidthId;
            this.sensitivity = sensitivity;
            this.name = name;
            this.rmsFieldStrength = rmsFieldStrength;
            this.peakFieldStrength = peakFieldStrength;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%s %.3f MHz bw=%d range=%s rms=%.4f V/m peak=%.4f V/m",
                    name, centerFrequencyKHz / 1000.0, bandwidthId, sensitivity.name, rmsFieldStrength,
                    peakFieldStrength);
        }
    }

    // Connection
    /** Host the app's TCP server listens on. */
    public String host = "127.0.0.1";
    /** Port of the app's TCP server. */
    public int port = 6666;
    /** Local address to connect from; null lets the system choose. */
    public String bindAddress = null;
    /** Pause between connection attempts in ms. */
    public int connectRetryMs = 200;
    /** How long to keep trying to connect (and to reconnect after a loss) in ms. */
    public int connectTimeoutMs = 60000;
    /** Connect again when the app drops the connection. */
    public boolean reconnect = true;
    /** Log requests and replies to standard error. */
    public boolean verbose = false;

    // Identity
    /** Serial number. The app takes the production year from its first two digits (21 = 2021). */
    public long deviceId = 21000042L;
    /** Whether a lock code is required; a locked meter refuses the app's data requests. */
    public boolean locked = false;
    /** Firmware version; 3.4 and newer serve band names. */
    public int firmwareMajor = 3;
    public int firmwareMinor = 4;
    /** Hardware version. */
    public int hardwareMajor = 2;
    public int hardwareMinor = 0;
    /** Device name (64 bytes on the wire). */
    public String deviceName = "FieldMeter";

    // Status
    /** Battery state of charge in %. */
    public int batteryStateOfCharge = 87;
    /** Battery voltage in mV. */
    public int batteryMilliVolt = 3950;
    /** Whether the USB plug is connected (the meter then charges below 100 %). */
    public boolean usbPlugged = false;
    /** Temperature in degrees Celsius (one unsigned byte on the wire). */
    public int temperature = 24;
    /** Operating minutes before this run; the running time is added. */
    public long operationTimeMinutes = 1234;
    /** Date of the last calibration, month 1 to 12. */
    public int calibrationDay = 15;
    public int calibrationMonth = 3;
    public int calibrationYear = 2024;
    /** Whether GPS is switched on; the app can change this with a settings write. */
    public boolean gpsEnabled = false;
    /** GPS fix data used while GPS is on. */
    public int gpsSatellites = 8;
    public double latitude = 47.3769;
    public double longitude = 8.5417;
    public double altitude = 408.0;
    /** Wi-Fi network the meter joins, as held in its system settings. */
    public String wifiSsid = "PhoneHotspot";

    // Measurement
    /** Logger sample interval in ms. */
    public long sampleInterval = 5000;
    /** Bands measured by a single sample, in order. */
    public List<Band> bands = defaultBands();
    /** Field strength in V/m found where no band's signal falls. */
    public double noiseFloor = 0.01;
    /** Spectrum scan: first and last frequency and step in kHz, and its bandwidth id. */
    public long scanStartKHz = 700000;
    public long scanStopKHz = 3800000;
    public long scanStepKHz = 10000;
    public int scanBandwidthId = BandMeasurementSetting.BANDWIDTH_35MHZ;
    /** Time a single sample takes before its reply in ms (0 answers at once). */
    public int sampleDelayMs = 0;
    /** Time between the scan's acknowledgement and its data in ms. */
    public int scanDelayMs = 200;
    /** Time every reply takes over the hotspot's Wi-Fi in ms. */
    public int replyDelayMs = 20;

    /**
     * Five bands in the 6 V/m range: GSM 900, DCS 1800, UMTS 2100, WLAN 2.4 GHz and 5G 3.5 GHz,
     * covering the three bandwidths.
     */
    public static List<Band> defaultBands() {
        List<Band> bands = new ArrayList<>();
        BandMeasurementSetting.SENSITIVITY range = BandMeasurementSetting.SENSITIVITY.SENSITIVITY_6;
        bands.add(new Band(900000L, BandMeasurementSetting.BANDWIDTH_35MHZ, range, "GSM 900", 0.35, 0.92));
        bands.add(new Band(1800000L, BandMeasurementSetting.BANDWIDTH_75MHZ, range, "DCS 1800", 0.21, 0.64));
        bands.add(new Band(2140000L, BandMeasurementSetting.BANDWIDTH_35MHZ, range, "UMTS 2100", 0.48, 1.15));
        bands.add(new Band(2450000L, BandMeasurementSetting.BANDWIDTH_75MHZ, range, "WLAN 2.4 GHz", 0.12, 0.87));
        bands.add(new Band(3500000L, BandMeasurementSetting.BANDWIDTH_100MHZ, range, "5G NR 3500", 0.27, 1.46));
        return bands;
    }

    /**
     * Bandwidth in kHz for a bandwidth id (35, 75 or 100 MHz).
     */
    public static long bandwidthKHz(int bandwidthId) {
        switch (bandwidthId) {
            case BandMeasurementSetting.BANDWIDTH_75MHZ:
                return 75000L;
            case BandMeasurementSetting.BANDWIDTH_100MHZ:
                return 100000L;
            default:
                return 35000L;
        }
    }

    /**
     * Bandwidth id for a bandwidth in MHz (35, 75 or 100).
     */
    public static int bandwidthId(int bandwidthMHz) {
        switch (bandwidthMHz) {
            case 35:
                return BandMeasurementSetting.BANDWIDTH_35MHZ;
            case 75:
                return BandMeasurementSetting.BANDWIDTH_75MHZ;
            case 100:
                return BandMeasurementSetting.BANDWIDTH_100MHZ;
            default:
                throw new IllegalArgumentException("Bandwidth must be 35, 75 or 100 MHz: " + bandwidthMHz);
        }
    }

    /**
     * Sensitivity for a range in V/m (6, 20 or 50).
     */
    public static BandMeasurementSetting.SENSITIVITY sensitivity(int rangeVoltsPerMeter) {
        for (BandMeasurementSetting.SENSITIVITY sensitivity : BandMeasurementSetting.SENSITIVITY.values()) {
            if (sensitivity.value == rangeVoltsPerMeter) {
                return sensitivity;
            }
        }
        throw new IllegalArgumentException("Range must be 6, 20 or 50 V/m: " + rangeVoltsPerMeter);
    }

    /**
     * Usage text of the command line options read by parse.
     */
    public static String usage() {
        return "Options (all --key=value, all optional):\n"
                + "  --host=127.0.0.1           host of the app's TCP server\n"
                + "  --port=6666                port of the app's TCP server\n"
                + "  --bind=ADDRESS             local address to connect from (default: any)\n"
                + "  --retry=200                ms between connection attempts\n"
                + "  --connect-timeout=60000    ms to keep trying to connect\n"
                + "  --reconnect=true           connect again after the app drops the connection\n"
                + "  --verbose=false            log requests and replies to standard error\n"
                + "  --id=21000042              device id (first two digits: production year)\n"
                + "  --locked=false             require a lock code (refuses data requests)\n"
                + "  --fw=3.4                   firmware version MAJOR.MINOR (3.4+ has band names)\n"
                + "  --hw=2.0                   hardware version MAJOR.MINOR\n"
                + "  --name=FieldMeter          device name\n"
                + "  --soc=87                   battery state of charge in %\n"
                + "  --mv=3950                  battery voltage in mV\n"
                + "  --usb=false                USB plug connected\n"
                + "  --temp=24                  temperature in degrees Celsius\n"
                + "  --operation-minutes=1234   operating minutes before this run\n"
                + "  --caldate=2024-03-15       calibration date YYYY-MM-DD\n"
                + "  --gps=false                GPS switched on\n"
                + "  --satellites=8             GPS satellites in view while GPS is on\n"
                + "  --lat=47.3769 --lon=8.5417 --alt=408   GPS position while GPS is on\n"
                + "  --ssid=PhoneHotspot        Wi-Fi network held in the system settings\n"
                + "  --interval=5000            sample interval in ms\n"
                + "  --band=MHZ,BW,RANGE,RMS,PEAK,NAME   a band: centre in MHz, bandwidth 35/75/100 MHz,\n"
                + "                             range 6/20/50 V/m, RMS and peak in V/m, name; repeat for\n"
                + "                             more bands (the first --band replaces the default list)\n"
                + "  --noise=0.01               field in V/m where no band's signal falls\n"
                + "  --scan=700,3800,10[,35]    scan start, stop and step in MHz [and bandwidth in MHz]\n"
                + "  --sample-delay=0           ms a single sample takes before its reply\n"
                + "  --scan-delay=200           ms between the scan's acknowledgement and its data\n";
    }

    /**
     * Reads --key=value options into a new configuration; unknown keys are rejected.
     */
    public static MeterConfig parse(String[] args) {
        MeterConfig config = new MeterConfig();
        boolean bandsGiven = false;
        for (String arg : args) {
            if (!arg.startsWith("--")) {
                throw new IllegalArgumentException("Options are --key=value: " + arg);
            }
            int equals = arg.indexOf('=');
            String key = equals < 0 ? arg.substring(2) : arg.substring(2, equals);
            String value = equals < 0 ? "true" : arg.substring(equals + 1);
            switch (key) {
                case "host":
                    config.host = value;
                    break;
                case "port":
                    config.port = Integer.parseInt(value);
                    break;
                case "bind":
                    config.bindAddress = value.isEmpty() ? null : value;
                    break;
                case "retry":
                    config.connectRetryMs = Integer.parseInt(value);
                    break;
                case "connect-timeout":
                    config.connectTimeoutMs = Integer.parseInt(value);
                    break;
                case "reconnect":
                    config.reconnect = Boolean.parseBoolean(value);
                    break;
                case "verbose":
                    config.verbose = Boolean.parseBoolean(value);
                    break;
                case "id":
                    config.deviceId = Long.parseLong(value);
                    break;
                case "locked":
                    config.locked = Boolean.parseBoolean(value);
                    break;
                case "fw": {
                    int[] version = parseVersion(value);
                    config.firmwareMajor = version[0];
                    config.firmwareMinor = version[1];
                    break;
                }
                case "hw": {
                    int[] version = parseVersion(value);
                    config.hardwareMajor = version[0];
                    config.hardwareMinor = version[1];
                    break;
                }
                case "name":
                    config.deviceName = value;
                    break;
                case "soc":
                    config.batteryStateOfCharge = Integer.parseInt(value);
                    break;
                case "mv":
                    config.batteryMilliVolt = Integer.parseInt(value);
                    break;
                case "usb":
                    config.usbPlugged = Boolean.parseBoolean(value);
                    break;
                case "temp":
                    config.temperature = Integer.parseInt(value);
                    break;
                case "operation-minutes":
                    config.operationTimeMinutes = Long.parseLong(value);
                    break;
                case "caldate": {
                    String[] parts = value.split("-");
                    if (parts.length != 3) {
                        throw new IllegalArgumentException("Calibration date is YYYY-MM-DD: " + value);
                    }
                    config.calibrationYear = Integer.parseInt(parts[0]);
                    config.calibrationMonth = Integer.parseInt(parts[1]);
                    config.calibrationDay = Integer.parseInt(parts[2]);
                    break;
                }
                case "gps":
                    config.gpsEnabled = Boolean.parseBoolean(value);
                    break;
                case "satellites":
                    config.gpsSatellites = Integer.parseInt(value);
                    break;
                case "lat":
                    config.latitude = Double.parseDouble(value);
                    break;
                case "lon":
                    config.longitude = Double.parseDouble(value);
                    break;
                case "alt":
                    config.altitude = Double.parseDouble(value);
                    break;
                case "ssid":
                    config.wifiSsid = value;
                    break;
                case "interval":
                    config.sampleInterval = Long.parseLong(value);
                    break;
                case "band":
                    if (!bandsGiven) {
                        config.bands = new ArrayList<>();
                        bandsGiven = true;
                    }
                    config.bands.add(parseBand(value));
                    break;
                case "noise":
                    config.noiseFloor = Double.parseDouble(value);
                    break;
                case "scan": {
                    String[] parts = value.split(",");
                    if (parts.length < 3 || parts.length > 4) {
                        throw new IllegalArgumentException("Scan is START,STOP,STEP[,BW] in MHz: " + value);
                    }
                    config.scanStartKHz = megahertzToKilohertz(parts[0]);
                    config.scanStopKHz = megahertzToKilohertz(parts[1]);
                    config.scanStepKHz = megahertzToKilohertz(parts[2]);
                    if (parts.length == 4) {
                        config.scanBandwidthId = bandwidthId(Integer.parseInt(parts[3].trim()));
                    }
                    break;
                }
                case "sample-delay":
                    config.sampleDelayMs = Integer.parseInt(value);
                    break;
                case "scan-delay":
                    config.scanDelayMs = Integer.parseInt(value);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown option --" + key);
            }
        }
        return config;
    }

    private static int[] parseVersion(String value) {
        String[] parts = value.split("\\.");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Version is MAJOR.MINOR: " + value);
        }
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static long megahertzToKilohertz(String value) {
        return Math.round(Double.parseDouble(value.trim()) * 1000.0);
    }

    private static Band parseBand(String value) {
        // The name comes last and may itself hold commas.
        String[] parts = value.split(",", 6);
        if (parts.length != 6) {
            throw new IllegalArgumentException("Band is MHZ,BW,RANGE,RMS,PEAK,NAME: " + value);
        }
        return new Band(megahertzToKilohertz(parts[0]),
                bandwidthId(Integer.parseInt(parts[1].trim())),
                sensitivity(Integer.parseInt(parts[2].trim())),
                parts[5],
                Double.parseDouble(parts[3].trim()),
                Double.parseDouble(parts[4].trim()));
    }
}
