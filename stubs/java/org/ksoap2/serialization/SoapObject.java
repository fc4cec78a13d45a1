// Stands in for org.ksoap2.serialization.SoapObject (ksoap2-android, not served here).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element with child elements, as named properties in document order. A property's value
 * is a SoapObject for an element with children (or an empty element), its text for an element
 * with text only, null for a nil element.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public String getPropertyAsString(String name) {
        return text(getProperty(name));
    }

    /**
     * "" for a property that is missing, nil or empty.
     */
    public String getPropertySafelyAsString(String name) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? "" : text(propertyValues.get(index));
    }

    private static String text(Object value) {
        if (value == null || (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() == 0)) {
            return "";
        }
        return value.toString();
    }
}
