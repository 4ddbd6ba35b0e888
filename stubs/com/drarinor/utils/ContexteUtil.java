// Stand-in for the host's ContexteUtil: the ContexteUniv of the current thread.
package com.drarinor.utils;

public final class ContexteUtil {

    private static final ThreadLocal<ContexteUniv> CONTEXTE = new ThreadLocal<>();

    private ContexteUtil() {
    }

    public static ContexteUniv getContexteUniv() {
        return CONTEXTE.get();
    }

    public static void setContexteUniv(ContexteUniv contexte) {
        CONTEXTE.set(contexte);
    }
}
