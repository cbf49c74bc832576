package com.selroza.risk.identity.verify.bean;

/**
 * The policy as the verify module reads it: the face policy plus the text the server wants shown.
 */
public class PolicyConfigForServer extends com.selroza.risk.identity.face.bean.PolicyConfigForServer {
    public String promptMsg;
}
