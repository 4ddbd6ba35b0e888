// Stand-in for the host's ServiceBeanReference: the references of exported beans to update.
package com.ixtevo.usinesite.reference;

import com.ixtevo.usinesite.exception.ErreurReferenceException;
import com.ixtevo.usinesite.reference.processor.ReferenceProcessor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface ServiceBeanReference {

    Collection<BeanReference> check(Map<String, ? extends Serializable> beansOrig, ReferenceProcessor referenceProcessor) throws ErreurReferenceException;
}
