// Stand-in for the Adobe AIR runtime's FREObject (the host program is not to be had here):
// a boolean, int or String, or an Object with properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a boolean, int or String, or a property map; newObject with a class name ignores that name
 * and its arguments here, where AIR constructs that ActionScript class.
 */
public class FREObject {
    private final Object value;
    private final Map<String, FREObject> properties;

    FREObject(Object value, Map<String, FREObject> properties) {
        this.value = value;
        this.properties = properties;
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(String className, FREObject[] constructorArgs) {
        return new FREObject(null, new LinkedHashMap<>());
    }

    public boolean getAsBool() {
        return as(Boolean.class);
    }

    public int getAsInt() {
        return as(Integer.class);
    }

    public String getAsString() {
        return value == null && properties == null ? null : as(String.class);
    }

    private <T> T as(Class<T> type) {
        if (!type.isInstance(value)) {
            throw new IllegalStateException("not a " + type.getSimpleName() + ": " + this);
        }
        return type.cast(value);
    }

    public FREObject getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return properties != null ? properties.toString() : String.valueOf(value);
    }
}
