// Stand-in for the host's AutorisationBean: the rights of a back-office user.
package com.drarinor.objetspartages.om;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AutorisationBean {

    private final Set<String> permissions = new HashSet<>();

    public AutorisationBean(Collection<String> permissions) {
        this.permissions.addAll(permissions);
    }

    public boolean possedePermission(String permission) {
        return permissions.contains(permission);
    }
}
