// Stand-in for the host's ServiceBeanImport: imports one exported object.
package com.calrafen.extension.module.service;

import com.calrafen.extension.module.bean.AbstractBeanExport;

public interface ServiceBeanImport<T extends AbstractBeanExport<?>> {

    String importBeanExport(AbstractBeanExport<?> beanExport, String pathImport);
}
