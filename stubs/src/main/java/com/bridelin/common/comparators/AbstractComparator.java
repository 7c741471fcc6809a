// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.comparators;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Base of comparators written for one element class: compare(Object, Object) calls the
 * subclass's compare(T, T) for the class given to the constructor.
 */
public abstract class AbstractComparator implements Comparator<Object>
{
    private final Class<?> m_class;
    private Method m_compare;

    protected AbstractComparator(Class<?> p_class)
    {
        m_class = p_class;
    }

    public int compare(Object p_left, Object p_right)
    {
        try
        {
            if (m_compare == null)
            {
                Method l_m = getClass().getMethod("compare", m_class, m_class);
                l_m.setAccessible(true);
                m_compare = l_m;
            }
            return ((Integer) m_compare.invoke(this, m_class.cast(p_left), m_class.cast(p_right))).intValue();
        }
        catch (NoSuchMethodException l_e)
        {
            throw new IllegalStateException(getClass().getName() + " has no compare(" + m_class.getName() + ", " + m_class.getName() + ")", l_e);
        }
        catch (IllegalAccessException l_e)
        {
            throw new IllegalStateException(l_e);
        }
        catch (InvocationTargetException l_e)
        {
            Throwable l_cause = l_e.getCause();
            if (l_cause instanceof RuntimeException)
                throw (RuntimeException) l_cause;
            throw new IllegalStateException(l_cause);
        }
    }
}
