/*
 * Collects calibration tables and finds the one that applies to a band's bandwidth, type and LNA
 * state; the set counts as valid only with exactly twelve tables, each valid.
 */
package ch.velrerio.expomrf4app.domainmodel.expomrf4library.packets.application;

import java.util.ArrayList;
import java.util.List;

public class CalibrationDataSet
{
    public static final int NUMBER_OF_TABLES = 12;

    private final List<CalibrationTable> calibrationTableList = new ArrayList<>();

    public boolean isCalibrationDataSetValid()
    {
        if(calibrationTableList.size() != NUMBER_OF_TABLES) return false;
        for (CalibrationTable table : calibrationTableList)
        {
            if (!table.isValid()) return false;
        }
        return true;
    }


    /**
     * There is no duplicate check, so adding to a full set pushes the size past 12 and makes the
     * set invalid.
     */
    public void addCalibrationTable(CalibrationTable table)
    {
        calibrationTableList.add(table);
    }

    /**
     * A linear search that returns the first matching table; when none matches, including on an
     * empty list, it throws ArrayIndexOutOfBoundsException instead of returning null.
     */
    public CalibrationTable getCalibrationTableFromBandSettings(int bandwidth, int type, boolean lnaOn) throws ArrayIndexOutOfBoundsException
    {
        if(!calibrationTableList.isEmpty())
        {
            for (CalibrationTable table : calibrationTableList)
            {
                if (table.getBandSetting().isLnaOn() == lnaOn && table.getBandSetting().getBandwidth() == bandwidth && table.getType() == type)
                    return table;
            }
        }
        throw new ArrayIndexOutOfBoundsException();
    }
}
