// Stand-in for the host's ApplicationContextManager: the core Spring context (core-context.xml in
// stubs/) and each extension's own Spring XML (<id>-context.xml) as a child of it.
package com.jaldavex.jtf.core;

import com.calrafen.core.config.PropertyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class ApplicationContextManager {

    private static ApplicationContext coreContext;

    private static final Map<String, ApplicationContext> CONTEXTS = new HashMap<>();

    private ApplicationContextManager() {
    }

    private static synchronized ApplicationContext getCoreContext() {
        if (coreContext == null) {
            coreContext = new ClassPathXmlApplicationContext("core-context.xml");
        }
        return coreContext;
    }

    public static synchronized ApplicationContext getContext(String idContext) {
        ApplicationContext parent = getCoreContext();
        return CONTEXTS.computeIfAbsent(idContext, id -> new ClassPathXmlApplicationContext(new String[] {id + "-context.xml"}, parent));
    }

    public static <T> T getBean(String idContext, String idBean, Class<T> type) {
        return getContext(idContext).getBean(idBean, type);
    }

    public static <T> T getCoreContextBean(String idBean, Class<T> type) {
        return getCoreContext().getBean(idBean, type);
    }

    /** The beans of this type in the extensions of the core setting "extensions". */
    public static <T> Collection<T> getBeansOfType(Class<T> type) {
        Collection<T> beans = new ArrayList<>();
        for (String extension : PropertyHelper.getCoreProperty("extensions").split(",")) {
            beans.addAll(getContext(extension.trim()).getBeansOfType(type).values());
        }
        return beans;
    }
}
