// Small working replacement for the MPermissions library: the callbacks of an activity's
// generated "<activity class>$$PermissionProxy", routed by request code.
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
