// Stand-in for the Adobe AIR runtime's FREFunction (the host program is not to be had here).
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
