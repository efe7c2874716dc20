/*
 * Requests one calibration table by ID and decodes the reply's preamble, header, descriptor and
 * raw table data into fields. read builds the request payload, sends it through the packet handler
 * and hands the reply to extractPacket. extractPacket validates the packet ID, the preamble and
 * the echoed table ID, in that order. Each read overwrites the fields, so one instance can serve
 * many tables as long as callers copy the values out between reads.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.PacketIds;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacket;
import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.IPreamble8;
import ch.velrerio.expomrf4app.domainmodel.fawparameterclasslibrary.Preamble8;
import ch.velrerio.expomrf4app.util.UnsignedByteBuffer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class CalibrationDataPacket
{
    private final IPreamble8 preamble = new Preamble8("CALIBDAT");
    private final IPacketHandler packetHandler;
    private long tableId;
    private long deviceId;
    private byte[] calibrationDataTable;
    private int typeId;
    private int bandwidthId;
    private boolean lnaOn;
    private int numberOfBands;
    private int numberOfPowerLevels;

    public void setBandwidthId(int bandwidthId)
    {
        this.bandwidthId = bandwidthId;
    }

    public void setCalibrationDataTable(byte[] calibrationDataTable)
    {
        this.calibrationDataTable = calibrationDataTable;
    }

    public void setDeviceId(long deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setLnaOn(boolean lnaOn)
    {
        this.lnaOn = lnaOn;
    }

    public void setNumberOfBands(int numberOfBands)
    {
        this.numberOfBands = numberOfBands;
    }

    public void setNumberOfPowerLevels(int numberOfPowerLevels)
    {
        this.numberOfPowerLevels = numberOfPowerLevels;
    }

    public void setTableId(long tableId)
    {
        this.tableId = tableId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    @SuppressWarnings("unused")
    public IPacketHandler getPacketHandler()
    {
        return packetHandler;
    }

    public long getTableId()
    {
        return tableId;
    }

    public CalibrationDataPacket(IPacketHandler handler)
    {
        packetHandler = handler;
    }

    @SuppressWarnings("unused")
    public IPreamble8 getPreamble()
    {
        return preamble;
    }

    public byte[] getCalibrationDataTable()
    {
        return calibrationDataTable;
    }

    @SuppressWarnings("unused")
    public int getTypeId()
    {
        return typeId;
    }

    @SuppressWarnings("unused")
    public long getDeviceId()
    {
        return deviceId;
    }
    
    public int getBandwidthId()
    {
        return bandwidthId;
    }

    public boolean isLnaOn()
    {
        return lnaOn;
    }

    public int getNumberOfBands()
    {
        return numberOfBands;
    }

    public int getNumberOfPowerLevels()
    {
        return numberOfPowerLevels;
    }

    public void read(int calibrationTableId) throws Exception
    {
        // The request payload is four bytes, the table ID followed by three zero filler bytes; for
        // example, table 5 sends 5, 0, 0, 0.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(4);
        buffer.putUnsignedByte(calibrationTableId);
        buffer.putUnsignedByteArray(new byte[]{0,0,0}); // Filling
        IPacket requestedPacket = packetHandler.request(PacketIds.PACKET_ID_REQUEST_CALIBRATION,buffer.array());
        extractPacket(requestedPacket, calibrationTableId);
    }

    /**
     * expectedCalibrationTableId is the ID sent in the request, and the reply must echo it in its
     * header.
     */
    public void extractPacket(IPacket packet, int expectedCalibrationTableId) throws ApplicationPacketException
    {
        AtomicInteger rxpt = new AtomicInteger(0);
        if(packet.getPacketId() != PacketIds.PACKET_ID_CALIBRATION_DATA_READ_OUT)
            throw new ApplicationPacketException("Unexpected packet received requesting calibration table: \n\n"
                    + " Requested packet ID: " + PacketIds.PACKET_ID_CALIBRATION_DATA_READ_OUT
                    + " Received packet ID: " + packet.getPacketId());

        try
        {
            preamble.extract(packet.getPayload(), rxpt);
        }
        catch(Preamble8.PreambleException ex)
        {
            // Preamble failures are rewrapped so callers handle only ApplicationPacketException;
            // the message is kept, but the original exception is not attached as a cause.
            throw new ApplicationPacketException(ex.getMessage());
        }


        // The 4-byte header is read from wherever preamble.extract left the shared cursor, and its
        // first byte is the table ID.
        UnsignedByteBuffer buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(4)));
        tableId = buffer.getUnsignedByte();
        // the remaining three header bytes are skipped
        buffer.getUnsignedByte();
        buffer.getUnsignedByte();
        buffer.getUnsignedByte();
        // tableId is assigned before this check, so after a mismatch it holds the received ID
        // while the other fields still describe the previously read table.
        if (tableId != expectedCalibrationTableId)
        {
            throw new ApplicationPacketException("Unexpected table ID received requesting calibration table: \n\n"
                    + " Requested table ID: " + expectedCalibrationTableId
                    + " Received table ID: " + tableId);
        }
        buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(4)));
        deviceId = buffer.getUnsignedInt();

        // The 8-byte descriptor holds the type ID, the bandwidth ID, the LNA flag byte and one
        // skipped byte, then two unsigned 16-bit counts for bands and power levels.
        buffer = new UnsignedByteBuffer(Arrays.copyOfRange(packet.getPayload(), rxpt.get(), rxpt.addAndGet(8)));
        typeId = buffer.getUnsignedByte();
        bandwidthId = buffer.getUnsignedByte();
        lnaOn = ((buffer.getUnsignedByte()) & 0x01) > 0; // LNA flag in the lowest bit
        buffer.getUnsignedByte(); // skipped
        numberOfBands = buffer.getUnsignedShort();
        numberOfPowerLevels = buffer.getUnsignedShort();

        // Everything after the descriptor, 16 bytes past the preamble, is the raw table.
        // copyOfRange returns a new array, so a table handed out earlier is not altered by the
        // next read.
        calibrationDataTable = Arrays.copyOfRange(packet.getPayload(), rxpt.get(), packet.getPayload().length);
    }
}
