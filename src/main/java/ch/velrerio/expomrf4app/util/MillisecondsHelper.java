/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds, builds a count from
 * those parts, and formats a count as text. Each getter subtracts the smaller units before
 * dividing: 3723004 gives ms 4, seconds 3, minutes 2 and hours 1, so getString yields "1h 2m
 * 3.004s".
 */
package ch.velrerio.expomrf4app.util;

public class MillisecondsHelper {

    public static int getMilliSeconds(int millisecondsTotal){
        return millisecondsTotal % 1000;
    }

    public static int getSeconds(int millisecondsTotal){
        int millisecondsOverflow = getMilliSeconds(millisecondsTotal);
        return ((millisecondsTotal - millisecondsOverflow) / 1000) % 60;
    }

    public static int getMinutes(int millisecondsTotal){
        int millisecondsOverflow = getMilliSeconds(millisecondsTotal);
        int secondsOverflow = getSeconds(millisecondsTotal);
        return ((millisecondsTotal - (secondsOverflow * 1000) - millisecondsOverflow) / (1000*60)) % 60;
    }

    public static int getHours(int millisecondsTotal){
        int millisecondsOverflow = getMilliSeconds(millisecondsTotal);
        int secondsOverflow = getSeconds(millisecondsTotal);
        int minutesOverflow = getMinutes(millisecondsTotal);
        // The hour value is also taken modulo 60, so an input of 61 hours yields 1.
        return ((millisecondsTotal - (minutesOverflow * 60000) - (secondsOverflow * 1000) - millisecondsOverflow) / (1000*60*60)) % 60;
    }

    public static int convertToMilliseconds(int hours, int minutes, int seconds, int milliseconds){
        int secondsTotal = (hours*60*60) + (minutes*60) + seconds;
        // The int result overflows past 2147483647 ms, about 596 hours.
        return (secondsTotal*1000) + milliseconds;
    }

    public static String getString(int milliseconds){
        int hours = MillisecondsHelper.getHours(milliseconds);
        int minutes = MillisecondsHelper.getMinutes(milliseconds);
        int seconds = MillisecondsHelper.getSeconds(milliseconds);
        int ms = MillisecondsHelper.getMilliSeconds(milliseconds);

        String outputString = "";
        // Hours and minutes are left out when zero, but seconds always appear: 500 gives "0.500s".
        outputString += (hours > 0) ? hours + "h " : "";
        outputString += (minutes > 0) ? minutes + "m " :"";

        return outputString + seconds + "." + String.format("%03d", ms) + "s";
    }
}
