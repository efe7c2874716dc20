/*
 * Loads the full calibration set by reading table IDs 1 to 12 one after another through a single
 * reused CalibrationDataPacket and storing each result as a CalibrationTable in the
 * CalibrationDataSet.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import ch.velrerio.expomrf4app.domainmodel.fawcomlibrary.packethandler.IPacketHandler;

public class CalibrationHandler
{
    private final CalibrationDataPacket calibrationDataPacket;
    private final CalibrationDataSet calibrationDataSet;

    @SuppressWarnings("unused")
    public CalibrationDataSet getCalibrationDataSet()
    {
        return calibrationDataSet;
    }
    @SuppressWarnings("SameReturnValue")
    public CalibrationHandler(IPacketHandler handler)
    {
        calibrationDataPacket = new CalibrationDataPacket(handler);
        calibrationDataSet = new CalibrationDataSet();
    }

    /**
     * An exception on any table stops the loop, and the tables already added stay in the set.
     * Calling this again appends 12 more tables, giving 24, which makes the set invalid.
     */
    public void readAllCalibrationTables() throws Exception
    {
        for(int tableId = 1; tableId <= CalibrationDataSet.NUMBER_OF_TABLES; tableId++)
        {
            calibrationDataPacket.read(tableId);
            // Values are copied out of the shared packet right after each read, because the next
            // iteration's read overwrites them.
            CalibrationTable calibrationTable = new CalibrationTable();
            calibrationTable.setNumberOfPowerLevels(calibrationDataPacket.getNumberOfPowerLevels());
            calibrationTable.setNumberOfBands(calibrationDataPacket.getNumberOfBands());
            calibrationTable.setBandSetting(calibrationDataPacket.getBandwidthId(), calibrationDataPacket.getTypeId(), calibrationDataPacket.isLnaOn());
            calibrationTable.extract(calibrationDataPacket.getCalibrationDataTable());
            calibrationDataSet.addCalibrationTable(calibrationTable);
        }
    }
}
