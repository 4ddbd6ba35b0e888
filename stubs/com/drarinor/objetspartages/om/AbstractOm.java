// Stand-in for the host's AbstractOm: an object model over one persistence bean, whose select runs
// on the DAO of its type (found in the extensions' contexts) and nextItem reads each bean found.
package com.drarinor.objetspartages.om;

import com.jaldavex.jtf.core.ApplicationContextManager;
import com.jaldavex.jtf.datasource.dao.impl.mysql.AbstractLegacyDAO;

import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractOm<B, D extends AbstractLegacyDAO<B>> {

    protected B persistenceBean;

    protected List<B> currentSelect;

    protected Iterator<B> currentSelectIt;

    private final Class<D> daoClass;

    @SuppressWarnings("unchecked")
    protected AbstractOm() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        daoClass = (Class<D>) type.getActualTypeArguments()[1];
        try {
            persistenceBean = ((Class<B>) type.getActualTypeArguments()[0]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void init() {
    }

    public B getPersistenceBean() {
        return persistenceBean;
    }

    public void setPersistenceBean(B persistenceBean) {
        this.persistenceBean = persistenceBean;
    }

    /** Selects the rows of the suffix (WHERE ... ORDER BY ..., the table as T1); returns their count. */
    public int select(String sqlSuffix) throws Exception {
        currentSelect = ApplicationContextManager.getBeansOfType(daoClass).iterator().next().select(sqlSuffix);
        currentSelectIt = currentSelect.iterator();
        return currentSelect.size();
    }

    /** Reads the next selected row into the persistence bean; false when none is left. */
    public boolean nextItem() throws Exception {
        if (currentSelectIt == null || !currentSelectIt.hasNext()) {
            return false;
        }
        persistenceBean = currentSelectIt.next();
        return true;
    }
}
