/*
 * Requests the device's active band-name list and decodes the reply into a start time, a band
 * count and one string per band. readBandNamesList sends the request through the packet handler
 * and passes the reply to extractPacket. extractPacket checks the reply ID and walks the payload
 * with a single cursor. isCommandSupported lets callers test the firmware version before issuing
 * the request.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.FawVersion;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IRtc;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Rtc;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class BandNamesListPacket
{
    private static final int MIN_SUPPORTED_VERSION_MAJOR = 3;
    private static final int MIN_SUPPORTED_VERSION_MINOR = 4;

    private final IPacketHandler packetHandler;
    private IRtc startTime = new Rtc();
    private long numberOfBands;
    private ArrayList<String> bandNamesList = new ArrayList<>();

    public void setBandNamesList(ArrayList<String> bandNamesList)
    {
        this.bandNamesList = bandNamesList;
    }
    public void setNumberOfBands(long numberOfBands)
    {
        this.numberOfBands = numberOfBands;
    }

    @SuppressWarnings("UnusedReturnValue")
    public void setStartTime(IRtc startTime)
    {
        this.startTime = startTime;
    }

    @SuppressWarnings("SameReturnValue")
    public IPacketHandler getPacketHandler()
    {
        return packetHandler;
    }

    public BandNamesListPacket(IPacketHandler handler)
    {
        packetHandler = handler;
    }

    @SuppressWarnings("unused")
    public IRtc getStartTime()
    {
        return startTime;
    }

    @SuppressWarnings("unused")
    public long getNumberOfBands()
    {
        return numberOfBands;
    }

    public ArrayList<String> getBandNamesList()
    {
        return bandNamesList;
    }

    /**
     * The handler's request call returns the reply packet, which is decoded here. An
     * ApplicationPacketException is thrown when that packet is not the band-name list.
     */
    public void readBandNamesList() throws Exception
    {
        IPacket requestedPacket = packetHandler.request(PacketIds.PACKET_ID_REQUEST_ACTIVE_LIST_OF_BAND_NAMES);
        extractPacket(requestedPacket);
    }

    private void extractPacket(IPacket packet) throws ApplicationPacketException
    {
        AtomicInteger rxpt = new AtomicInteger(0);
        // The ID is checked before any field changes, so a wrong reply leaves the previous start
        // time, count and list untouched.
        if(packet.getPacketId() != PacketIds.PACKET_ID_LIST_OF_BAND_NAMES)
            throw new ApplicationPacketException("Unexpected packet received requesting system status: \n\n" + "Requested packet ID: " + PacketIds.PACKET_ID_LIST_OF_BAND_NAMES + "Received packet ID: " + packet.getPacketId());


        startTime.extractPacket(packet.getPayload(), rxpt);
        rxpt.getAndAdd(1); // skip the byte following the start time

        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(4)));
        numberOfBands = buffer.getUnsignedInt();

        // The existing list object is emptied and refilled, so a list obtained earlier from
        // getBandNamesList or passed to setBandNamesList sees the new names instead of keeping the
        // old ones.
        bandNamesList.clear();
        for (int i = 0; i < numberOfBands; i++)
        {
            // Each name occupies a fixed 32-byte field; if the payload ends inside a field,
            // copyOfRange pads it with zeros, so that name comes out shorter or empty.
            buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(32)));
            int stringLength = getStringLength(buffer);
            String bandName;
            // Names are decoded as ISO-8859-1, one character per byte, up to the first zero byte.
            if (Charset.isSupported("ISO-8859-1"))
                bandName = new String(Arrays.copyOfRange(buffer.array(), 0, stringLength), Charset.forName("ISO-8859-1"));
            else
                bandName = new String(Arrays.copyOfRange(buffer.array(), 0, stringLength), Charset.defaultCharset());
            bandNamesList.add(bandName);
        }
    }

    /**
     * Returns the index of the first zero byte, or 32 when the field has no terminator; bytes
     * 0x41, 0x42, 0x00 give a length of 2.
     */
    private int getStringLength(UnsignedByteBuffer buffer)
    {
        int stringLength = 32;
        for (int l = 0; l < buffer.array().length; l++)
        {
            if (buffer.array()[l] == 0x00)
            {
                stringLength = l;
                break;
            }
        }
        return stringLength;
    }

    /**
     * Compares major first, then minor, against the 3.4 threshold: 3.4 and 4.0 pass, while 3.3 and
     * 2.9 fail.
     */
    public static boolean isCommandSupported(FawVersion fwVersion)
    {
        return fwVersion.getMajor() > MIN_SUPPORTED_VERSION_MAJOR || (fwVersion.getMajor() == MIN_SUPPORTED_VERSION_MAJOR && fwVersion.getMinor() >= MIN_SUPPORTED_VERSION_MINOR);
    }
}
