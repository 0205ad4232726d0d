package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's listener that a session asks for a system permission;
 * it answers whether it took care of it.
 */
public interface IRequestSystemPermissionListener {
    boolean onRequestSystemPermission(SystemPermission permission);
}
