/*
 * Exposes one custom permission name as a string constant, nested under a permission holder class.
 */
package com.quamevik.enterprise;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.quamevik.enterprise.permission.JPUSH_MESSAGE";
    }
}
