// Stand-in for the face SDK's liveness actions (the SDK, a device capability, is not served):
// only the actions the app asks for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadRight,
    HeadLeft
}
