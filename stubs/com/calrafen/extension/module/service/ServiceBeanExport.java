// Stand-in for the host's ServiceBeanExport: exports a module's objects of some rubriques.
package com.calrafen.extension.module.service;

import com.calrafen.extension.module.bean.AbstractBeanExport;
import com.calrafen.extension.module.bean.BeanExportMap;

import java.util.List;

public interface ServiceBeanExport<T extends AbstractBeanExport<?>> {

    BeanExportMap<T> getBeansByRubrique(List<String> codesRubrique, String idModule, String pathExport, String... params) throws Exception;
}
