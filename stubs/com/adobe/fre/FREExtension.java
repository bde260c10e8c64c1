// Stand-in for the Adobe AIR runtime's FREExtension (the host program is not to be had here).
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String extId);

    void dispose();
}
