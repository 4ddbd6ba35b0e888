// Stand-in for the host's ServiceBeanDeletion: deletes a module's objects of some rubriques.
package com.calrafen.extension.module.service;

import java.util.Collection;

public interface ServiceBeanDeletion {

    void deleteByRubrique(Collection<String> codesRubrique, String... params) throws Exception;
}
