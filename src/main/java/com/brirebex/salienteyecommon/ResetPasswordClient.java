/*
 * SEClient whose requests target the /ResetPass endpoint.
 */
package com.brirebex.salienteyecommon;

public final class ResetPasswordClient extends SEClient
{
    @Override
    public final String getSuffix()
    {
        return "/ResetPass";
    }

}
