/*
 * Contract for host activities: hands radio fragments the bound playback service.
 */
package nl.dordator.ro.base;

public interface RORadioServiceActivity
{
    public static final String TAG = "RORadioServiceActivity";

    public RORadioService getRadioService();
}
