// Stand-in for the host's BeanExportMap: the exported beans of a module, by id.
package com.calrafen.extension.module.bean;

import java.util.HashMap;

public class BeanExportMap<T extends AbstractBeanExport<?>> extends HashMap<String, T> {

    private static final long serialVersionUID = 1L;
}
