/*
 * Routes permission results for ShowActivity by request code: grant and denied forward code 1 to
 * the activity's success or failure handler, rationale does nothing, and needShowRationale always
 * returns false.
 */
package com.altenor.sydEnterprise;

import com.zhy.m.permission.PermissionProxy;

/**
 *！！！！！请不要改这个里面的东西
 */
public class ShowActivity$$PermissionProxy implements PermissionProxy<ShowActivity>
{

    @Override
    public void grant(ShowActivity source,int requestCode)
    {
        // Only code 1 reaches the activity; any other code falls to default and the result is
        // dropped.
        switch (requestCode)
        {
            case 1:
                source.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(ShowActivity source,int requestCode)
    {
        switch (requestCode)
        {
            case 1:
                source.requestcameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(ShowActivity source,int requestCode)
    {
        switch (requestCode)
        {
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode)
    {
        return false;
    }
}
