// Stand-in for the host's BeanReference: search strings (a format with the old value as %1$s) and
// the modules they are searched in, with the new value of each old value.
package com.ixtevo.usinesite.reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class BeanReference {

    private final Map<String, Collection<String>> modulesBySearchString = new LinkedHashMap<>();

    private final Map<String, String> newValuesByOldValues = new LinkedHashMap<>();

    public void addModulesBySearchString(String searchString, Collection<String> modules) {
        modulesBySearchString.computeIfAbsent(searchString, s -> new ArrayList<>()).addAll(modules);
    }

    public void addNewValueByOldValue(String oldValue, String newValue) {
        newValuesByOldValues.put(oldValue, newValue);
    }

    public Map<String, Collection<String>> getModulesBySearchString() {
        return modulesBySearchString;
    }

    public Map<String, String> getNewValuesByOldValues() {
        return newValuesByOldValues;
    }
}
