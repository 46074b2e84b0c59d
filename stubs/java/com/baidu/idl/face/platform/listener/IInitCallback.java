// Stand-in for the face SDK's initialisation callback (the SDK, a device capability, is not
// served).
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
